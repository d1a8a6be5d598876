/*
 * Supplies the expansion-file downloader service with its licensing public key, its salt and the
 * class name of the alarm receiver it uses.
 */
package com.belritia.extra.download;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class SampleDownloaderService extends DownloaderService {

    // stuff for LVL -- MODIFY FOR YOUR APPLICATION!
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // salt handed to the downloader library
    private static final byte[] SALT = new byte[]{0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0};

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // The name comes from the class literal, so it stays correct if the receiver is renamed.
        return SampleAlarmReceiver.class.getName();
    }
}
