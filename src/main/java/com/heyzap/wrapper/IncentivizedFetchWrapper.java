/*
 * Fetches rewarded-video ads for AbstractFetchWrapper. Each fetch creates a future and starts a
 * RetryManager running IncentivizedFetchRetryableTask, whose runOnUiThread sends a rewarded-video
 * request. An available ad completes the future with an Intent for HeyzapIncentivizedActivity. No
 * fill and request errors call retry, and cancellation completes the future with null.
 */
package com.heyzap.wrapper;

import android.content.Intent;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.heyzap.common.concurrency.ExecutorPool;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.internal.Logger;
import com.heyzap.internal.RetryManager;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.HeyzapIncentivizedActivity;

public class IncentivizedFetchWrapper extends AbstractFetchWrapper<Intent> {
	/**
	 * The first fetch uses initialRetrySchedule; every later fetch uses regularRetrySchedule,
	 * which is the same list with an extra leading entry of 6.
	 */
	int[] initialRetrySchedule = {20, 60, 600};
	int[] regularRetrySchedule = {6, 20, 60, 600};
	public int fetchCount = 0;

	public IncentivizedFetchWrapper() {
		super();
	}

	@Override
	public SettableFuture<CachedAd<Intent>> fetch() {
		Logger.debug(getClass() + " fetching");
		final SettableFuture<CachedAd<Intent>> cachedAdSettableFuture = SettableFuture.create();

		// fetchCount is read before the increment: fetch one sees count 0 and gets the initial
		// schedule, fetch two sees 1 and gets the regular one.
		RetryManager retryManager = new RetryManager(new IncentivizedFetchRetryableTask(cachedAdSettableFuture), new RetryManager.CustomArraySchedule(fetchCount == 0 ? initialRetrySchedule : regularRetrySchedule), ExecutorPool.getInstance());
		retryManager.start();
		fetchCount += 1;
		return cachedAdSettableFuture;
	}

	private class IncentivizedFetchRetryableTask extends RetryManager.UIThreadRetryableTask {
		private final SettableFuture<CachedAd<Intent>> cachedAdSettableFuture;

		private IncentivizedFetchRetryableTask(SettableFuture<CachedAd<Intent>> cachedAdSettableFuture) {
			this.cachedAdSettableFuture = cachedAdSettableFuture;
		}

		@Override
		public void onCancelled() {
			Logger.debug(getClass() + " onCancelled");
			// A null result tells AbstractFetchWrapper the fetch failed, which makes it drop its
			// cached future and reopen its fetch gate.
			cachedAdSettableFuture.set(null);
		}

		@Override
		public void runOnUiThread() {
			Logger.debug(getClass() + " executing rewarded request trial");
			RewardedVideoRequester.create(new RequestCallback() {
				@Override
				public void onAdAvailable(Intent intent) {
					Logger.debug(getClass() + " onAdAvailable");
					// The returned Intent's extras are copied onto an Intent aimed at
					// HeyzapIncentivizedActivity, so the cached ad targets that activity while
					// carrying the request's data.
					Intent incentiveIntent = new Intent(HeyzapAds.applicationContext, HeyzapIncentivizedActivity.class);
					incentiveIntent.putExtras(intent.getExtras());
					cachedAdSettableFuture.set(new CachedAd<>(incentiveIntent));
				}

				@Override
				public void onAdNotAvailable(AdFormat adFormat) {
					Logger.debug(getClass() + "onAdNotAvailable - " + adFormat);
					// No fill and request errors are handled alike: retry hands control back to
					// the RetryManager schedule, and this callback leaves the future unset.
					retry();
				}

				@Override
				public void onRequestError(RequestError requestError) {
					Logger.debug(getClass() + "onRequestError - " + requestError.getDescription());
					retry();
				}
			}).request(HeyzapAds.applicationContext);
		}
	}
}
