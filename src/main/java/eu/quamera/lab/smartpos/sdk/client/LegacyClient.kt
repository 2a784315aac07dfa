/*
 * Builds Intents for payment, refund, reversal, transaction-status and end-of-day requests, each
 * aimed at one fixed package, and turns the Intent and result code that come back from that
 * Activity into typed result objects. Each extract method reads a Parcelable from the extras under
 * a fixed key and drops it unless the result code is 2. For payment, refund, reversal and end of
 * day, a missing value is replaced by a placeholder that reuses the caller's original payload and
 * its ID, or failing that by one built around a new random UUID, so these methods never return
 * null. Callers pair each builder with its matching extractor and pass the request they sent as
 * originalPayload so the fallback keeps that request's ID; the object holds no state beyond its
 * log tag.
 */
package eu.quamera.lab.smartpos.sdk.client

import android.content.Intent
import android.os.ParcelUuid
import eu.quamera.lab.smartpos.sdk.Log
import eu.quamera.lab.smartpos.sdk.now
import eu.quamera.lab.smartpos.sdk.payload.EndOfDayResult
import eu.quamera.lab.smartpos.sdk.payload.EndOfDayResultDsl
import eu.quamera.lab.smartpos.sdk.payload.PaymentData
import eu.quamera.lab.smartpos.sdk.payload.PaymentDataDsl
import eu.quamera.lab.smartpos.sdk.payload.PaymentResult
import eu.quamera.lab.smartpos.sdk.payload.PaymentResultDsl
import eu.quamera.lab.smartpos.sdk.payload.PaymentStatus
import eu.quamera.lab.smartpos.sdk.payload.RefundData
import eu.quamera.lab.smartpos.sdk.payload.RefundDataDsl
import eu.quamera.lab.smartpos.sdk.payload.RefundResult
import eu.quamera.lab.smartpos.sdk.payload.RefundResultDsl
import eu.quamera.lab.smartpos.sdk.payload.RefundStatus
import eu.quamera.lab.smartpos.sdk.payload.ResultPayload
import eu.quamera.lab.smartpos.sdk.payload.ReversalResult
import eu.quamera.lab.smartpos.sdk.payload.ReversalResultDsl
import eu.quamera.lab.smartpos.sdk.payload.ReversalStatus
import eu.quamera.lab.smartpos.sdk.payload.TargetMethod
import eu.quamera.lab.smartpos.sdk.payload.TransactionPayload
import eu.quamera.lab.smartpos.sdk.payload.TransactionStatusRequest
import java.util.UUID
import kotlin.jvm.JvmStatic

/**
 *
 * The following methods generate the correspondent Intent for their method,
 * and extract result from the result of an Activity. They act as a wrapper
 * to the default Intent handling.
 *
 */
@Deprecated(
        "Usage of LegacyClient is deprecated. " +
                "Please use NetsClient and acquire the LegacyManager that suits your needs. " +
                "This version will be removed in 1.0.30")
