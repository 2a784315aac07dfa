/*
 * Three public requests share one private send and differ only in the action and the extra key.
 * send builds an intent, limits it to the selection package and broadcasts it. Nothing waits for
 * or checks an answer.
 */
package eu.quamera.lab.smartpos.sdk.client

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import eu.quamera.lab.smartpos.sdk.Log
import eu.quamera.lab.smartpos.sdk.payload.PaymentData
import eu.quamera.lab.smartpos.sdk.payload.RefundData
import eu.quamera.lab.smartpos.sdk.payload.ResultPayload

/**
 * Asks the payment application to cancel a transaction: a broadcast to its package carrying the
 * payload under the same extra as the request that started the transaction.
 */
class CancellationClient(private val context: Context) {

    fun requestPaymentCancellation(paymentData: PaymentData) =
        send("eu.quamera.lab.smartpos.sdk.PAYMENT_CANCELLATION_ACTION", "eu.quamera.lab.smartpos.sdk.PAYMENT_DATA_EXTRA", paymentData)

    fun requestRefundCancellation(refundData: RefundData) =
        send("eu.quamera.lab.smartpos.sdk.REFUND_CANCELLATION_ACTION", "eu.quamera.lab.smartpos.sdk.REFUND_DATA_EXTRA", refundData)

    /**
     * A reversal is cancelled with the earlier transaction's result payload, not with a request
     * object.
     */
    fun requestReversalCancellation(resultPayload: ResultPayload) =
        send("eu.quamera.lab.smartpos.sdk.REVERSAL_CANCELLATION_ACTION", "eu.quamera.lab.smartpos.sdk.REVERSAL_EXTRA", resultPayload)

    /**
     * payload must be Parcelable so putExtra can store it in the intent.
     */
    private fun send(action: String, extra: String, payload: Parcelable) {
        Log.d(TAG) { "Requesting cancellation: $action" }
        val intent = Intent(action)
        intent.putExtra(extra, payload)
        // Naming the package limits delivery to that one application's receivers.
        intent.`package` = "eu.quamera.lab.smartpos.selection"
        context.sendBroadcast(intent)
    }

    private companion object {
        const val TAG = "Nets.Cancellation"
    }
}
