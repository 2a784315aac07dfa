/*
 * Starts a reversal of an earlier result payload through the Activity Result API and delivers the
 * ReversalResult to a registered callback. A register overload creates the launcher from
 * resultCaller, optionally on a custom registry, and process launches it with the payload. The
 * SmartPosConsumer overloads just adapt to the lambda overloads. Unlike the refund flow, the
 * launched payload is not kept.
 */
package eu.quamera.lab.smartpos.sdk.client

import android.content.Context
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import eu.quamera.lab.smartpos.sdk.Log
import eu.quamera.lab.smartpos.sdk.contract.ReversalActivityResultContract
import eu.quamera.lab.smartpos.sdk.payload.ResultPayload
import eu.quamera.lab.smartpos.sdk.payload.ReversalResult

class ReversalManager(
    override val resultCaller: ActivityResultCaller
) : ActivityResultManager<ResultPayload, ReversalResult> {

    override lateinit var launcher: ActivityResultLauncher<ResultPayload>

    /**
     * Overwrites any previous launcher. Registration should happen while the caller can still
     * register, normally before it is STARTED.
     */
    override fun register(callback: (result: ReversalResult) -> Unit): ReversalManager {
        Log.d(TAG) { "Registering callback for Reversal operation" }
        launcher = resultCaller.registerForActivityResult(
            ReversalActivityResultContract(
                "eu.quamera.lab.smartpos.selection"
            )
        ) { result -> callback(result) }

        return this
    }

    override fun register(
        registry: ActivityResultRegistry,
        callback: (result: ReversalResult) -> Unit
    ): ReversalManager {
        Log.d(TAG) { "Registering callback for Reversal operation with custom registry" }
        launcher = resultCaller.registerForActivityResult(
            ReversalActivityResultContract(
                "eu.quamera.lab.smartpos.selection"
            ),
            registry
        ) { result -> callback(result) }

        return this
    }

    override fun register(callback: SmartPosConsumer<ReversalResult>): ReversalManager =
        register { result -> callback.accept(result) }

    override fun register(
        registry: ActivityResultRegistry,
        callback: SmartPosConsumer<ReversalResult>
    ): ReversalManager =
        register(registry) { result -> callback.accept(result) }

    @Throws(ManagerNotRegisteredException::class)
    override fun process(data: ResultPayload): Boolean {
        // Calling process before register fails here with ManagerNotRegisteredException instead of
        // an uninitialized-property error.
        if (!this::launcher.isInitialized) {
            throw ManagerNotRegisteredException()
        } else {
            Log.d(TAG) { "Starting Reversal processing" }
            launcher.launch(data)

            // Returned once launch is called. The result comes back asynchronously via the
            // callback.
            return true
        }
    }

    override fun abort(payload: ResultPayload, context: Context) {
        // A new CancellationClient is built from the given context on each abort.
        CancellationClient(context).requestReversalCancellation(payload)
    }

    /**
     * The new manager reuses the same caller but starts unregistered.
     */
    override fun newInstance(): ReversalManager = ReversalManager(resultCaller)

    private companion object {
        const val TAG = "Nets.ReversalManager"
    }
}
