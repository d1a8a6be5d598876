/*
 * Success carries nothing; an error carries a response code as a string.
 */
package com.dorlebex.sdk.api.interfaces;

/**
 * The developer's callback for the result of DorlebexSDK.initialize.
 */
public interface SDKEventListener {

    void onInitSuccess();

    void onInitError(String responseCode);
}
