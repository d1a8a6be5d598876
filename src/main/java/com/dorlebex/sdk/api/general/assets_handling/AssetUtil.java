/*
 * Fetches the server's style, stores each widget's properties and downloads the image files those
 * properties point to, so views can later load them from local storage. parseStyleAsync starts a
 * ParserAsyncTask. Its background step reads the stored style version, requests the style, and
 * caches every asset URL among a widget's values through cacheAsset before storing that widget's
 * properties. getAssetFile later maps the same URL to the same file through assetFile, so the URL
 * string must match exactly what the style held.
 */
package com.dorlebex.sdk.api.general.assets_handling;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlebex.sdk.api.general.database.ServerConfigStorage;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The server's style: each widget's properties, stored under the widget's name, and the image
 * assets they name, cached as files.
 */
public class AssetUtil {

    private static final String TAG = "AssetUtil";
    /**
     * Folder under the app's private files directory that holds every cached asset.
     */
    private static final String ASSETS_FOLDER = "dorlebex_assets";
    /**
     * Only URLs ending in one of these, compared in lower case, count as assets, and the matched
     * extension is kept on the cached file's name.
     */
    private static final String[] ASSET_EXTENSIONS = {".png", ".jpg", ".jpeg", ".gif", ".webp"};

    public static void parseStyleAsync(Context context, ParserAsyncTask.IOnStyleParseListener listener) {
        // The thread pool executor lets the parse run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        new ParserAsyncTask(context, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The cached file of the asset at the URL, or null when it isn't cached.
     */
    public static File getAssetFile(Context context, String assetUrl) {
        if (assetUrl == null || assetUrl.isEmpty()) {
            return null;
        }
        File file = assetFile(context, assetUrl);
        // A file is missing when the parse never reached this URL or its download failed, since
        // the final name only appears after a complete write.
        return file.exists() ? file : null;
    }

    /**
     * The asset's file: named by a hash of its URL, with the URL's image extension kept, because
     * AssetView picks its decoder by the extension in the path.
     */
    private static File assetFile(Context context, String assetUrl) {
        try {
            // BigInteger with signum 1 reads the digest as a positive number, and its hex form
            // drops leading zeros, so names can be shorter than 40 characters; one URL always
            // gives one name.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(assetUrl.getBytes("UTF-8"));
            return new File(new File(context.getFilesDir(), ASSETS_FOLDER),
                    new BigInteger(1, digest).toString(16) + assetExtension(assetUrl));
        } catch (Exception e) {
            // Checked exceptions from the digest or charset lookup are rethrown unchecked, so
            // callers need no handling.
            throw new IllegalStateException(e);
        }
    }

    private static String assetExtension(String assetUrl) {
        String lowerCaseValue = assetUrl.toLowerCase();
        for (String extension : ASSET_EXTENSIONS) {
            if (lowerCaseValue.endsWith(extension)) {
                return extension;
            }
        }
        return "";
    }

    private static boolean isAssetUrl(String value) {
        String lowerCaseValue = value.toLowerCase();
        return (lowerCaseValue.startsWith("http://") || lowerCaseValue.startsWith("https://"))
                && !assetExtension(value).isEmpty();
    }

    /**
     * Downloads the asset at the URL into its file, unless it is there already. Blocks; call it
     * off the main thread.
     */
    public static void cacheAsset(Context context, String assetUrl) throws Exception {
        File file = assetFile(context, assetUrl);
        // An existing file means an earlier call finished, so repeated parses do not download the
        // same asset again.
        if (file.exists()) {
            return;
        }
        // Any network or write failure propagates to the caller; in the parse task it ends the
        // whole run.
        byte[] bytes = BaseConnectionClient.request(assetUrl, null);
        file.getParentFile().mkdirs();
        // Writing to a side file and then renaming it keeps a half-written asset from ever sitting
        // under the name getAssetFile checks.
        File partFile = new File(file.getPath() + ".part");
        FileOutputStream out = new FileOutputStream(partFile);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        partFile.renameTo(file);
    }

    /**
     * Fetches and stores the style off the main thread and reports on the main thread: true when
     * the server's style was stored with all its assets.
     */
    public static class ParserAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private final Context mContext;
        private final IOnStyleParseListener mListener;

        ParserAsyncTask(Context context, IOnStyleParseListener listener) {
            // The application context keeps the task, which may outlive its caller, from holding
            // an Activity.
            mContext = context.getApplicationContext();
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                PropertiesObj appProperties = ServerConfigStorage.getInstance().loadAppProperties();
                // With no stored app properties the style is requested for version 0, the same
                // value PropertiesObj gives when its key is missing.
                int styleVersion = appProperties != null ? appProperties.getSdkStyleVersion() : 0;
                JSONObject style = new JSONObject(SdkAPIManager.getSdkApiInstance(mContext).getStyle(styleVersion));
                Iterator<String> widgets = style.keys();
                while (widgets.hasNext()) {
                    String widget = widgets.next();
                    JSONObject properties = style.optJSONObject(widget);
                    // Top-level values that are not objects are skipped and never stored.
                    if (properties == null) {
                        continue;
                    }
                    Iterator<String> keys = properties.keys();
                    while (keys.hasNext()) {
                        // optString turns numbers and booleans into text, so every value is
                        // tested, and isAssetUrl drops anything that is not an image URL.
                        String value = properties.optString(keys.next());
                        if (isAssetUrl(value)) {
                            cacheAsset(mContext, value);
                        }
                    }
                    // Properties are stored only after all their assets are on disk; a failure
                    // partway leaves earlier widgets stored and this one not.
                    ServerConfigStorage.getInstance().insertProperties(widget, properties);
                }
                return true;
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Failed to parse the style: " + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean fromServer) {
            if (mListener != null) {
                // Runs on the main thread; false covers every failure caught in the background
                // step.
                mListener.onParseFinished(fromServer);
            }
        }

        public interface IOnStyleParseListener {
            void onParseFinished(boolean fromServer);
        }
    }
}
