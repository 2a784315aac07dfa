/*
 * Starts a refund through the Activity Result API and hands its RefundResult back to a
 * caller-supplied callback. A register overload builds the launcher from resultCaller, optionally
 * with a custom registry, and process then launches it with the refund data. The SmartPosConsumer
 * overloads only wrap the consumer into the lambda form. process needs a prior register call, and
 * abort sends a cancellation request separately through CancellationClient.
 */
package eu.quamera.lab.smartpos.sdk.client

import android.content.Context
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import eu.quamera.lab.smartpos.sdk.Log
import eu.quamera.lab.smartpos.sdk.contract.RefundActivityResultContract
import eu.quamera.lab.smartpos.sdk.payload.RefundData
import eu.quamera.lab.smartpos.sdk.payload.RefundResult

class RefundManager(
    override val resultCaller: ActivityResultCaller
) : ActivityResultManager<RefundData, RefundResult> {

    /**
     * Last RefundData handed to process. It stays null until the first launch, and only this class
     * can set it.
     */
    var data: RefundData? = null
        private set

    override lateinit var launcher: ActivityResultLauncher<RefundData>

    /**
     * Each call replaces any earlier launcher. The ActivityResultCaller generally has to register
     * before it reaches STARTED. Returns this so process can be chained.
     */
    override fun register(callback: (result: RefundResult) -> Unit): RefundManager {
        Log.d(TAG) { "Registering callback for Refund operation" }

        launcher = resultCaller.registerForActivityResult(
            RefundActivityResultContract(
                "eu.quamera.lab.smartpos.selection"
            )
        ) { result ->
            callback(result)
        }

        return this
    }

    override fun register(
        registry: ActivityResultRegistry,
        callback: (result: RefundResult) -> Unit
    ): RefundManager {
        Log.d(TAG) { "Registering callback for Refund operation with custom registry" }

        launcher = resultCaller.registerForActivityResult(
            RefundActivityResultContract(
                "eu.quamera.lab.smartpos.selection"
            ),
            registry
        ) { result ->
            callback(result)
        }

        return this
    }

    override fun register(callback: SmartPosConsumer<RefundResult>): RefundManager =
        register { result -> callback.accept(result) }

    override fun register(
        registry: ActivityResultRegistry,
        callback: SmartPosConsumer<RefundResult>
    ): RefundManager =
        register(registry) { result -> callback.accept(result) }

    /**
     * A builder missing required fields throws IncompleteDataException from build, before anything
     * is launched.
     */
    @Throws(IncompleteDataException::class)
    fun process(builder: RefundData.Builder): Boolean = process(builder.build())

    @Throws(ManagerNotRegisteredException::class)
    override fun process(data: RefundData): Boolean {
        // Checking isInitialized turns the missing-register case into
        // ManagerNotRegisteredException rather than UninitializedPropertyAccessException.
        if (!this::launcher.isInitialized) {
            throw ManagerNotRegisteredException()
        } else {
            this.data = data
            Log.d(TAG) { "Starting Refund processing" }
            launcher.launch(data)

            // True only means the launch was issued. The outcome arrives later through the
            // registered callback.
            return true
        }
    }

    override fun abort(payload: RefundData, context: Context) {
        CancellationClient(context).requestRefundCancellation(payload)
    }

    /**
     * The copy shares the caller but has no launcher, so it must be registered before process.
     */
    override fun newInstance(): RefundManager = RefundManager(resultCaller)

    private companion object {
        const val TAG = "Nets.RefundManager"
    }
}
