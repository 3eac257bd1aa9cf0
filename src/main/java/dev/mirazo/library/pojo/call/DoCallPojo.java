/*
 * Response carrying an integer result plus two point counts: "use" maps to usePoint and "point" to
 * nowPoint.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class DoCallPojo extends AbstractCallPojo {
    /**
     * 処理結果が格納された数値
     */
    @JsonProperty("result")
    public int result;

    /**
     * 消費したポイント数
     */
    @JsonProperty("use")
    public int usePoint;

    /**
     * 現在のポイント
     */
    @JsonProperty("point")
    public int nowPoint;
}
