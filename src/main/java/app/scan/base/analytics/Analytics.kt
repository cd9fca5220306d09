/*
 * Joins all params with single spaces into one info-level log line tagged Analytics; nothing is
 * stored or sent elsewhere.
 */
package app.scan.base.analytics

import android.util.Log

/**
 * The scan screens' usage events: an event name followed by key and value pairs, written to the
 * log.
 */
object Analytics {
    fun onEvent(vararg params: String) {
        Log.i("Analytics", params.joinToString(" "))
    }
}
