/*
 * Static helpers used by the SDK's views and server calls: unit conversion, a one-shot layout
 * callback, screen size, app and device facts, network state and a per-install id. Lookups that
 * can throw are wrapped, so they return null, 0, an empty string or "none" instead. Callers must
 * check for those values rather than catch exceptions. The install id lives in the same
 * preferences file that SharedPreferencesUtils writes.
 */
package com.dorlebex.sdk.api.general.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.dorlebex.sdk.api.general.database.DatabaseManager;

import java.util.UUID;

/**
 * Static helpers shared by the SDK's views.
 */
public class Utils {

    public static int dpTOpx(Context context, float dp) {
        // Rounds to the nearest pixel. At density 2.625, 10dp is 26.25 px, which becomes 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static float spTOpx(Context context, float sp) {
        // Unlike dpTOpx, this keeps the fraction. It also scales with the user's font-size setting
        // as well as screen density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Calls the listener once, after the view's next layout pass.
     */
    public static void setOnGlobalLayoutFinishListener(final View view, final OnGlobalLayoutFinishedListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before the callback runs. A global layout fires on any
                // change in the tree, so without this the callback would run on every later pass,
                // not once.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onLayoutFinished();
            }
        });
    }

    public interface OnGlobalLayoutFinishedListener {
        void onLayoutFinished();
    }

    /**
     * Opens the SDK's store before the SDK talks to the server.
     */
    public static void preInitiate(Context context) {
        // The returned instance is discarded; the call only matters because it creates the
        // DatabaseManager.
        DatabaseManager.getInstance(context);
    }

    public static Point getScreenSize(Context context) {
        return SdkDeviceUtils.getScreenSize(context);
    }

    /**
     * The screen size in px; with includeSystemBars, the whole display's.
     */
    public static Point getScreenSizeTemp(Activity activity, boolean includeSystemBars) {
        // Without the bars, this is the resource-metrics size. With them, getRealSize reports the
        // whole physical display, status and navigation bars included, so it is never smaller.
        if (!includeSystemBars) {
            return getScreenSize(activity);
        }
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // 0 when the package info cannot be read.
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // May be null, not empty, when the package info is missing.
        return packageInfo != null ? packageInfo.versionName : null;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceType(Context context) {
        // These two strings are what getSignalData sends as the device type.
        return ScreenUtils.getIsTablet(context) ? "tablet" : "phone";
    }

    /**
     * An id made once per install and kept in the SDK's preferences.
     */
    public static synchronized String getSessionId(Context context) {
        // synchronized, so two threads calling at once cannot each create and store a different
        // UUID. The first caller's id is stored, and apply() puts it in memory at once, so every
        // later call reads that same id back. Clearing the app's data removes it, and a new one is
        // made.
        SharedPreferences preferences = context.getSharedPreferences(
                SharedPreferencesUtils.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString("INSTALL_ID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("INSTALL_ID", id).apply();
        }
        return id;
    }

    public static String getWebViewVersion() {
        try {
            // A null package or any exception gives the empty string.
            return WebView.getCurrentWebViewPackage().versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean getWifiOn(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Only the active network counts. A Wi-Fi connection that is up but not the active network
        // reads as false.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when there is no telephony service. The operator name itself can also be empty
        // when no carrier is registered.
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
    }

    /**
     * The active network's type name, such as WIFI or MOBILE, or "none".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null ? networkInfo.getTypeName() : "none";
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            // A missing ConnectivityManager throws a NullPointerException here, which is caught
            // like any other failure. Callers therefore see null as "no network".
            return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getCacheBuster() {
        // The current time in ms as text, so a URL that carries it misses any cache. Two calls in
        // the same millisecond return the same value.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Whether this device's WebView shows WebP images, animated ones included.
     */
    public static boolean isWebViewSupportWebP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * A Handler that holds no reference to an outer instance.
     */
    public static class StaticHandler extends Handler {
        public StaticHandler(Looper looper) {
            super(looper);
        }
    }
}
