package com.sytera.toptruckfree;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback's workToDo on a background thread, then its onComplete on the main thread.
 */
public class AsyncTaskLoader {

	public void execute(final IAsyncCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				callback.workToDo();
				main.post(new Runnable() {
					public void run() {
						callback.onComplete();
					}
				});
			}
		}).start();
	}
}
