/*
 * Passes start and finish straight to the wrapped OMID AdSession. Its constructor is
 * package-private, so outside this package an adapter comes only from OMServiceImpl.createSession.
 */
package com.dorlebex.sdk.omid;

import com.iab.omid.library.adsession.AdSession;

/**
 * One Open Measurement session of an HTML ad.
 */
public class OMSessionAdapter {

    private final AdSession mAdSession;

    OMSessionAdapter(AdSession adSession) {
        mAdSession = adSession;
    }

    public void start() {
        mAdSession.start();
    }

    public void finish() {
        mAdSession.finish();
    }
}
