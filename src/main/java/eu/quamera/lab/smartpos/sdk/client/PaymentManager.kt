package eu.quamera.lab.smartpos.sdk.client

import android.content.Context
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import eu.quamera.lab.smartpos.sdk.Log
import eu.quamera.lab.smartpos.sdk.contract.PaymentActivityResultContract
import eu.quamera.lab.smartpos.sdk.payload.PaymentData
import eu.quamera.lab.smartpos.sdk.payload.PaymentResult

/**
 * Class which handles starting payment operations on target application.
 * To get operation result, user must register callback structure.
 *
 * There are two types of callbacks:
 *  function taking [PaymentResult]
 *  [SmartPosConsumer]<[PaymentResult]>
 * */
class PaymentManager(
    override val resultCaller: ActivityResultCaller
) : ActivityResultManager<PaymentData, PaymentResult> {

    private companion object {
        const val TAG = "Nets.PaymentManager"
    }

    /**
     * This is set only by register, and each register call replaces the previous launcher.
     */
    override lateinit var launcher: ActivityResultLauncher<PaymentData>

    var data: PaymentData? = null
        private set

    /**
     * Registers provided callback to manager
     *
     * @param callback the method to invoke on result
     * */
    override fun register(callback: (PaymentResult) -> Unit): PaymentManager {
        Log.d(TAG) { "Registering callback for Payment operation" }

        // Without an explicit registry, androidx requires this call before the caller reaches
        // STARTED, otherwise it throws IllegalStateException.
        launcher = resultCaller.registerForActivityResult(
            PaymentActivityResultContract("eu.quamera.lab.smartpos.selection")
        ) {
            callback.invoke(it)
        }
        return this
    }

    /**
     * Registers provided callback to manager
     *
     * @param callback the method to invoke on result
     * @param registry optional [ActivityResultRegistry] which will be used when executing operation
     * */
    override fun register(registry: ActivityResultRegistry, callback: (PaymentResult) -> Unit): PaymentManager {
        Log.d(TAG) { "Registering callback for Payment operation with custom registry" }

        launcher = resultCaller.registerForActivityResult(
            PaymentActivityResultContract("eu.quamera.lab.smartpos.selection"), registry
        ) {
            callback.invoke(it)
        }
        return this
    }


    /**
     * Allows to register [SmartPosConsumer] callback.
     *
     * @param callback the interface to invoke on result
     *
     * @see SmartPosConsumer
     * */
    override fun register(callback: SmartPosConsumer<PaymentResult>): PaymentManager {
        // This adapts the consumer to the lambda overload, so both callback styles share one
        // registration path.
        return register { result: PaymentResult -> callback.accept(result) }
    }

    /**
     * Allows to register [SmartPosConsumer] callback.
     *
     * @param callback the interface to invoke on result
     * @param registry optional [ActivityResultRegistry] which will be used when executing operation
     *
     * @see SmartPosConsumer
     * */
    override fun register(registry: ActivityResultRegistry, callback: SmartPosConsumer<PaymentResult>): PaymentManager {
        return register(registry) { result: PaymentResult -> callback.accept(result) }
    }

    /**
     * Allows to process payment operation with given data builder.
     *
     * @param builder [PaymentData.Builder] object which should be used
     *
     * @return True once the operation was launched
     * */
    @Throws(IncompleteDataException::class)
    fun process(builder: PaymentData.Builder): Boolean {
        return process(builder.build())
    }

    /**
     * Allows to process payment operation with given [PaymentData] object.
     *
     * @param data [PaymentData] object which should be used
     *
     * @return True once the operation was launched
     * */
    @Throws(ManagerNotRegisteredException::class)
    override fun process(data: PaymentData): Boolean {
        // If no register overload has run, the launcher is uninitialised and launching would fail.
        if (!::launcher.isInitialized) throw ManagerNotRegisteredException()

        // The data is kept before launching so it stays readable while the target activity runs
        // and after the result arrives.
        this.data = data

        Log.d(TAG) { "Starting Payment processing" }

        launcher.launch(data)
        // True only means the activity was launched, and the payment outcome arrives later through
        // the registered callback.
        return true
    }

    override fun abort(payload: PaymentData, context: Context) {
        // Cancellation goes through a separate client and the given payload, not the stored data.
        CancellationClient(context).requestPaymentCancellation(payload)
    }

    /**
     *  This method creates a new manager with the same result caller, *but not the data*.
     *  The new manager still has to be registered.
     *
     * @return New [PaymentManager]
     * */
    override fun newInstance(): PaymentManager {
        // The launcher is not carried over, so process throws ManagerNotRegisteredException until
        // register is called on the new instance.
        return PaymentManager(resultCaller)
    }
}
