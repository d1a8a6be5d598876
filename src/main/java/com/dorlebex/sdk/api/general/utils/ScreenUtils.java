/*
 * Works out screen measures from the context's resources and configuration, and scales image sizes
 * to fit a box. Pixel sizes come from SdkDeviceUtils; the other helpers read display metrics or
 * the configuration's screenLayout bits directly.
 */
package com.dorlebex.sdk.api.general.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen measures used for laying out the SDK's views.
 */
public class ScreenUtils {

    /**
     * The full screen size in px for the current orientation: x is the width, y the height.
     */
    public static Point getScreenSize(Context context) {
        return SdkDeviceUtils.getScreenSize(context);
    }

    /**
     * The full screen width (isWidth) or height in px for the current orientation.
     */
    public static int getScreenSize(Context context, boolean isWidth) {
        return isWidth ? SdkDeviceUtils.getScreenSize(context).x : SdkDeviceUtils.getScreenSize(context).y;
    }

    /**
     * The screen's scale to the SDK's design sizes, which are drawn for a 720 px shorter side.
     */
    public static float getScaleFactor(Context context) {
        Point screenSize = getScreenSize(context);
        // Example: a 1080×1920 screen gives 1080 / 720 = 1.5, the same in either orientation,
        // because the shorter side is used.
        return Math.min(screenSize.x, screenSize.y) / 720f;
    }

    /**
     * The system status bar's height in px, or 0 where the system gives none.
     */
    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * The system navigation bar's height in px, or 0 where the system gives none.
     */
    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        // getIdentifier returns 0 when no such resource exists, and the check turns that into 0
        // px.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * {width, height} of an image scaled to fit the box, its aspect ratio kept; the box itself
     * when the image's size is unknown (not positive).
     */
    public static int[] getScaledDimension(int imageWidth, int imageHeight, int boxWidth, int boxHeight) {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return new int[]{boxWidth, boxHeight};
        }
        // Taking the smaller ratio makes both sides fit; a 400×200 image in a 300×300 box gives
        // min(0.75, 1.5) = 0.75 and {300, 150}.
        float scale = Math.min((float) boxWidth / imageWidth, (float) boxHeight / imageHeight);
        return new int[]{Math.round(imageWidth * scale), Math.round(imageHeight * scale)};
    }

    public static boolean getIsTablet(Context context) {
        // The mask keeps only the size bits of screenLayout.
        int screenLayoutSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Both large and xlarge count as tablets.
        return screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The screen's diagonal in inches.
     */
    public static double getDeviceScreenSizeInInches(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // xdpi and ydpi are physical pixels per inch along each axis, so these are inches; 3 in by
        // 4 in gives a 5 in diagonal.
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    public static int getScreenDpi(Context context) {
        // densityDpi is the density bucket, such as 320 or 480, not the physical pixels per inch
        // used for the diagonal.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static float getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The screen's size class: small, normal, large, xlarge or undefined.
     */
    public static String getScreenCategory(Context context) {
        // Size bits outside the four known constants, including undefined, give "undefined".
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    /**
     * dp to px at the system's display density.
     */
    public static float convertDpToPixel(float dp) {
        // Reads the system's resources instead of a context's, so no app or activity override of
        // density is seen; at density 2.0, 16 dp gives 32 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenOrientation(Activity activity) {
        // One of Configuration's ORIENTATION constants.
        return activity.getResources().getConfiguration().orientation;
    }
}
