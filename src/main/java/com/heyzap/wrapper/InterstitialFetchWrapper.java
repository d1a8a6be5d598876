/*
 * Fetches interstitial ads for AbstractFetchWrapper while sharing FetchLock with banner fetching.
 * Each fetch starts a RetryManager running InterstitialFetchRetryableTask. Each attempt first
 * takes the INTERSTITIAL lock, and only then sends a request whose callback either completes the
 * future with the InterstitialAd or releases the lock and retries. All four callback methods
 * release the lock. Cancellation completes the future with null, so the base class can reopen its
 * gate.
 */
package com.heyzap.wrapper;

import android.content.Intent;

import com.fyber.ads.Ad;
import com.fyber.ads.AdFormat;
import com.fyber.ads.interstitials.InterstitialAd;
import com.fyber.requesters.AdRequestCallback;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.heyzap.common.concurrency.ExecutorPool;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.internal.Logger;
import com.heyzap.internal.RetryManager;
import com.heyzap.sdk.ads.HeyzapAds;

public class InterstitialFetchWrapper extends AbstractFetchWrapper<InterstitialAd> {
	int[] initialRetrySchedule = {20, 60, 600};
	int[] regularRetrySchedule = {6, 20, 60, 600};
	public int fetchCount = 0;

	public InterstitialFetchWrapper() {
		super();
	}

	@Override
	public SettableFuture<CachedAd<InterstitialAd>> fetch() {
		Logger.debug(getClass() + " fetching");
		SettableFuture<CachedAd<InterstitialAd>> cachedAdSettableFuture = SettableFuture.create();

		// Same schedule choice as the rewarded wrapper: count 0 picks initialRetrySchedule, and
		// any later count picks regularRetrySchedule.
		RetryManager retryManager = new RetryManager(new InterstitialFetchRetryableTask(cachedAdSettableFuture), new RetryManager.CustomArraySchedule(fetchCount == 0 ? initialRetrySchedule : regularRetrySchedule), ExecutorPool.getInstance());
		retryManager.start();
		fetchCount += 1;
		return cachedAdSettableFuture;
	}

	/**
	 * Implements both callback interfaces. The Intent overload only releases the lock, while the
	 * Ad overload casts the ad to InterstitialAd and completes the future.
	 */
	private class FyberAdRequestCallback implements AdRequestCallback, RequestCallback {
		private InterstitialFetchRetryableTask interstitialFetchRetryableTask;
		private SettableFuture<CachedAd<InterstitialAd>> cachedAdSettableFuture;

		public FyberAdRequestCallback(InterstitialFetchRetryableTask interstitialFetchRetryableTask, SettableFuture<CachedAd<InterstitialAd>> cachedAdSettableFuture) {
			this.interstitialFetchRetryableTask = interstitialFetchRetryableTask;
			this.cachedAdSettableFuture = cachedAdSettableFuture;
		}

		@Override
		public void onAdAvailable(Intent intent) {
			FetchLock.attemptUnlock(FetchLock.LockType.INTERSTITIAL);
		}

		@Override
		public void onAdAvailable(Ad ad) {
			Logger.debug(getClass() + " onAdAvailable");
			cachedAdSettableFuture.set(new CachedAd<>((InterstitialAd)ad));
			FetchLock.attemptUnlock(FetchLock.LockType.INTERSTITIAL);
		}

		@Override
		public void onAdNotAvailable(AdFormat adFormat) {
			Logger.log(getClass() + "onAdNotAvailable - " + adFormat);
			// Releasing before retry lets a banner fetch, or this task's next attempt, take the
			// lock during the wait.
			FetchLock.attemptUnlock(FetchLock.LockType.INTERSTITIAL);
			interstitialFetchRetryableTask.retry();
		}

		@Override
		public void onRequestError(RequestError requestError) {
			Logger.log(getClass() + "onRequestError - " + requestError.getDescription());
			FetchLock.attemptUnlock(FetchLock.LockType.INTERSTITIAL);
			interstitialFetchRetryableTask.retry();
		}
	}

	private class InterstitialFetchRetryableTask extends RetryManager.UIThreadRetryableTask {
		private final SettableFuture<CachedAd<InterstitialAd>> cachedAdSettableFuture;

		private InterstitialFetchRetryableTask(SettableFuture<CachedAd<InterstitialAd>> cachedAdSettableFuture) {
			this.cachedAdSettableFuture = cachedAdSettableFuture;
		}

		@Override
		public void onCancelled() {
			Logger.debug(getClass() + " onCancelled");
			cachedAdSettableFuture.set(null);
		}

		@Override
		public void runOnUiThread() {
			Logger.debug(getClass() +  " executing interstitial request trial");
			// Fails while a banner or another interstitial attempt holds the lock. A lock whose
			// callback never arrived expires after LOCK_TIMEOUT, so interstitial fetching is
			// blocked for at most 60000 ms by it.
			if (FetchLock.attemptLock(FetchLock.LockType.INTERSTITIAL)) {
				Logger.debug(getClass() +  " banner not fetching, starting fetch");
				InterstitialRequester.create(new FyberAdRequestCallback(InterstitialFetchRetryableTask.this, cachedAdSettableFuture)).request(HeyzapAds.applicationContext);
			} else {
				Logger.debug(getClass() +  " banner fetching, will try to fetch later");
				// No request is sent on this attempt, so no callback runs and the lock held by the
				// other fetch is left untouched.
				retry(); // try again once the lock may be free
			}
		}
	}
}
