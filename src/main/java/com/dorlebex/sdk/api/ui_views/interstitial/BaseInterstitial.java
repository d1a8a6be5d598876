/*
 * Each instance creates an IntrstWrapper for one activity and ad type, records it in a static map
 * under its placement's unique id and subscribes itself to the event bus. Events whose extra
 * parameter equals that id become calls on the two optional listeners, and DorlebexAdActivity
 * finds the wrapper through getPlacement. When the creating activity is destroyed, this instance,
 * the wrapper if registered, and the map entry are all removed, so the id no longer resolves.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.general.EventMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Runs one placement's ad through its IntrstWrapper and passes that placement's events to its
 * listeners.
 */
public class BaseInterstitial {

    public interface IOnInterstitialEventListener {
        void onClosed();

        void onOpened();

        void onReady();

        void onLoadFailed();

        void onNoOffers();
    }

    public interface IOnInterstitialRewardedEventListener {
        void onRewardReceived();

        void onRewardedStarted();
    }

    /**
     * Shared by all instances and read from the ad activity, so every access holds the map's own
     * lock; a second placement with the same id replaces the first.
     */
    private static final Map<String, IntrstWrapper> sPlacements = new HashMap<>();

    protected final IntrstWrapper mIntrstWrapper;
    private IOnInterstitialEventListener mListener;
    private IOnInterstitialRewardedEventListener mRewardedListener;

    protected BaseInterstitial(Activity activity, DorlebexInterstitial.AD_TYPE adType) {
        mIntrstWrapper = new IntrstWrapper(activity);
        mIntrstWrapper.setAdType(adType);
        synchronized (sPlacements) {
            sPlacements.put(mIntrstWrapper.getPlacementHelper().getUniqueId(), mIntrstWrapper);
        }
        // Registering here means events for this placement can arrive before a listener is set;
        // such events are dropped, not queued.
        EventBus.getDefault().register(this);
        // When the Activity is destroyed, the placement leaves the bus and the map, so neither keeps it.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity created, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity started) {
            }

            @Override
            public void onActivityResumed(Activity resumed) {
            }

            @Override
            public void onActivityPaused(Activity paused) {
            }

            @Override
            public void onActivityStopped(Activity stopped) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity saved, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                // Callbacks are application-wide, so the destruction of any other activity is
                // ignored.
                if (destroyed != activity) {
                    return;
                }
                // Unregistering stops the application from holding this callback, and through it
                // the activity and wrapper.
                destroyed.getApplication().unregisterActivityLifecycleCallbacks(this);
                EventBus.getDefault().unregister(BaseInterstitial.this);
                // The wrapper is unregistered only when it is registered; this class never
                // registers it.
                if (EventBus.getDefault().isRegistered(mIntrstWrapper)) {
                    EventBus.getDefault().unregister(mIntrstWrapper);
                }
                synchronized (sPlacements) {
                    sPlacements.remove(mIntrstWrapper.getPlacementHelper().getUniqueId());
                }
            }
        });
    }

    /**
     * The placement with this unique id, or null.
     */
    static IntrstWrapper getPlacement(String uniqueId) {
        synchronized (sPlacements) {
            return sPlacements.get(uniqueId);
        }
    }

    public void setOnInterstitialEventListener(IOnInterstitialEventListener listener) {
        mListener = listener;
    }

    public void setOnInterstitialRewardedEventListener(IOnInterstitialRewardedEventListener listener) {
        mRewardedListener = listener;
    }

    /**
     * Loads the ad that a bid's response carries instead of the waterfall's.
     */
    public void setBidResponse(String rtbResponse) {
        mIntrstWrapper.mContentLogicLoader.setBidResponse(rtbResponse);
    }

    public void loadAd() {
        // Loads with the ad type given at construction.
        mIntrstWrapper.load(mIntrstWrapper.getAdType());
    }

    public boolean isLoaded() {
        return mIntrstWrapper.isInterstitialLoaded();
    }

    public void show() {
        mIntrstWrapper.show();
    }

    @Subscribe
    public void onHandleEvent(EventMessage event) {
        // Events for other placements, or with no extra parameter, are ignored; equals on a null
        // parameter is simply false.
        if (!mIntrstWrapper.getPlacementHelper().getUniqueId().equals(event.getAdditionalParam())) {
            return;
        }
        // READY, LOAD_FAILED, NO_OFFERS, OPENED and CLOSED go to the event listener, REWARDED and
        // REWARDED_VIDEO_STARTED to the rewarded one; either listener may be null, and other types
        // are ignored.
        switch (event.getMessageType()) {
            case READY:
                if (mListener != null) {
                    mListener.onReady();
                }
                break;
            case LOAD_FAILED:
                if (mListener != null) {
                    mListener.onLoadFailed();
                }
                break;
            case NO_OFFERS:
                if (mListener != null) {
                    mListener.onNoOffers();
                }
                break;
            case OPENED:
                if (mListener != null) {
                    mListener.onOpened();
                }
                break;
            case CLOSED:
                if (mListener != null) {
                    mListener.onClosed();
                }
                break;
            case REWARDED:
                if (mRewardedListener != null) {
                    mRewardedListener.onRewardReceived();
                }
                break;
            case REWARDED_VIDEO_STARTED:
                if (mRewardedListener != null) {
                    mRewardedListener.onRewardedStarted();
                }
                break;
            default:
                break;
        }
    }
}
