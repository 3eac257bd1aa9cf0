package dev.mirazo.library.pojo.call;

/**
 * POJO
 *
 * <p>EditMeCallのレスポンスを格納するためのPOJO
 */
@SuppressWarnings("unused")
public final class EditMeCallPojo extends AbstractCallPojo {

}
