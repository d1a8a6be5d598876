package net.dorlebex.ads.banner

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import com.kpadplayer.general.utils.KPLogger
import com.kpadplayer.sdk.ads.AdType
import com.kpadplayer.sdk.ads.banner.KPBannerView
import net.dorlebex.rtb.DorlebexBidCallback
import net.dorlebex.rtb.DorlebexBidLoader
import net.dorlebex.sdk.Dorlebex
import org.json.JSONException

class DorlebexBannerView : KPBannerView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    init {
        // Runs after whichever constructor's super call, so every construction path binds the view
        // to Dorlebex.apiManager.
        setApiManager(Dorlebex.apiManager)
    }

    fun setBannerPosition(position: Position?) {
        // Maps by ordinal, so Position must list its constants in the same order as
        // KPBannerView.Position. Null maps to index 0. A position past the end of
        // KPBannerView.Position throws.
        setBannerPosition(KPBannerView.Position.values()[position?.ordinal ?: 0])
    }

    fun setBannerCallback(callback: DorlebexBannerAdCallback) {
        setBannerAdCallback(BannerCallbackAdapter(callback))
    }

    companion object {
        private const val defaultInstanceId = "DorlebexBannerDefaultInstanceId"

        @JvmStatic
        fun requestBid(activity: Activity, callback: DorlebexBidCallback) {
            // Every banner bid is requested under the one fixed default instance id.
            DorlebexBidLoader.getInstance().requestBid(activity, defaultInstanceId, AdType.Banner, BidCallbackAdapter(callback))
        }

        /**
         * Get signal to be used, or null if the Dorlebex SDK is not initialized.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun getSignal(): String? {
            // Before initialization this logs and returns null instead of throwing. getSignalData
            // may still throw JSONException. The key is the lowercased type name, "banner".
            return if (Dorlebex.isInitialized) {
                Dorlebex.apiManager.getSignalData(AdType.Banner.name.lowercase())
            } else {
                KPLogger.e("Failed to get Signal. Dorlebex SDK not initialized")
                null
            }
        }
    }

    /**
     * Banner position enum
     */
    enum class Position {
        /**
         * Static position constant for center position.
         */
        CENTER,

        /**
         * Static position constant for top left position.
         */
        TOP_LEFT,

        /**
         * Static position constant for top center position.
         */
        TOP_CENTER,

        /**
         * Static position constant for top right position.
         */
        TOP_RIGHT,

        /**
         * Static position constant for bottom left position.
         */
        BOTTOM_LEFT,

        /**
         * Static position constant for bottom right position.
         */
        BOTTOM_RIGHT,

        /**
         * Static position constant for bottom center position.
         */
        BOTTOM_CENTER
    }
}
