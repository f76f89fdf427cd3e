package com.oblazo.android.commons.models

/**
 * Ways to run background work. [value] is the number CorePreferenceUtils stores.
 */
enum class ExecutorType(val value: Int) {
    THREAD(1),
    ASYNC_RUNNABLE(2),
    ASYNC_BACKGROUND(3),
    ASYNC_EXECUTOR(4),
    EXECUTOR_RUNNABLE(5),
    EXECUTOR_THREAD(6)
}
