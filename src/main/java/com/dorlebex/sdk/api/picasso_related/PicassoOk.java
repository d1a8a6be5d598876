/*
 * Picasso.with returns Picasso's process-wide singleton, so every caller shares one memory cache
 * and one set of loader threads.
 */
package com.dorlebex.sdk.api.picasso_related;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The SDK's shared image loader.
 */
public class PicassoOk {

    public static Picasso getPicasso(Context context) {
        return Picasso.with(context);
    }
}
