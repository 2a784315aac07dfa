/*
 * Stand-in for the payment application (package eu.quamera.lab.smartpos.selection) that the payment
 * SDK starts for each operation on a terminal. It answers each request intent the way the SDK's
 * LegacyClient expects: result code 2 and a result built from the request (same uuid, the amounts,
 * a status, a timestamp). It keeps the day's transactions for status queries and the end of day,
 * and records each cancellation request it receives as a broadcast. What the host (Android) does,
 * delivering the intent and the answer, is the example's or test's part.
 */
package eu.quamera.lab.smartpos.selection

import android.app.Activity
import android.app.Instrumentation.ActivityResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.ParcelUuid
import eu.quamera.lab.smartpos.sdk.payload.AuxNumber
import eu.quamera.lab.smartpos.sdk.payload.AuxValue
import eu.quamera.lab.smartpos.sdk.payload.EndOfDayResult
import eu.quamera.lab.smartpos.sdk.payload.PaymentData
import eu.quamera.lab.smartpos.sdk.payload.PaymentResult
import eu.quamera.lab.smartpos.sdk.payload.PaymentStatus
import eu.quamera.lab.smartpos.sdk.payload.RefundData
import eu.quamera.lab.smartpos.sdk.payload.RefundResult
import eu.quamera.lab.smartpos.sdk.payload.RefundStatus
import eu.quamera.lab.smartpos.sdk.payload.ResultPayload
import eu.quamera.lab.smartpos.sdk.payload.ReversalResult
import eu.quamera.lab.smartpos.sdk.payload.ReversalStatus
import eu.quamera.lab.smartpos.sdk.payload.TargetMethod
import eu.quamera.lab.smartpos.sdk.payload.TransactionPayload
import eu.quamera.lab.smartpos.sdk.payload.TransactionStatusRequest
import eu.quamera.lab.smartpos.sdk.payload.TransactionStatusRequest.TransactionStatusRequestInfo
import eu.quamera.lab.smartpos.sdk.payload.TransactionStatusRequest.TransactionStatusRequestType
import java.util.UUID

class PaymentApplication {

	/** A cancellation request: its action and the uuid of the transaction it names. */
	data class Cancellation(val action: String, val uuid: UUID)

	/** Every payment and refund answered, by uuid, for status queries. */
	private val journal = LinkedHashMap<UUID, ResultPayload>()
	/** Successful payments and refunds not reversed since the last end of day. */
	private val batch = LinkedHashMap<UUID, ResultPayload>()

	val cancellations = mutableListOf<Cancellation>()

	/** Answers a request intent as the app's activity would with setResult. */
	fun answer(request: Intent): ActivityResult {
		val extras = request.extras
		if (request.`package` != PACKAGE || extras == null)
			return ActivityResult(Activity.RESULT_CANCELED, null)
		val time = System.currentTimeMillis()
		val (key, result) = when (request.action) {
			"$SDK.PAYMENT_ACTION" -> "$SDK.PAYMENT_RESULT_EXTRA" to
				pay(extras.getParcelable("$SDK.PAYMENT_DATA_EXTRA", PaymentData::class.java)!!, time)
			"$SDK.REFUND_ACTION" -> "$SDK.REFUND_RESULT_EXTRA" to
				refund(extras.getParcelable("$SDK.REFUND_DATA_EXTRA", RefundData::class.java)!!, time)
			"$SDK.REVERSAL_ACTION" -> "$SDK.REVERSAL_RESULT" to
				reverse(extras.getParcelable("$SDK.REVERSAL_EXTRA", ResultPayload::class.java)!!, time)
			"$SDK.END_OF_DAY_ACTION" -> "$SDK.END_OF_DAY_RESULT" to
				endOfDay(extras.getParcelable("$SDK.END_OF_DAY_EXTRA", ParcelUuid::class.java)!!, time)
			"$SDK.TRANSACTION_STATUS_ACTION" -> "$SDK.TRANSACTION_STATUS_RESULT" to
				status(extras.getParcelable("$SDK.TRANSACTION_STATUS_EXTRA", TransactionStatusRequest::class.java)!!)
			else -> return ActivityResult(Activity.RESULT_CANCELED, null)
		}
		return ActivityResult(2, Intent().putExtra(key, result))
	}