object LegacyClient {
    /**
     * Shared by every log call below, so all warnings and debug lines from this client can be
     * filtered by one tag.
     */
    private const val TAG = "Nets.LegacyClient"
    /**
     * Returns the end-of-day result from the extras, or a placeholder when none is usable.
     * Resolution order: the parsed extra if resultCode is 2, then a placeholder keyed to
     * originalPayload, then a placeholder with a random UUID. For example, resultCode 0 with a
     * valid extra and a given ParcelUuid still yields the placeholder carrying that ParcelUuid's
     * uuid.
     */
    @JvmStatic
    fun extractEodResult(intent: Intent?, resultCode: Int, originalPayload: ParcelUuid? = null): EndOfDayResult {
        // The Parcelable is read only when both the Intent and its extras exist; an absent key
        // also leaves partialResult null.
        var result: EndOfDayResult? = null
        var partialResult = if ((intent == null) || (intent.extras == null)) {
            null
        }
        else {
            intent.extras?.getParcelable<EndOfDayResult>("eu.quamera.lab.smartpos.sdk.END_OF_DAY_RESULT")
        }

        // Only a result code of 2 carries a usable result
        partialResult = when (resultCode) {
            2 -> partialResult
            else -> null
        }

        // A null here means the extras held no usable result, so the method falls back to a
        // placeholder result.
        result = if (partialResult == null) {
            if (originalPayload == null) {
                null
            } else {
                // The placeholder keeps the original uuid so the caller can still match it to the
                // request it sent, and it records TargetMethod.CRASH with cause "no response" in
                // the end-of-day aux data.
                EndOfDayResultDsl {
                    Log.w(TAG) { "No End Of Day result found, creating backup one using original with ID ${originalPayload.uuid}" }
                    uuid = originalPayload.uuid
                    epochTimestamp = now
                    eodAux.give(TargetMethod.CRASH).key("cause").value("no response")
                }.build()
            }
        } else {
            partialResult
        }

        // Reached only when there was neither a usable extra nor an originalPayload; the random
        // UUID makes this result unrelated to any earlier request.
        if (result == null) {
            val uuid = UUID.randomUUID()
            result = EndOfDayResultDsl {
                Log.w(TAG) { "No End Of Day result found, creating backup one from scratch" }
                this.uuid = uuid
                epochTimestamp = now
                eodAux.give(TargetMethod.CRASH).key("cause").value("no response")
            }.build()
        }
        return result
    }


    /**
     * Same resolution order as extractEodResult, but the placeholder has status NO_RESULT and
     * method CRASH, and it carries refund data so callers can read its fields without null checks.
     */
    @JvmStatic
    @SuppressWarnings("WeakerAccess")
    fun extractRefundResult(intent: Intent?, resultCode: Int, originalPayload: RefundData? = null): RefundResult {
        var result: RefundResult?
        var partialResult = if ((intent == null) || (intent.extras == null)) {
            null
        }
        else {
            intent.extras?.getParcelable<RefundResult>("eu.quamera.lab.smartpos.sdk.REFUND_RESULT_EXTRA")
        }

        partialResult = when (resultCode) {
            2 -> partialResult
            else -> null
        }

        // With no usable extra, originalPayload decides whether the fallback can reuse the
        // caller's refund details.
        result = if (partialResult == null) {
            if (originalPayload == null) {
                null
            } else {
                // Reusing originalPayload as data keeps the amount and currency the caller sent,
                // so only status, method and aux show that no answer came back.
                RefundResultDsl {
                    Log.w(TAG) { "No Refund result found, creating backup one using original with ID ${originalPayload.uuid}" }
                    uuid = originalPayload.uuid
                    status = RefundStatus.NO_RESULT
                    method = TargetMethod.CRASH
                    epochTimestamp = now
                    aux.put("cause").value("no response")
                    data =  originalPayload
                }.build()
            }
        } else {
            partialResult
        }
        // Here the result and its nested RefundData share one random UUID, with totalAmount 0 and
        // currency "N/A", so the refund data is filled but describes no real refund.
        if (result == null) {
            val uuid = UUID.randomUUID()
            result = RefundResultDsl {
                Log.w(TAG) { "No Refund result found, creating backup one from scratch" }
                this.uuid = uuid
                status = RefundStatus.NO_RESULT
                method = TargetMethod.CRASH
                epochTimestamp = now
                aux.put("cause").value("no response")
                data = RefundDataDsl {
                    this.uuid = uuid
                    totalAmount = 0
                    currency = "N/A"
                    method = TargetMethod.CRASH
                }.build()
            }.build()
        }
        return result
    }

