package com.oblazo.android.commons.models

/**
 * Log thresholds; [level] matches the constants of commons.utils.Log (DEBUG 1 to ERROR 4).
 */
enum class LogLevel(val level: Int) {
    DEBUG(1),
    INFO(2),
    WARNING(3),
    ERROR(4)
}
