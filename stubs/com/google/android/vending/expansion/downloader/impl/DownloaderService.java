/*
 * Stand-in for DownloaderService of Google's Play expansion-file downloader library, which no registry
 * here serves (README). The app's subclass hands it the licence public key, the salt and its alarm
 * receiver. Each run asks Google Play's licensing server whether the app is licensed before anything is
 * downloaded; that server is not to be had, and its stand-in (LicensingServer) always refuses, so every
 * run ends unlicensed and downloads nothing.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public abstract class DownloaderService extends IntentService {

    private static final String TAG = "LVLDL";

    public static final int LVL_CHECK_REQUIRED = 1;

    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_UNLICENSED = 403;

    public static final String EXTRA_VERSION_CODE = "EPI";

    // the library's record of its runs
    public static final String DB_NAME = "DownloadsDB";
    public static final String DB_STATUS = "status";
    public static final String DB_VERSION_CODE = "versionCode";

    // how long the watchdog alarm waits before it wakes the alarm receiver to resume an unfinished run
    private static final long WATCHDOG_WAKE_TIMER = 60 * 1000;

    public DownloaderService() {
        super("LVLDownloadService");
    }

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    protected void onHandleIntent(Intent intent) {
        int versionCode = intent.getIntExtra(EXTRA_VERSION_CODE, 0);
        // The run's status goes into SharedPreferences under the database's name, where the
        // library keeps it in an SQLite database.
        SharedPreferences db = getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        db.edit().putInt(DB_STATUS, STATUS_RUNNING).putInt(DB_VERSION_CODE, versionCode).commit();

        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent watchdog = PendingIntent.getBroadcast(this, 0,
                new Intent().setClassName(this, getAlarmReceiverClassName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + WATCHDOG_WAKE_TIMER, watchdog);

        Log.i(TAG, "licence check for " + getPackageName() + " " + versionCode + ", key " + getPublicKey()
                + ", salt of " + getSALT().length + " bytes");
        boolean licensed = LicensingServer.checkLicense(getPackageName(), versionCode, getPublicKey());
        alarms.cancel(watchdog);
        if (!licensed) {
            Log.w(TAG, "not licensed: nothing is downloaded");
            db.edit().putInt(DB_STATUS, STATUS_UNLICENSED).commit();
        }
    }

    /** Stand-in for Google Play's licensing server: it always refuses. */
    static final class LicensingServer {
        static boolean checkLicense(String packageName, int versionCode, String publicKey) {
            return false;
        }
    }
}