    /**
     * Mirrors extractRefundResult for payments: it uses the payment extra key,
     * PaymentStatus.NO_RESULT and nested PaymentData as the fallback.
     */
    @JvmStatic
    @SuppressWarnings("WeakerAccess")
    fun extractPaymentResult(intent: Intent?, resultCode: Int, originalPayload: PaymentData? = null): PaymentResult {
        var result: PaymentResult?
        var partialResult = if ((intent == null) || (intent.extras == null)) {
            null
        }
        else {
            intent.extras?.getParcelable<PaymentResult>("eu.quamera.lab.smartpos.sdk.PAYMENT_RESULT_EXTRA")
        }

        partialResult = when (resultCode) {
            2 -> partialResult
            else -> null
        }

        // The first fallback keeps the caller's PaymentData as data, so the amount and vat the
        // caller sent remain readable on the NO_RESULT placeholder.
        result = if (partialResult == null) {
            if (originalPayload == null) {
                null
            } else {
                 PaymentResultDsl {
                     Log.w(TAG) { "No Payment result found, creating backup one using original with ID ${originalPayload.uuid}" }
                     uuid = originalPayload.uuid
                     status = PaymentStatus.NO_RESULT
                     method = TargetMethod.CRASH
                     epochTimestamp = now
                     aux.put("cause").value("no response")
                     data = originalPayload
                 }.build()
            }
        } else {
            partialResult
        }

        // The scratch PaymentData uses the same UUID as the result, with amount 0, vat 0 and
        // currency "N/A".
        if (result == null) {
            val uuid = UUID.randomUUID()
            result = PaymentResultDsl {
                Log.w(TAG) { "No Payment result found, creating backup one from scratch" }
                this.uuid = uuid
                status = PaymentStatus.NO_RESULT
                method = TargetMethod.CRASH
                epochTimestamp = now
                aux.put("cause").value("no response")
                data = PaymentDataDsl {
                    this.uuid = uuid
                    amount = 0
                    vat = 0
                    currency = "N/A"
                }.build()
            }.build()
        }

        return result
    }

    /**
     * Extracts a reversal result; originalPayload is the ResultPayload that was reversed, and it
     * becomes the placeholder's data when no usable extra arrives, with status MISSING.
     */
    @JvmStatic
    @SuppressWarnings("WeakerAccess")
    fun extractReversalResult(intent: Intent?, resultCode: Int, originalPayload: ResultPayload? = null): ReversalResult {
        var result: ReversalResult?
        var partialResult = if ((intent == null) || (intent.extras == null)) {
            null
        }
        else {
            intent.extras?.getParcelable<ReversalResult>("eu.quamera.lab.smartpos.sdk.REVERSAL_RESULT")
        }

        partialResult = when (resultCode) {
            2 -> partialResult
            else -> null
        }

        result = if (partialResult == null) {
            if (originalPayload == null) {
                null
            } else {
                ReversalResultDsl {
                    Log.w(TAG) { "No Reversal result found, creating backup one using original with ID ${originalPayload.uuid}" }
                    uuid = originalPayload.uuid
                    status = ReversalStatus.MISSING
                    epochTimestamp = now
                    aux.put("cause").value("no response")
                    data = originalPayload
                }.build()
            }
        } else {
            partialResult
        }

        // With nothing to reuse, the placeholder nests a whole PaymentResult (NO_RESULT, CRASH)
        // with empty PaymentData as its data. All three levels share the one random UUID, and only
        // the outer result has the "no response" aux entry.
        if (result == null) {
            val uuid = UUID.randomUUID()
            result = ReversalResultDsl {
                Log.w(TAG) { "No Reversal result found, creating backup one from scratch" }
                this.uuid = uuid
                status = ReversalStatus.MISSING
                epochTimestamp = now
                aux.put("cause").value("no response")
                data = PaymentResultDsl {
                    this.uuid = uuid
                    status = PaymentStatus.NO_RESULT
                    method = TargetMethod.CRASH
                    epochTimestamp = now
                    data = PaymentDataDsl {
                        this.uuid = uuid
                        amount = 0
                        vat = 0
                        currency = "N/A"
                    }.build()
                }.build()
            }.build()
        }

        return result
    }

