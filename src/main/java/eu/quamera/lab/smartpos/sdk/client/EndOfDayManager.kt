/*
 * Starts end-of-day reconciliation through the AndroidX Activity Result API and hands the
 * EndOfDayResult to a caller-supplied callback. A register overload must run first: it builds the
 * launcher from EndOfDayActivityResultContract, optionally on a custom registry, and the
 * SmartPosConsumer overloads forward to the lambda ones. process then records the ParcelUuid and
 * launches; abort only logs, since cancellation is unsupported.
 */
package eu.quamera.lab.smartpos.sdk.client

import android.content.Context
import android.os.ParcelUuid
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import eu.quamera.lab.smartpos.sdk.Log
import eu.quamera.lab.smartpos.sdk.contract.EndOfDayActivityResultContract
import eu.quamera.lab.smartpos.sdk.payload.EndOfDayResult

class EndOfDayManager internal constructor(override val resultCaller: ActivityResultCaller) : ActivityResultManager<ParcelUuid, EndOfDayResult> {

    override lateinit var launcher: ActivityResultLauncher<ParcelUuid>

    /**
     * Payload of the most recent process call; null until the first call and kept after the result
     * arrives.
     */
    var uuid: ParcelUuid? = null
        private set

    override fun register(callback: SmartPosConsumer<EndOfDayResult>): EndOfDayManager {
        return register { result: EndOfDayResult -> callback.accept(result) }
    }

    override fun register(
        registry: ActivityResultRegistry,
        callback: SmartPosConsumer<EndOfDayResult>
    ): EndOfDayManager {
        return register(registry) { result: EndOfDayResult -> callback.accept(result) }
    }

    override fun register(callback: (EndOfDayResult) -> Unit): EndOfDayManager {
        Log.d(TAG) { "Registering callback for End Of Day operation" }
        // Each register call replaces the launcher; AndroidX expects registration before the
        // caller reaches STARTED, so register early in its lifecycle.
        launcher = resultCaller.registerForActivityResult(
            EndOfDayActivityResultContract(
                "eu.quamera.lab.smartpos.selection"
            )
        ) { result: EndOfDayResult ->
            callback(result)
        }
        return this
    }

    override fun register(
        registry: ActivityResultRegistry,
        callback: (EndOfDayResult) -> Unit
    ): EndOfDayManager {
        Log.d(TAG) { "Registering callback for End of Day operation with custom registry" }
        launcher = resultCaller.registerForActivityResult(
            EndOfDayActivityResultContract(
                "eu.quamera.lab.smartpos.selection"
            ), registry
        ) { callback(it) }
        return this
    }

    @Throws(ManagerNotRegisteredException::class)
    override fun process(data: ParcelUuid): Boolean {
        // Calling process before any register overload throws here instead of failing on the
        // uninitialized lateinit launcher.
        if (!this::launcher.isInitialized) {
            throw ManagerNotRegisteredException()
        }

        // Stored before launching, so uuid holds the payload even if launch throws.
        this.uuid = data

        Log.d(TAG) { "Starting End Of Day processing" }

        launcher.launch(data)
        return true
    }

    override fun abort(payload: ParcelUuid, context: Context) {
        Log.w(TAG) { "End of day reconciliation doesn't support cancellation" }
    }



    override fun newInstance(): EndOfDayManager {
        // The copy shares resultCaller but has no launcher, so it needs its own register call
        // before process.
        return EndOfDayManager(this.resultCaller)
    }


    private companion object {
        @Deprecated("")
        const val TAG = "Nets.EndOfDayManager"
    }
}
