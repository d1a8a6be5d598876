package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * What the SDK reads of the device.
 */
public class SdkDeviceUtils {

    /**
     * The full screen size in px for the current orientation: x is the width, y the height.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
