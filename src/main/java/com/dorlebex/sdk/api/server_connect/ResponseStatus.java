/*
 * A plain holder filled by SdkAPIManager.resultOf. The success flag comes from the reply's
 * "success" field and is false when that field is absent.
 */
package com.dorlebex.sdk.api.server_connect;

/**
 * Whether the server reports success, and its message or error code.
 */
public class ResponseStatus {

    private boolean mIsSuccessful;
    /**
     * Holds a message code or error message, or stays null when the reply gave neither.
     */
    private String mErrorCode;

    public boolean getIsSuccessful() {
        return mIsSuccessful;
    }

    public void setIsSuccessful(boolean isSuccessful) {
        mIsSuccessful = isSuccessful;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }
}
