/*
 * Point item list under "records", alongside the user's balance inherited from UserPointCallPojo.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * POJO
 *
 * <p>Pointsのレスポンスを格納するためのPOJO
 */
@SuppressWarnings("unused")
public final class PointsCallPojo extends UserPointCallPojo {

    @JsonProperty("records")
    public ArrayList<PointCallPojo> points;
}
