package dev.mirazo.library.pojo.call;

/**
 * POJO
 *
 * <p>Purchaseコールのレスポンスを格納するためのPOJO
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class PurchaseCallPojo extends UserPointCallPojo {

}
