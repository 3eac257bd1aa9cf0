package dev.mirazo.library.pojo.call;

/**
 * POJO
 *
 * <p>RegisterPushIdのレスポンスを格納するためのPOJO
 */
@SuppressWarnings("unused")
public final class RegisterPushIdCallPojo extends AbstractCallPojo {

}
