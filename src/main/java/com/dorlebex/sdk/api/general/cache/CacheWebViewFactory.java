/*
 * Downloads a page on its own thread, keeps its HTML in a process-wide map under a key the caller
 * chooses, and then tells the listener on the main thread whether this worked. hasCache and
 * getCache look up by that key, so callers must use the key they passed to addCacheAsync, which
 * need not be the download URL.
 */
package com.dorlebex.sdk.api.general.cache;

import android.os.Handler;
import android.os.Looper;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of web pages' HTML, kept for the life of the process. Pages are downloaded on a
 * background thread; only https:// URLs are fetched.
 */
public class CacheWebViewFactory {

    private static final String TAG = "CacheWebViewFactory";

    private static CacheWebViewFactory sInstance;

    /**
     * A ConcurrentHashMap because download threads write while other threads read; it refuses null
     * keys, which is why the lookups check for null first.
     */
    private final Map<String, CacheEntry> mCache = new ConcurrentHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that two threads calling at the same moment cannot create two instances with
     * separate maps.
     */
    public static synchronized CacheWebViewFactory getInstance() {
        if (sInstance == null) {
            sInstance = new CacheWebViewFactory();
        }
        return sInstance;
    }

    private CacheWebViewFactory() {
    }

    public boolean hasCache(String url) {
        return url != null && mCache.containsKey(url);
    }

    /**
     * @return the page cached under this key (its URL as callers use it), or null
     */
    public CacheEntry getCache(String url) {
        return url == null ? null : mCache.get(url);
    }

    /**
     * Downloads the page at url and caches it under key. The listener, which may be null, hears
     * on the main thread whether the page was cached.
     */
    public void addCacheAsync(final String url, final String key, final IOnCacheListener listener) {
        // A rejected request still answers through the main-thread handler, so the listener is
        // never called back before this method returns.
        if (url == null || !url.startsWith("https://") || key == null) {
            notifyListener(listener, false);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    // A later download under the same key replaces the earlier entry, so whichever
                    // download finishes last is kept.
                    mCache.put(key, new CacheEntry(url, BaseConnectionClient.get(url)));
                    success = true;
                } catch (Exception e) {
                    SDKLogger.printErrorLog(TAG, "Failed to cache " + url + ": " + e.getMessage());
                }
                notifyListener(listener, success);
            }
        }, TAG).start();
    }

    private void notifyListener(final IOnCacheListener listener, final boolean success) {
        if (listener != null) {
            // Posting to the main looper lets listeners touch views; on success the entry is
            // already in the map when the callback runs.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCacheReady(success);
                }
            });
        }
    }

    /**
     * A cached page: the URL it came from and its HTML.
     */
    public static class CacheEntry {

        private final String mWebUrl;
        private final String mWebViewContent;

        CacheEntry(String webUrl, String webViewContent) {
            mWebUrl = webUrl;
            mWebViewContent = webViewContent;
        }

        public String getWebUrl() {
            return mWebUrl;
        }

        public String getWebViewContent() {
            return mWebViewContent;
        }
    }

    public interface IOnCacheListener {
        void onCacheReady(boolean success);
    }
}
