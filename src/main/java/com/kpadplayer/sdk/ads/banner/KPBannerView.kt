/*
 * Extends the SDK's DorlebexBannerView with setters in the newer API's terms. A Position maps
 * one-to-one onto the SDK's BANNER_POSITION before it reaches the superclass, and the callback is
 * handed on as the SDK's banner listener. The four constructors only pass their arguments up.
 * Because of this, the view can be built from code or inflated from layout XML with attributes and
 * styles.
 */
package com.kpadplayer.sdk.ads.banner

import android.content.Context
import android.util.AttributeSet
import com.dorlebex.sdk.api.server_connect.SdkAPIManager
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.BANNER_POSITION
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView

/**
 * The banner of the newer API: the SDK's DorlebexBannerView, so load(), show() and hide() are its
 * own, with the newer API's position and callback.
 */
open class KPBannerView : DorlebexBannerView {

    private var boundApiManager: SdkAPIManager? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The server client that this banner works with.
     */
    fun setApiManager(apiManager: SdkAPIManager) {
        boundApiManager = apiManager
    }

    /**
     * Overloads the superclass's setBannerPosition; the call below picks the superclass version by
     * its BANNER_POSITION argument, so it does not recurse.
     */
    fun setBannerPosition(position: Position) {
        // The when is an expression over an enum, so it must be exhaustive: a new Position
        // constant without a mapping fails to compile.
        setBannerPosition(
            when (position) {
                Position.CENTER -> BANNER_POSITION.CENTER
                Position.TOP_LEFT -> BANNER_POSITION.TOP_LEFT
                Position.TOP_CENTER -> BANNER_POSITION.TOP_CENTER
                Position.TOP_RIGHT -> BANNER_POSITION.TOP_RIGHT
                Position.BOTTOM_LEFT -> BANNER_POSITION.BOTTOM_LEFT
                Position.BOTTOM_RIGHT -> BANNER_POSITION.BOTTOM_RIGHT
                Position.BOTTOM_CENTER -> BANNER_POSITION.BOTTOM_CENTER
            }
        )
    }

    /**
     * Takes the SDK's own listener type, so an app callback arrives wrapped, for example in a
     * BannerCallbackAdapter.
     */
    fun setBannerAdCallback(callback: DorlebexBannerListener) {
        setDorlebexBannerListener(callback)
    }

    /**
     * Each constant maps to the BANNER_POSITION of the same name in setBannerPosition.
     */
    enum class Position {
        CENTER,
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        BOTTOM_CENTER
    }
}
