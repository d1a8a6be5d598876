package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen measures used for laying out the SDK's views.
 */
public class ScreenUtils {

    /**
     * The full screen width (isWidth) or height in px for the current orientation.
     */
    public static int getScreenSize(Context context, boolean isWidth) {
        return isWidth ? SdkDeviceUtils.getScreenSize(context).x : SdkDeviceUtils.getScreenSize(context).y;
    }

    public static boolean getIsTablet(Context context) {
        int screenLayoutSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
