package com.sytera.toptruckfree;

/**
 * Work for AsyncTaskLoader: workToDo runs off the main thread, then onComplete on it.
 */
public interface IAsyncCallback {
	void workToDo();

	void onComplete();
}
