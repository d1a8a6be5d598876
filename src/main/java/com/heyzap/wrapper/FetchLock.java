/*
 * Process-wide lock that lets only one ad type fetch at a time. attemptLock first drops a lock
 * held past LOCK_TIMEOUT milliseconds (60000), then claims it only if it is free. attemptUnlock
 * frees it only for the type that holds it.
 */
package com.heyzap.wrapper;

import java.util.concurrent.atomic.AtomicReference;

public class FetchLock {
	public static enum LockType {
		INTERSTITIAL,
		BANNER
	}

	public static final int LOCK_TIMEOUT = 60000;
	public static AtomicReference<LockType> lock = new AtomicReference();
	public static long lockExpiresAt = 0;

	public synchronized static boolean attemptLock(LockType type) {
		long currentMillis = System.currentTimeMillis();
		if (lockExpiresAt < currentMillis) {
			lock.set(null);
		}

		boolean success = lock.compareAndSet(null, type);
		if (success) {
			lockExpiresAt = currentMillis + LOCK_TIMEOUT;
		}
		return success;
	}

	public static boolean attemptUnlock(LockType type) {
		return lock.compareAndSet(type, null);
	}

	public static LockType getActiveLock() {
		return lock.get();
	}

	public static boolean isLocked(LockType type) {
		return lock.get() == type;
	}
}
