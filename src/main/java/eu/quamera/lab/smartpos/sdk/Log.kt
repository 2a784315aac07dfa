/*
 * Wraps android.util.Log so callers pass the message as a lambda, which runs only when isLoggable
 * reports the tag enabled at that level; otherwise no string is built and the call returns 0.
 */
package eu.quamera.lab.smartpos.sdk

internal object Log {
    fun d(tag: String, msg: () -> String): Int {
        return if (android.util.Log.isLoggable(tag, android.util.Log.DEBUG)) {
            android.util.Log.d(tag, msg())
        } else {
            0
        }
    }

    fun i(tag: String, msg: () -> String): Int {
        return if (android.util.Log.isLoggable(tag, android.util.Log.INFO)) {
            android.util.Log.i(tag, msg())
        } else {
            0
        }
    }

    fun w(tag: String, msg: () -> String): Int {
        return if (android.util.Log.isLoggable(tag, android.util.Log.WARN)) {
            android.util.Log.w(tag, msg())
        } else {
            0
        }
    }
    /**
     * The throwable goes both to the message builder, so the text can describe it, and to
     * android.util.Log, which logs it along with the message.
     */
    fun w(tag: String, e: Throwable, msg: (Throwable) -> String): Int {
        return if (android.util.Log.isLoggable(tag, android.util.Log.WARN)) {
            android.util.Log.w(tag, msg(e), e)
        } else {
            0
        }
    }

    fun e(tag: String, msg: () -> String): Int {
        return if (android.util.Log.isLoggable(tag, android.util.Log.ERROR)) {
            android.util.Log.e(tag, msg())
        } else {
            0
        }
    }

    /**
     * Same pattern as the warning overload above, but at ERROR level, so it is gated by a separate
     * isLoggable check.
     */
    fun e(tag: String, e: Throwable, msg: (Throwable) -> String): Int {
        return if (android.util.Log.isLoggable(tag, android.util.Log.ERROR)) {
            android.util.Log.e(tag, msg(e), e)
        } else {
            0
        }
    }


}
