package com.dorlebex.sdk.api.general;

import android.content.Context;

import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentData;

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

    public ContentLogicLoader(IOnContentDataReadyCallback callback) {
        mCallback = callback;
    }

    /**
     * The ad waterfall of a widget type and style; rewarded is "1" for rewarded video, else "0".
     */
    public void loadWaterfall(Context context, String widgetType, String styleId, String rewarded) {
        SdkAPIManager.getSdkApiInstance(context).getWaterfall(widgetType, styleId, rewarded, new ApiResultCallback<ContentData>() {
            @Override
            public void onServerResult(ResultData<?> resultData) {
                Object data = resultData.getData();
                if (resultData.getResponseStatus() == null || !resultData.getResponseStatus().getIsSuccessful()
                        || !(data instanceof ContentData)) {
                    mCallback.onLoadContentFailed();
                } else if (!((ContentData) data).isHasContentToShow()) {
                    mCallback.onNoContentOffers();
                } else {
                    mCallback.onDataReady((ContentData) data);
                }
            }

            @Override
            public void onFailed() {
                mCallback.onLoadContentFailed();
            }
        });
    }
}
