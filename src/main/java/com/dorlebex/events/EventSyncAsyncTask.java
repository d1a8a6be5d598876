/*
 * Uploads each given EventBulk on a background thread. Its JSON string goes to
 * SdkAPIManager.sendEvents, and the reply is parsed by EventBulk.parseResultSuccsessStatus. The
 * task's result is true only if every non-null bulk was confirmed, and onPostExecute logs an error
 * otherwise.
 */
package com.dorlebex.events;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;

/**
 * Sends event bulks to the Dorlebex server's events endpoint off the main thread.
 */
public class EventSyncAsyncTask extends AsyncTask<EventBulk, Void, Boolean> {

    private static final String TAG = "EventSyncAsyncTask";

    private final Context mContext;

    public EventSyncAsyncTask(Context context) {
        // Application context, so the task holds no Activity while it runs in the background.
        mContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(EventBulk... eventBulks) {
        boolean allSent = true;
        for (EventBulk eventBulk : eventBulks) {
            String json = eventBulk.toString();
            // A bulk whose string is null is skipped and does not make the result false.
            if (json == null) {
                continue;
            }
            try {
                // One request per bulk, in the order the bulks were passed to execute.
                String reply = SdkAPIManager.getSdkApiInstance(mContext).sendEvents(json);
                ResultData<Boolean> result = EventBulk.parseResultSuccsessStatus(reply);
                // A null or false data value makes the result false, but later bulks are still
                // sent.
                allSent &= Boolean.TRUE.equals(result.getData());
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Failed to send events: " + e.getMessage());
                // Any thrown exception counts as a failed bulk, and the loop goes on with the next
                // one.
                allSent = false;
            }
        }
        return allSent;
    }

    @Override
    protected void onPostExecute(Boolean allSent) {
        if (!allSent) {
            SDKLogger.printErrorLog(TAG, "The server did not take the events.");
        }
    }
}
