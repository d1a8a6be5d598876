/*
 * Follows the expansion-file downloader from its alarm to its licence check. A broadcast to the
 * alarm receiver that the service names must start SampleDownloaderService. Running that start
 * must end with STATUS_UNLICENSED in the downloader's preferences. The first LVLDL log line must
 * name the service's public key and salt length, and no alarm may remain scheduled.
 */
package com.belritia.extra.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SampleDownloaderServiceTest {

    @Test
    public void alarmStartsTheServiceAndTheRefusedLicenceEndsItUnlicensed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SampleDownloaderService named = new SampleDownloaderService();
        // An explicit intent by class name, so only that receiver gets it; idling the main looper
        // delivers it.
        app.sendBroadcast(new Intent().setClassName(app, named.getAlarmReceiverClassName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services instead of running them, so the test builds the
        // service from this intent next.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SampleDownloaderService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1): no flags, start id 1.
        Robolectric.buildService(SampleDownloaderService.class, started).create().startCommand(0, 1);
        SharedPreferences db = app.getSharedPreferences(DownloaderService.DB_NAME, Context.MODE_PRIVATE);
        // Polls every 50 ms, at most 100 times (about 5 s), and stops as soon as the status reads
        // unlicensed; 0 is read while no status is stored.
        for (int i = 0; i < 100 && db.getInt(DownloaderService.DB_STATUS, 0) != DownloaderService.STATUS_UNLICENSED; i++) {
            Thread.sleep(50);
        }
        assertEquals(DownloaderService.STATUS_UNLICENSED, db.getInt(DownloaderService.DB_STATUS, 0));
        String check = ShadowLog.getLogsForTag("LVLDL").get(0).msg;
        // The logged line is the assert's message, so a failure shows what was actually logged.
        assertTrue(check, check.contains("key " + named.getPublicKey() + ", salt of " + named.getSALT().length + " bytes"));
        // An unlicensed end leaves no retry alarm behind.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
