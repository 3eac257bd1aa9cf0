package dev.mirazo.library.pojo.call;

/**
 * POJO
 *
 * <p>Purchaseコールのレスポンスを格納するためのPOJO
 */
public final class BulksPurchaseCallPojo extends PurchaseCallPojo {
}