	private fun pay(data: PaymentData, time: Long): PaymentResult {
		val status = if (data.amount > 0 && data.vat in 0..data.amount) PaymentStatus.SUCCESS else PaymentStatus.FAILURE
		val result = PaymentResult(data.uuid, status, data.requestedMethod ?: TargetMethod.CARD, time, emptyMap(), data)
		keep(result, status == PaymentStatus.SUCCESS)
		return result
	}

	private fun refund(data: RefundData, time: Long): RefundResult {
		val status = if (data.totalAmount > 0) RefundStatus.SUCCESS else RefundStatus.FAILURE
		val result = RefundResult(data.uuid, status, data.method, time, emptyMap(), data)
		keep(result, status == RefundStatus.SUCCESS)
		return result
	}

	private fun keep(result: ResultPayload, success: Boolean) {
		journal[result.uuid] = result
		if (success)
			batch[result.uuid] = result
	}

	/** Reverses a transaction of the open batch; anything else (unknown, failed, reversed, settled) fails. */
	private fun reverse(payload: ResultPayload, time: Long): ReversalResult {
		val status = if (batch.remove(payload.uuid) != null) ReversalStatus.SUCCESS else ReversalStatus.FAILURE
		return ReversalResult(payload.uuid, status, time, emptyMap(), payload)
	}

	/** Settles the open batch: per method, the number of transactions and the net total. */
	private fun endOfDay(uuid: ParcelUuid, time: Long): EndOfDayResult {
		val totals = batch.values.groupBy { it.method }.mapValues { (_, results) ->
			mapOf<String, AuxValue>(
				"count" to AuxNumber(results.size.toLong()),
				"total" to AuxNumber(results.sumOf { if (it is RefundResult) -it.data.totalAmount else (it as PaymentResult).data.amount })
			)
		}
		batch.clear()
		return EndOfDayResult(uuid.uuid, time, totals)
	}

	/** The transaction asked for (by uuid, else the latest of the type): its result or its request data. */
	private fun status(request: TransactionStatusRequest): TransactionPayload {
		val found = journal.values.filter {
			(request.uuid == null || it.uuid == request.uuid) && when (request.type) {
				TransactionStatusRequestType.PAYMENT -> it is PaymentResult
				TransactionStatusRequestType.REFUND -> it is RefundResult
				TransactionStatusRequestType.BOTH -> true
			}
		}.lastOrNull() ?: return TransactionPayload.NoPayload()
		return when (request.info) {
			TransactionStatusRequestInfo.RESULT -> found
			TransactionStatusRequestInfo.DATA -> if (found is PaymentResult) found.data else (found as RefundResult).data
		}
	}

	/** Registers the receiver of the cancellation requests, as the app's manifest would. */
	fun listen(context: Context) {
		val filter = IntentFilter()
		CANCELLATIONS.keys.forEach { filter.addAction(it) }
		context.registerReceiver(object : BroadcastReceiver() {
			override fun onReceive(context: Context, intent: Intent) {
				if (intent.`package` != PACKAGE)
					return
				val extra = CANCELLATIONS.getValue(intent.action!!)
				val uuid = when (val payload = intent.extras!!.getParcelable(extra, android.os.Parcelable::class.java)) {
					is PaymentData -> payload.uuid
					is RefundData -> payload.uuid
					is ResultPayload -> payload.uuid
					else -> return
				}
				cancellations += Cancellation(intent.action!!, uuid)
			}
		}, filter, Context.RECEIVER_EXPORTED)
	}

	companion object {
		const val PACKAGE = "eu.quamera.lab.smartpos.selection"
		private const val SDK = "eu.quamera.lab.smartpos.sdk"
		/** Cancellation actions and the extra that carries the transaction. */
		private val CANCELLATIONS = mapOf(
			"$SDK.PAYMENT_CANCELLATION_ACTION" to "$SDK.PAYMENT_DATA_EXTRA",
			"$SDK.REFUND_CANCELLATION_ACTION" to "$SDK.REFUND_DATA_EXTRA",
			"$SDK.REVERSAL_CANCELLATION_ACTION" to "$SDK.REVERSAL_EXTRA"
		)
	}
}
