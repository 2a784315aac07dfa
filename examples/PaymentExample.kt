/*
 * A Robolectric test that drives the payment SDK against a local PaymentApplication and prints
 * what comes back, standing in for the system's activity-result machinery. A request goes from a
 * launcher made by Caller to Registry.onLaunch, which builds the intent through the contract.
 * startForResult then parcels the intent, lets the app answer and parcels the answer, and
 * dispatchResult hands it to the registered callback before launch returns. run exercises the
 * NetsClient managers, then LegacyClient's intent builders and result extractors, and finally the
 * JSON, Parcel and NetsConverters round trips.
 */
import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.os.ParcelUuid
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat
import eu.quamera.lab.smartpos.sdk.client.IncompleteDataException
import eu.quamera.lab.smartpos.sdk.client.LegacyClient
import eu.quamera.lab.smartpos.sdk.client.ManagerNotRegisteredException
import eu.quamera.lab.smartpos.sdk.client.NetsClient
import eu.quamera.lab.smartpos.sdk.client.NetsConverters
import eu.quamera.lab.smartpos.sdk.payload.AuxBoolean
import eu.quamera.lab.smartpos.sdk.payload.AuxList
import eu.quamera.lab.smartpos.sdk.payload.AuxMap
import eu.quamera.lab.smartpos.sdk.payload.AuxNumber
import eu.quamera.lab.smartpos.sdk.payload.AuxString
import eu.quamera.lab.smartpos.sdk.payload.PaymentData
import eu.quamera.lab.smartpos.sdk.payload.PaymentDataDsl
import eu.quamera.lab.smartpos.sdk.payload.PaymentResult
import eu.quamera.lab.smartpos.sdk.payload.RefundData
import eu.quamera.lab.smartpos.sdk.payload.RefundDataDsl
import eu.quamera.lab.smartpos.sdk.payload.ReversalResult
import eu.quamera.lab.smartpos.sdk.payload.TargetMethod
import eu.quamera.lab.smartpos.sdk.payload.TransactionStatusRequest
import eu.quamera.lab.smartpos.sdk.payload.TransactionStatusRequest.TransactionStatusRequestInfo
import eu.quamera.lab.smartpos.sdk.payload.TransactionStatusRequest.TransactionStatusRequestType
import eu.quamera.lab.smartpos.selection.PaymentApplication
import java.util.UUID
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the host app of the payment SDK: its ActivityResultCaller and ActivityResultRegistry hand each
 * request intent to the payment application (the stand-in) and dispatch its answer.
 */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class PaymentExample {

	/** An intent as the other process receives it: written to a Parcel and read back. */
	fun parcelled(intent: Intent): Intent {
		// The finally block returns the pooled Parcel even when unmarshalling throws.
		val parcel = Parcel.obtain()
		try {
			intent.writeToParcel(parcel, 0)
			// Writing leaves the position at the end, so without this rewind createFromParcel
			// would read nothing that was written.
			parcel.setDataPosition(0)
			return Intent.CREATOR.createFromParcel(parcel)
		} finally {
			parcel.recycle()
		}
	}

	/** What the system does for startActivityForResult: the app answers, its answer comes back. */
	fun startForResult(app: PaymentApplication, intent: Intent): Instrumentation.ActivityResult {
		// Parcelling both ways means the app sees only what survives marshalling, and a null
		// resultData stays null.
		val answer = app.answer(parcelled(intent))
		return Instrumentation.ActivityResult(answer.resultCode, answer.resultData?.let { parcelled(it) })
	}

	/**
	 * Inner, so that onLaunch can reach startForResult on the test. Launch options are ignored,
	 * and dispatchResult runs synchronously inside onLaunch, so each process call has delivered
	 * its callback by the time it returns.
	 */
	inner class Registry(private val app: PaymentApplication, private val context: Context) : ActivityResultRegistry() {
		override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
			val answer = startForResult(app, contract.createIntent(context, input))
			dispatchResult(requestCode, answer.resultCode, answer.resultData)
		}
	}

	/**
	 * Each registration gets its own key ("request 0", "request 1", …), so no two launchers share
	 * a key in the registry.
	 */
	class Caller(private val registry: ActivityResultRegistry) : ActivityResultCaller {
		private var keys = 0

		/**
		 * Uses the overload below with the registry this caller was built with.
		 */
		override fun <I, O> registerForActivityResult(contract: ActivityResultContract<I, O>, callback: ActivityResultCallback<O>) =
			registerForActivityResult(contract, registry, callback)

		override fun <I, O> registerForActivityResult(contract: ActivityResultContract<I, O>, registry: ActivityResultRegistry,
				callback: ActivityResultCallback<O>): ActivityResultLauncher<I> = registry.register("request ${keys++}", contract, callback)
	}

	@Test
	fun run() {
		val context = RuntimeEnvironment.getApplication()
		val app = PaymentApplication()
		app.listen(context)
		val caller = Caller(Registry(app, context))

		println("== through NetsClient")
		NetsClient.get().use { client ->
			val paid = mutableListOf<PaymentResult>()
			// The callback collects results in paid, in launch order. Because the Registry
			// dispatches synchronously, paid[0] and paid[1] exist right after the two process
			// calls below, and later steps rely on that.
			val payments = client.paymentManager(caller).register { result ->
				paid += result
				println("payment: $result")
			}
			// process accepts either an unbuilt PaymentData.Builder, as here, or a built
			// PaymentData, as on the next line.
			payments.process(PaymentData.Builder().amount(2500).vat(500).currency("EUR").aux(mapOf("table" to AuxNumber(7))))
			payments.process(PaymentDataDsl { amount = 990; vat = 198; currency = "SEK"; requestedMethod = TargetMethod.SWISH }.build())

			val refunds = client.refundManager(caller).register { println("refund: $it") }
			val refund = RefundDataDsl { totalAmount = 400; currency = "EUR"; method = TargetMethod.CARD }.build()
			refunds.process(refund)

			val reversals = client.reversalManager(caller).register { println("reversal: ${it.status} of ${it.uuid}, at ${it.epochTimestamp}") }
			// The same payment is reversed twice, so the second request repeats one already made.
			reversals.process(paid[0])
			reversals.process(paid[0])

			// End of day is keyed by a fresh random ParcelUuid.
			client.endOfDayManager(caller).register { println("end of day: $it") }.process(ParcelUuid(UUID.randomUUID()))

			payments.abort(paid[1].data, context)
			refunds.abort(refund, context)
			reversals.abort(paid[0], context)
			// Running the main looper's pending work lets app.cancellations reflect the three
			// aborts before it is read.
			shadowOf(Looper.getMainLooper()).idle()
			// Only the last dot-separated segment of each action is printed.
			app.cancellations.forEach { println("cancellation received: ${it.action.substringAfterLast('.')} of ${it.uuid}") }

			try {
				// This builder sets no vat, and the catch expects process to reject it with
				// IncompleteDataException.
				payments.process(PaymentData.Builder().amount(100).currency("EUR"))
			} catch (e: IncompleteDataException) {
				println("payment without vat: ${e.javaClass.simpleName}")
			}
			try {
				// This manager never had a callback set through register, and the catch expects
				// ManagerNotRegisteredException.
				client.paymentManager(caller).process(paid[1].data)
			} catch (e: ManagerNotRegisteredException) {
				println("unregistered manager: ${e.javaClass.simpleName}")
			}
		}

		println("== through LegacyClient intents")
		// The legacy path builds intents directly and skips the registry, so each answer is
		// decoded explicitly with the request it belongs to.
		val data = PaymentDataDsl { amount = 1200; vat = 240; currency = "NOK"; aux.put("note").value("legacy") }.build()
		var answer = startForResult(app, LegacyClient.paymentIntent(data))
		// The extractor gets the raw result data, the result code and the original request data.
		val payment = LegacyClient.extractPaymentResult(answer.resultData, answer.resultCode, data)
		println("payment: $payment")
		val refund = RefundDataDsl { totalAmount = 300; currency = "NOK"; method = TargetMethod.CARD }.build()
		answer = startForResult(app, LegacyClient.refundIntent(refund))
		println("refund: ${LegacyClient.extractRefundResult(answer.resultData, answer.resultCode, refund)}")
		answer = startForResult(app, LegacyClient.reversalIntent(payment))
		println("reversal: ${LegacyClient.extractReversalResult(answer.resultData, answer.resultCode, payment).status}")
		val day = ParcelUuid(UUID.randomUUID())
		answer = startForResult(app, LegacyClient.eodIntent(day))
		println("end of day: ${LegacyClient.extractEodResult(answer.resultData, answer.resultCode, day)}")
		// The status query asks for the RESULT of the legacy payment, found by its uuid.
		var request = TransactionStatusRequest.Builder().uuid(data.uuid).type(TransactionStatusRequestType.PAYMENT)
			.info(TransactionStatusRequestInfo.RESULT).build()
		answer = startForResult(app, LegacyClient.statusIntent(request))
		println("status of the payment: ${LegacyClient.extractStatusResult(answer.resultData, answer.resultCode)}")
		// No uuid is set here; only the REFUND type and the DATA info are given.
		request = TransactionStatusRequest.Builder().type(TransactionStatusRequestType.REFUND).info(TransactionStatusRequestInfo.DATA).build()
		answer = startForResult(app, LegacyClient.statusIntent(request))
		println("status, latest refund's data: ${LegacyClient.extractStatusResult(answer.resultData, answer.resultCode)}")
		// A random uuid that no request above used.
		request = TransactionStatusRequest.Builder().uuid(UUID.randomUUID()).type(TransactionStatusRequestType.BOTH)
			.info(TransactionStatusRequestInfo.RESULT).build()
		answer = startForResult(app, LegacyClient.statusIntent(request))
		println("status of an unknown transaction: ${LegacyClient.extractStatusResult(answer.resultData, answer.resultCode)}")
		// The app's own resultCode is discarded and RESULT_OK passed in its place, which shows how
		// the extractor handles a code other than the one named in the label.
		answer = startForResult(app, LegacyClient.paymentIntent(data))
		println("payment answered with RESULT_OK instead of 2: "
			+ LegacyClient.extractPaymentResult(answer.resultData, Activity.RESULT_OK, data))

		println("== round trips")
		// One value of each Aux kind, with a nested list and map, so the round trips below cover
		// every variant.
		val aux = mapOf("n" to AuxNumber(42), "s" to AuxString("x"), "b" to AuxBoolean(true),
			"l" to AuxList(listOf(AuxNumber(1), AuxString("y"))), "m" to AuxMap(mapOf("k" to AuxNumber(7))))
		val withAux = payment.copy(aux = aux)
		val json = withAux.toJson()
		println("JSON: $json")
		// Equality compares every field, aux included, so true means JSON lost nothing.
		println("  fromJson gives an equal payment: ${PaymentResult.fromJson(json) == withAux}")
		// Given no data and result code 0, the extractor still yields a ReversalResult, which the
		// Parcel round trip uses.
		val reversal = LegacyClient.extractReversalResult(null, 0, payment)
		val parcel = Parcel.obtain()
		parcel.writeParcelable(reversal, 0)
		parcel.setDataPosition(0)
		// The typed readParcelable needs the class and its class loader to recreate the object.
		val back = parcel.readParcelable(ReversalResult::class.java.classLoader, ReversalResult::class.java)
		parcel.recycle()
		println("Parcel: $back")
		println("  equal: ${back == reversal}")
		// The stored form from fromAux is converted back with toAux and compared with the original
		// map.
		val stored = NetsConverters.fromAux(aux)
		println("NetsConverters aux: $stored")
		println("  toAux gives it back: ${NetsConverters.toAux(stored) == aux}")
		// The enum and the uuid are each converted out and back; for the uuid, only whether it
		// came back equal is printed.
		println("NetsConverters enums and uuid: ${NetsConverters.fromTargetMethod(TargetMethod.SWISH)} -> "
			+ "${NetsConverters.toTargetMethod(NetsConverters.fromTargetMethod(TargetMethod.SWISH))}, "
			+ "${NetsConverters.fromUUID(data.uuid)} -> ${NetsConverters.toUUID(NetsConverters.fromUUID(data.uuid)) == data.uuid}")
	}
}
