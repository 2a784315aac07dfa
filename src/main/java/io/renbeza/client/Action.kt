package io.renbeza.client

import android.os.Build.VERSION_CODES.N
import androidx.annotation.AnyThread
import androidx.annotation.RequiresApi
import io.renbeza.client.meta.HandledThread
import java.util.function.BiConsumer

/**
 * An *Action* combines [success][onSuccess] and [failure][FailureHandler] handling
 * into a single handler.
 */
public interface Action<R> : FailureHandler {

    /**
     * Marker interface for action callers.
     */
    public interface Caller

    /**
     * Handles the successful outcome that was received in response to a request.
     */
    @HandledThread
    public fun onSuccess(request: Request, result: R)

    /**
     * Handles the failure outcome that was received in response to a request.
     *
     * By default, delegates to [FailureHandler.onFailure].
     */
    @HandledThread
    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure): Unit {
        // Action redeclares this member, so FailureHandler's default body has to be reached
        // through a named super call. Implementers that don't override it still get that fallback.
        super<FailureHandler>.onFailure(manager, request, failure)
    }

    /**
     * Callback handler receiving a request and a value.
     */
    @FunctionalInterface
    @RequiresApi(N)
    public interface Callback<T> : BiConsumer<Request, T> {

        /**
         * Handles the callback.
         */
        @AnyThread
        public operator fun invoke(request: Request, value: T): Boolean

        @AnyThread
        override fun accept(request: Request, value: T): Unit {
            // BiConsumer.accept returns nothing, so the Boolean from invoke is dropped. This lets
            // a Callback be passed wherever a BiConsumer is expected.
            invoke(request, value)
        }

        /**
         * Aborts the callback [request] for the specified [code].
         */
        @AnyThread
        public fun abort(request: Request, code: Int, message: String? = null): Boolean {
            // Returns whatever request.abort reports. The message may be null.
            return request.abort(code, message)
        }

        /**
         * Returns the expiry to use for this callback, 0 by default.
         */
        public fun expires(): Long {
            // Returns 0 unless a subclass overrides it.
            return 0L
        }

    }

}
