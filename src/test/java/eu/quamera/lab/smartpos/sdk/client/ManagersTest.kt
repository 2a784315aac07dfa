/*
 * Drives NetsClient's managers through Host, which answers each launched intent with its
 * PaymentApplication at once. A registered callback has therefore run by the time process returns.
 * Each test registers a callback, processes data, then checks the results against the request and
 * against what the app has kept. A reversal succeeds once, end of day settles and clears, and
 * aborts become cancellation broadcasts. Host.resultCode overrides the answer's code to reach the
 * fallback.
 */
package eu.quamera.lab.smartpos.sdk.client

import android.app.Activity
import android.os.Looper
import android.os.ParcelUuid
import eu.quamera.lab.smartpos.sdk.payload.AuxNumber
import eu.quamera.lab.smartpos.sdk.payload.AuxString
import eu.quamera.lab.smartpos.sdk.payload.EndOfDayResult
import eu.quamera.lab.smartpos.sdk.payload.PaymentData
import eu.quamera.lab.smartpos.sdk.payload.PaymentResult
import eu.quamera.lab.smartpos.sdk.payload.PaymentStatus
import eu.quamera.lab.smartpos.sdk.payload.RefundData
import eu.quamera.lab.smartpos.sdk.payload.RefundResult
import eu.quamera.lab.smartpos.sdk.payload.RefundStatus
import eu.quamera.lab.smartpos.sdk.payload.ReversalResult
import eu.quamera.lab.smartpos.sdk.payload.ReversalStatus
import eu.quamera.lab.smartpos.sdk.payload.TargetMethod
import eu.quamera.lab.smartpos.selection.PaymentApplication
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ManagersTest {
	private val host = Host()
	/**
	 * The client from get holds no caller of its own, so each manager is given host explicitly.
	 */
	private val client = NetsClient.get()

	/**
	 * result!! relies on Host dispatching during process, and it fails if no callback ran.
	 */
	private fun pay(amount: Long): PaymentResult {
		var result: PaymentResult? = null
		client.paymentManager(host).register { result = it }.process(PaymentData.Builder().amount(amount).vat(0).currency("EUR"))
		return result!!
	}

	@Test
	fun paymentIsAnsweredForItsOwnRequest() {
		val results = mutableListOf<PaymentResult>()
		val manager = client.paymentManager(host).register(host, object : SmartPosConsumer<PaymentResult> {
			override fun accept(t: PaymentResult) {
				results += t
			}
		})
		manager.process(PaymentData.Builder().amount(1500).vat(300).currency("EUR"))
		// The app answers a zero amount with FAILURE, as the status list below shows.
		manager.process(PaymentData.Builder().amount(0).vat(0).currency("EUR"))
		assertEquals("eu.quamera.lab.smartpos.sdk.PAYMENT_ACTION", host.launched[0].action)
		assertEquals("eu.quamera.lab.smartpos.selection", host.launched[0].`package`)
		assertEquals(listOf(1500L, 0L), results.map { it.data.amount })
		assertEquals(listOf(PaymentStatus.SUCCESS, PaymentStatus.FAILURE), results.map { it.status })
		// manager.data holds the last processed request, so the second result matches its own
		// request.
		assertEquals(manager.data!!.uuid, results[1].uuid)
	}

	@Test
	fun refundIsAnsweredForItsOwnRequest() {
		var result: RefundResult? = null
		val data = RefundData.Builder().totalAmount(700).currency("SEK").method(TargetMethod.SWISH).build()
		client.refundManager(host).register { result = it }.process(data)
		assertEquals(data, result!!.data)
		assertEquals(data.uuid, result!!.uuid)
		assertEquals(RefundStatus.SUCCESS, result!!.status)
	}

	@Test
	fun reversalSucceedsOnceForATransactionOfTheDay() {
		val payment = pay(900)
		val results = mutableListOf<ReversalResult>()
		val manager = client.reversalManager(host).register { results += it }
		manager.process(payment)
		// The app has already reversed this payment, so the second reversal fails.
		manager.process(payment)
		assertEquals(listOf(ReversalStatus.SUCCESS, ReversalStatus.FAILURE), results.map { it.status })
		assertEquals(payment, results[0].data)
	}

	@Test
	fun endOfDaySettlesTheOpenTransactionsPerMethod() {
		pay(1000)
		pay(250)
		var result: EndOfDayResult? = null
		val manager = client.endOfDayManager(host).register { result = it }
		val day = ParcelUuid(UUID.randomUUID())
		manager.process(day)
		assertEquals(day.uuid, result!!.uuid)
		// pay sets no method, and both payments land under CARD: count 2, total 1000 + 250 = 1250.
		// A second end of day for the same day finds nothing open and gives an empty map.
		assertEquals(mapOf(TargetMethod.CARD to mapOf("count" to AuxNumber(2), "total" to AuxNumber(1250))), result!!.eodAux)
		manager.process(day)
		assertEquals(emptyMap<Any, Any>(), result!!.eodAux)
	}

	@Test
	fun abortAsksThePaymentApplicationToCancelThatTransaction() {
		val context = RuntimeEnvironment.getApplication()
		// listen lets the app receive the cancellation broadcasts the aborts send, and idling the
		// main looper delivers them. Only the payment and reversal aborts add an entry, in that
		// order.
		host.app.listen(context)
		val payment = pay(100)
		client.paymentManager(host).abort(payment.data, context)
		client.reversalManager(host).abort(payment, context)
		client.endOfDayManager(host).abort(ParcelUuid(payment.uuid), context)
		shadowOf(Looper.getMainLooper()).idle()
		assertEquals(listOf(PaymentApplication.Cancellation("eu.quamera.lab.smartpos.sdk.PAYMENT_CANCELLATION_ACTION", payment.uuid),
				PaymentApplication.Cancellation("eu.quamera.lab.smartpos.sdk.REVERSAL_CANCELLATION_ACTION", payment.uuid)),
			host.app.cancellations)
	}

	@Test
	fun anotherResultCodeGivesTheFallbackForTheLaunchedRequest() {
		// Host replaces the app's code with RESULT_OK, so the refund manager reports the fallback
		// for the data it launched.
		host.resultCode = Activity.RESULT_OK
		var result: RefundResult? = null
		val data = RefundData.Builder().totalAmount(5).currency("EUR").method(TargetMethod.CARD).build()
		client.refundManager(host).register { result = it }.process(data)
		assertEquals(data.uuid, result!!.uuid)
		assertEquals(RefundStatus.NO_RESULT, result!!.status)
		assertEquals(AuxString("no response"), result!!.aux["cause"])
	}

	@Test
	fun processNeedsARegisteredManager() {
		val manager = client.paymentManager(host)
		assertThrows(ManagerNotRegisteredException::class.java) { manager.process(PaymentData.Builder().amount(1).vat(0).currency("EUR")) }
		// IncompleteDataException while unregistered shows the data is built before registration
		// is checked. A builder without vat and currency fails there.
		assertThrows(IncompleteDataException::class.java) { manager.process(PaymentData.Builder().amount(1)) }
		manager.register { }
		assertTrue(manager.process(PaymentData.Builder().amount(1).vat(0).currency("EUR")))
		// newInstance gives a manager without the registration, as does a fresh endOfDayManager.
		assertThrows(ManagerNotRegisteredException::class.java) { manager.newInstance().process(manager.data!!) }
		assertThrows(ManagerNotRegisteredException::class.java) { client.endOfDayManager(host).process(ParcelUuid(UUID.randomUUID())) }
	}
}
