/*
 * Stand-in for DownloaderClientMarshaller of Google's Play expansion-file downloader library, which no
 * registry here serves (README): the one member that this app calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {

    /**
     * Starts serviceClass for the licence check and download of the app's expansion files. The stand-in
     * never finishes a download (DownloaderService), so a check is always required.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        // notificationClient is ignored; the library hands it on to the service for its download
        // notification.
        context.startService(new Intent(context, serviceClass).putExtra(DownloaderService.EXTRA_VERSION_CODE, versionCode));
        return DownloaderService.LVL_CHECK_REQUIRED;
    }
}
