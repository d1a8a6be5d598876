/*
 * Reads two device facts for the SDK: the display's pixel size from the resource display metrics,
 * and the package that installed the app. A failed installer lookup becomes an empty string, so
 * callers never get null from it.
 */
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
        // These metrics follow the current configuration, so rotating the device swaps x and y.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenSize(Context context, boolean isWidth) {
        return ScreenUtils.getScreenSize(context, isWidth);
    }

    /**
     * Where the app was installed from: the installing store's package, or "" when unknown.
     */
    public static String getDeviceReferral(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // getInstallerPackageName gives null when no installer is recorded, for example for a
            // sideloaded app. Null and any thrown error both come back as the empty string.
            return installer != null ? installer : "";
        } catch (Exception e) {
            return "";
        }
    }
}
