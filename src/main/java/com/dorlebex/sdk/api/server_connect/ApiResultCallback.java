/*
 * runAsync calls exactly one of these per request, on the main thread, when a callback is given.
 */
package com.dorlebex.sdk.api.server_connect;

/**
 * The result of a request to the Dorlebex server, delivered on the main thread.
 */
public interface ApiResultCallback<T> {

    void onServerResult(ResultData<?> resultData);

    void onFailed();
}
