package dev.mirazo.library.pojo.call;

/**
 * POJO
 *
 * <p>Cancelのレスポンスを格納するためのPOJO
 */
@SuppressWarnings({"unused"})
public final class CancelCallPojo extends AbstractCallPojo {

}
