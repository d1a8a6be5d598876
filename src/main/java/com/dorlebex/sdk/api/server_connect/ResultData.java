/*
 * A holder that SdkAPIManager fills. The status stays null for plain text GETs such as
 * makeAsyncGet and callGetURL, and the data stays null when a reply failed or had nothing to
 * parse.
 */
package com.dorlebex.sdk.api.server_connect;

/**
 * A server reply: its status and the data parsed from it.
 */
public class ResultData<T> {

    private ResponseStatus mResponseStatus;
    private T mData;

    public ResponseStatus getResponseStatus() {
        return mResponseStatus;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        mResponseStatus = responseStatus;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }
}
