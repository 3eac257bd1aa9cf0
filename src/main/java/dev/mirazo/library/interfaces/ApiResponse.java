/*
 * Callbacks for an API call: onSuccess and onError each receive the parsed response object, while
 * onFailure and onComplete take no arguments.
 */
package dev.mirazo.library.interfaces;

import dev.mirazo.library.pojo.call.AbstractCallPojo;

/**
 * Call functions and execute callback processing
 *
 * <p>APIとの通信を行う際に成功時・失敗時・完了時の処理を記述するためのInterface
 */
@SuppressWarnings("unused")
public interface ApiResponse {
    void onSuccess(AbstractCallPojo response);

    void onError(AbstractCallPojo response);

    void onFailure();

    void onComplete();
}
