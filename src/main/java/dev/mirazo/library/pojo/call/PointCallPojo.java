/*
 * One point item: item id, point amount, store product id, price and bonus.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings({"unused", "ClassNamePrefixedWithPackageName"})
public final class PointCallPojo extends AbstractCallPojo {
    @JsonProperty("point_item_id")
    public int pointId;

    @JsonProperty("point")
    public int point;

    // Kept as a string, unlike the numeric fields.
    @JsonProperty("purchase_product_id")
    public String productId;

    @JsonProperty("price")
    public int price;

    @JsonProperty("bonus")
    public int bonus;
}
