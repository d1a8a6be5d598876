/*
 * The newer API's entry object over DorlebexSDK. initialize stores the application context, which
 * apiManager then uses to reach SdkAPIManager. It also bridges the SDK's init outcome to a
 * DorlebexInitializationListener. An SDKGeneralEventSignObj is registered on the default EventBus
 * and forwards the first success or error. It unregisters itself before calling the listener.
 * isInitialized reads DorlebexSDK directly.
 */
package net.dorlebex.sdk

import android.app.Activity
import android.content.Context
import com.dorlebex.events.SDKGeneralEventSignObj
import com.dorlebex.sdk.api.DorlebexSDK
import com.dorlebex.sdk.api.general.EventMessage
import com.dorlebex.sdk.api.interfaces.SDKEventListener
import com.dorlebex.sdk.api.server_connect.SdkAPIManager
import com.kpadplayer.sdk.KPError
import org.greenrobot.eventbus.EventBus

/**
 * The newer API's entry point to the Dorlebex SDK (DorlebexSDK).
 */
object Dorlebex {

    /**
     * Null until initialize runs; only the application context is kept, so the object never holds
     * the activity.
     */
    private var context: Context? = null

    @JvmStatic
    val isInitialized: Boolean
        get() = DorlebexSDK.isInitialised()

    @JvmStatic
    val apiManager: SdkAPIManager
        get() = SdkAPIManager.getSdkApiInstance(context)

    /**
     * Initializes the SDK and reports its outcome to the listener, ids that the SDK refuses
     * included.
     */
    @JvmStatic
    fun initialize(activity: Activity, publisherId: String, securityToken: String, listener: DorlebexInitializationListener) {
        context = activity.applicationContext
        val initResult = SDKGeneralEventSignObj()
        initResult.setSDKListener(object : SDKEventListener {
            override fun onInitSuccess() {
                // Unregistered before the listener runs, so later init events no longer reach this
                // object.
                EventBus.getDefault().unregister(initResult)
                listener.onInitSuccess()
            }

            override fun onInitError(responseCode: String) {
                EventBus.getDefault().unregister(initResult)
                // The SDK's response code becomes the message; the code is always INIT_FAILED.
                listener.onInitError(DorlebexError(KPError.INIT_FAILED, responseCode))
            }
        })
        // Registered before DorlebexSDK.initialize, so an outcome posted during that call is not
        // missed.
        EventBus.getDefault().register(initResult)
        try {
            DorlebexSDK.initialize(activity, publisherId, securityToken)
        } catch (e: RuntimeException) {
            initResult.onHandleEvent(EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION))
        }
    }
}
