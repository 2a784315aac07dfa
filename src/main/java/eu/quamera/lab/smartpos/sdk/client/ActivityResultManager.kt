package eu.quamera.lab.smartpos.sdk.client

import android.content.Context
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry

/**
 * A manager that starts one kind of operation ([I]) on the payment application and hands its
 * result ([O]) to the callback given to register.
 */
interface ActivityResultManager<I, O> {
    val resultCaller: ActivityResultCaller

    var launcher: ActivityResultLauncher<I>

    fun register(callback: SmartPosConsumer<O>): ActivityResultManager<I, O>

    fun register(registry: ActivityResultRegistry, callback: SmartPosConsumer<O>): ActivityResultManager<I, O>

    fun register(callback: (O) -> Unit): ActivityResultManager<I, O>

    fun register(registry: ActivityResultRegistry, callback: (O) -> Unit): ActivityResultManager<I, O>

    /**
     * Starts the operation; the result arrives through the registered callback.
     */
    fun process(data: I): Boolean

    /**
     * Asks the payment application to cancel the operation for [payload].
     */
    fun abort(payload: I, context: Context)

    /**
     * A new, unregistered manager with the same result caller.
     */
    fun newInstance(): ActivityResultManager<I, O>
}
