/*
 * Sends each message to SDKLogger's error log, always under the tag KPLogger.
 */
package com.kpadplayer.general.utils

import com.dorlebex.sdk.api.general.utils.SDKLogger

/**
 * The newer API's log, written to the SDK's log.
 */
object KPLogger {

    @JvmStatic
    fun e(message: String) {
        SDKLogger.printErrorLog("KPLogger", message)
    }
}
