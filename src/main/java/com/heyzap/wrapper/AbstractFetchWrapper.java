/*
 * Decides when a subclass may fetch an ad and hands out the result. ensureFetchQueued waits until
 * both HeyzapAds.adaptersReadyFuture and fetchReadyFuture complete, then calls the subclass fetch
 * and routes its result into cachedAdFuture. getCachedAd reads that future without blocking, and
 * consumeCachedAd swaps in a fresh one after taking an ad. fetchReadyFuture acts as a gate:
 * onStart opens it at once, onDisplayCompleted opens it two seconds later, onDisplayStarted opens
 * it after ninety seconds, and a failed fetch reopens it.
 */
package com.heyzap.wrapper;

import com.heyzap.common.concurrency.ExecutorPool;
import com.heyzap.common.concurrency.FutureHandler;
import com.heyzap.common.concurrency.FutureUtils;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.internal.Logger;
import com.heyzap.sdk.ads.HeyzapAds;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractFetchWrapper<V> {
	/**
	 * Stays true from queuing until the listener runs, so repeated ensureFetchQueued calls in that
	 * window add no second listener and only return cachedAdFuture.
	 */
	private AtomicReference<Boolean> fetchQueued = new AtomicReference<Boolean>(false);
	private SettableFuture<Void> fetchReadyFuture = SettableFuture.create();
	private SettableFuture<CachedAd<V>> cachedAdFuture = SettableFuture.create();
	protected ExecutorService executorService = ExecutorPool.getInstance();

	protected AbstractFetchWrapper() {
	}

	public CachedAd<V> consumeCachedAd() {
		CachedAd cachedAd = getCachedAd();
    if (cachedAd != null) {
			// A fresh future makes getCachedAd return null until another fetch completes, so the
			// same ad is not handed out twice.
			cachedAdFuture = SettableFuture.create();
		}
		return cachedAd;
	}

	public SettableFuture<CachedAd<V>> ensureFetchQueued() {
		Logger.debug(getClass() + " ensureFetchQueued called");
		if (fetchQueued.compareAndSet(false, true)) {
			Logger.debug(getClass() + " ensureFetchQueued queuing new fetch");
			FutureUtils.allOf(Arrays.asList(new SettableFuture[]{HeyzapAds.adaptersReadyFuture, fetchReadyFuture}), ExecutorPool.getInstance()).addListener(new Runnable() {
				@Override
				public void run() {
					Logger.debug(AbstractFetchWrapper.this.getClass() + " ensureFetchQueued fetch opportunity found, fetching");
					// Closes the gate again before fetching, so the next queued fetch waits for a
					// new onStart, display callback or failure; the pending allOf had captured the
					// old instance.
					fetchReadyFuture = SettableFuture.create();
					fetchQueued.set(false);
					final SettableFuture<CachedAd<V>> fetchFuture = fetch();
					FutureUtils.bind(fetchFuture, cachedAdFuture, ExecutorPool.getInstance());
					fetchFuture.addHandler(new FutureHandler<CachedAd<V>, Void>() {
						@Override
						public Void handle(CachedAd<V> cachedAd, Exception e) {
							// A null result comes from a subclass task's onCancelled; the fresh
							// cachedAdFuture drops the failed one, and opening the new gate lets
							// the next ensureFetchQueued fetch without waiting for a display
							// event.
							if (cachedAd == null) {
								Logger.debug(AbstractFetchWrapper.this.getClass() + " ensureFetchQueued fetch failed too many times, awaiting next manual fetch");
								// got no cached ad from the ad object. Means that we exhausted the list and couldn't fetch anything
								cachedAdFuture = SettableFuture.create();
								fetchReadyFuture.set(null); // start an internal fetch
							}
							return null;
						}
					}, executorService);
				}
			}, executorService);
		}
		return cachedAdFuture;
	}

	protected abstract SettableFuture<CachedAd<V>> fetch();

	public CachedAd getCachedAd() {
		return FutureUtils.getImmediatelyOrDefault(cachedAdFuture, null);
	}

	public void onDisplayCompleted() {
		Logger.debug(getClass() + " onDisplayCompleted");
		// Captures the gate in place now, so the delayed set opens this instance even if a fetch
		// has replaced the field by then.
		final SettableFuture localFuture = this.fetchReadyFuture;
		ExecutorPool.getInstance().schedule(new Runnable() {
			@Override
			public void run() {
				localFuture.set(null);
			}
		}, 2L, TimeUnit.SECONDS);
	}

	public void onDisplayStarted() {
		Logger.debug(getClass() + " onDisplayStarted");
		final SettableFuture localFuture = this.fetchReadyFuture;
		ExecutorPool.getInstance().schedule(new Runnable() {
			@Override
			public void run() {
				Logger.debug(getClass() + " onDisplayStarted timeout hit");
				// after 90 seconds, allow fetching even if the display was not reported as completed
				localFuture.set(null);
			}
		}, 90L, TimeUnit.SECONDS);
	}

	public void onStart() {
		Logger.debug(getClass() + " onStart");
		fetchReadyFuture.set(null);
	}
}
