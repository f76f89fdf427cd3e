/*
 * Runs a Callable on a background thread and hands its result to a Callback on the main thread.
 */
package com.oblazo.android.commons.utils

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * AsyncTask simulator
 *
 */
class AsyncTaskUtils {


    interface Callback<in R> {
        fun onComplete(result: R)
    }

    /**
     * There is one worker thread per instance, so tasks submitted to the same instance run one at
     * a time, in order.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()
    private val handler: Handler = Handler(Looper.getMainLooper())

    fun <R> executeAsync(callable: Callable<R>, callback: Callback<R>) {
        executor.execute {
            // If call() throws, the exception stays on the worker thread and the callback never
            // runs.
            val result: R = callable.call()
            handler.post {
                callback.onComplete(result)
            }

        }
    }
}
