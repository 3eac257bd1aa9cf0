/*
 * Checkout response whose only own field is the payload string.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public final class CheckoutCallPojo extends AbstractCallPojo {

    @JsonProperty("payload")
    public String payload;
}
