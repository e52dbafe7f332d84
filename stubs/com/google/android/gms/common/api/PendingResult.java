// Stand-in for Google Play services' pending result: the call is carried out by await() on the thread that asks.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public abstract class PendingResult<R> {

	/** Carries out the call and returns its result; blocking, so not for the main thread on a phone. */
	public abstract R await();

	/** Like Play services, hands the result to the callback later, on the main thread. */
	public void setResultCallback(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(await());
			}
		});
	}
}