    /**
     * Builds the payment request Intent; the extra key and action name must match what the
     * receiving package reads, and the reply is read back with extractPaymentResult.
     */
    @JvmStatic
    @SuppressWarnings("WeakerAccess")
    fun paymentIntent(paymentData: PaymentData): Intent {
        val intent = Intent()
        Log.d(TAG) { "Creating Payment intent with Legacy Client" }
        intent.putExtra("eu.quamera.lab.smartpos.sdk.PAYMENT_DATA_EXTRA", paymentData)
        intent.action = "eu.quamera.lab.smartpos.sdk.PAYMENT_ACTION"
        // Setting the package makes the Intent explicit to that one package, so only its
        // components can resolve the action.
        intent.`package` = "eu.quamera.lab.smartpos.selection"
        return intent
    }

    /**
     * Builds the refund request Intent; its reply is meant for extractRefundResult, which can take
     * the same RefundData as originalPayload.
     */
    @JvmStatic
    @SuppressWarnings("WeakerAccess")
    fun refundIntent(refundData: RefundData): Intent {
        val intent = Intent()
        Log.d(TAG) { "Creating Refund intent with Legacy Client" }
        intent.putExtra("eu.quamera.lab.smartpos.sdk.REFUND_DATA_EXTRA", refundData)
        intent.action = "eu.quamera.lab.smartpos.sdk.REFUND_ACTION"
        intent.`package` = "eu.quamera.lab.smartpos.selection"
        return intent
    }

    /**
     * Builds the reversal request Intent from the earlier result; passing that same ResultPayload
     * to extractReversalResult keeps its ID in any fallback.
     */
    @JvmStatic
    @SuppressWarnings("WeakerAccess")
    fun reversalIntent(resultPayload: ResultPayload): Intent {
        val intent = Intent()
        Log.d(TAG) { "Creating Reversal intent with Legacy Client" }
        intent.putExtra("eu.quamera.lab.smartpos.sdk.REVERSAL_EXTRA", resultPayload)
        intent.action = "eu.quamera.lab.smartpos.sdk.REVERSAL_ACTION"
        intent.`package` = "eu.quamera.lab.smartpos.selection"
        return intent
    }

    /**
     * Builds the transaction status query Intent; the reply is parsed by extractStatusResult,
     * which has no fallback tied to the request.
     */
    @JvmStatic
    @SuppressWarnings("WeakerAccess")
    fun statusIntent(request: TransactionStatusRequest): Intent {
        val intent = Intent()
        Log.d(TAG) { "Creating Status intent with Legacy Client" }
        intent.putExtra("eu.quamera.lab.smartpos.sdk.TRANSACTION_STATUS_EXTRA", request)
        intent.action = "eu.quamera.lab.smartpos.sdk.TRANSACTION_STATUS_ACTION"
        intent.`package` = "eu.quamera.lab.smartpos.selection"
        return intent
    }

    /**
     * End of day needs only an ID; the same ParcelUuid can be given to extractEodResult as
     * originalPayload.
     */
    @JvmStatic
    @SuppressWarnings("WeakerAccess")
    fun eodIntent(uuid: ParcelUuid): Intent {
        val intent = Intent()
        Log.d(TAG) { "Creating End Of Day intent with Legacy Client" }
        intent.putExtra("eu.quamera.lab.smartpos.sdk.END_OF_DAY_EXTRA", uuid)
        intent.action = "eu.quamera.lab.smartpos.sdk.END_OF_DAY_ACTION"
        intent.`package` = "eu.quamera.lab.smartpos.selection"
        return intent
    }

    /**
     * Unlike the other extractors, this one builds no placeholder and takes no original request.
     * Any missing extras or a result code other than 2 yields TransactionPayload.NoPayload, so
     * callers check the payload type instead of null.
     */
    @JvmStatic
    @SuppressWarnings("WeakerAccess")
    fun extractStatusResult(intent: Intent?, resultCode: Int): TransactionPayload {
        val partialResult = if ((intent == null) || (intent.extras == null)) {
            null
        }
        else {
            intent.extras?.getParcelable<TransactionPayload>("eu.quamera.lab.smartpos.sdk.TRANSACTION_STATUS_RESULT")
        }

        return when (resultCode) {
            2 -> partialResult
            else -> null
        } ?: TransactionPayload.NoPayload()
    }
}
