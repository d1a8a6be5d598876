/*
 * Fetches a widget's content either from the server through SdkAPIManager or from a stored bid
 * response. Each request ends in one of three callbacks: data ready, no offers, or failure. Both
 * server calls share one ApiResultCallback, which checks the status and the data's type before
 * handing ContentData to deliver. A stored bid response replaces only the waterfall request and is
 * posted to the main looper.
 */
package com.dorlebex.sdk.api.general;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a widget's content from the Dorlebex server and reports exactly one outcome, on the main
 * thread and after the load call has returned.
 */
public class ContentLogicLoader {

    public interface IOnContentDataReadyCallback {
        void onDataReady(ContentData data);

        void onLoadContentFailed();

        void onNoContentOffers();
    }

    private final IOnContentDataReadyCallback mCallback;
    /**
     * Kept after use, so every later loadWaterfall delivers the same response until it is changed;
     * null means the server is asked.
     */
    private String mBidResponse;

    public ContentLogicLoader(IOnContentDataReadyCallback callback) {
        mCallback = callback;
    }

    /**
     * A bid's response: the content that the next waterfall loads give, in the server's form,
     * instead of asking the server.
     */
    public void setBidResponse(String bidResponse) {
        mBidResponse = bidResponse;
    }

    /**
     * The ad waterfall of a widget type and style; rewarded is "1" for rewarded video, else "0".
     */
    public void loadWaterfall(Context context, String widgetType, String styleId, String rewarded) {
        // loadContent never reads this response and always asks the server.
        if (mBidResponse != null) {
            deliverBidResponse();
            return;
        }
        SdkAPIManager.getSdkApiInstance(context).getWaterfall(widgetType, styleId, rewarded, mServerCallback);
    }

    /**
     * The content of a widget type and style.
     */
    public void loadContent(Context context, String widgetType, String styleId) {
        SdkAPIManager.getSdkApiInstance(context).getContent(widgetType, styleId, mServerCallback);
    }

    private final ApiResultCallback<ContentData> mServerCallback = new ApiResultCallback<ContentData>() {
        @Override
        public void onServerResult(ResultData<?> resultData) {
            Object data = resultData.getData();
            // The load fails unless a status is present, it reports success, and the data is
            // ContentData; null data fails the instanceof check.
            if (resultData.getResponseStatus() == null || !resultData.getResponseStatus().getIsSuccessful()
                    || !(data instanceof ContentData)) {
                mCallback.onLoadContentFailed();
            } else {
                deliver((ContentData) data);
            }
        }

        @Override
        public void onFailed() {
            mCallback.onLoadContentFailed();
        }
    };

    private void deliverBidResponse() {
        // A new main-looper Handler for each delivery; the post makes the callback run after
        // loadWaterfall has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The string is read and parsed only when the post runs. A malformed string is
                    // caught here and reported as a failure instead of being thrown.
                    deliver(new ContentData(new JSONObject(mBidResponse)));
                } catch (JSONException e) {
                    mCallback.onLoadContentFailed();
                }
            }
        });
    }

    private void deliver(ContentData data) {
        // Content with nothing to show counts as no offers, not as a failure.
        if (data.isHasContentToShow()) {
            mCallback.onDataReady(data);
        } else {
            mCallback.onNoContentOffers();
        }
    }
}
