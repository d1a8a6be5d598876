/*
 * Wraps one fetched ad object in a final field for the fetch wrappers.
 */
package com.heyzap.wrapper;

public class CachedAd<V> {
	public final V ad;

	protected CachedAd(V ad) {
		this.ad = ad;
	}
}
