/*
 * Tests LegacyClient's intent builders and result extractors against the PaymentApplication each
 * test holds. A request intent goes to app.answer, and the answer's data and code go to the
 * matching extract function. status repeats that path for TransactionStatusRequest queries. The
 * app keeps what it has answered, so later status requests find earlier payments and refunds.
 */
package eu.quamera.lab.smartpos.sdk.client

import android.app.Activity
import android.content.Intent
import android.os.ParcelUuid
import eu.quamera.lab.smartpos.sdk.payload.AuxString
import eu.quamera.lab.smartpos.sdk.payload.PaymentData
import eu.quamera.lab.smartpos.sdk.payload.PaymentResult
import eu.quamera.lab.smartpos.sdk.payload.PaymentStatus
import eu.quamera.lab.smartpos.sdk.payload.RefundData
import eu.quamera.lab.smartpos.sdk.payload.ReversalStatus
import eu.quamera.lab.smartpos.sdk.payload.TargetMethod
import eu.quamera.lab.smartpos.sdk.payload.TransactionPayload
import eu.quamera.lab.smartpos.sdk.payload.TransactionStatusRequest
import eu.quamera.lab.smartpos.sdk.payload.TransactionStatusRequest.TransactionStatusRequestInfo
import eu.quamera.lab.smartpos.sdk.payload.TransactionStatusRequest.TransactionStatusRequestType
import eu.quamera.lab.smartpos.selection.PaymentApplication
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class LegacyClientTest {
	private val app = PaymentApplication()
	private val data = PaymentData.Builder().amount(4200).vat(840).currency("DKK").build()

	/**
	 * The uuid is set only when given, so a null uuid sends a request without one. For BOTH and
	 * DATA, that request gave back the refund answered last.
	 */
	private fun status(uuid: UUID?, type: TransactionStatusRequestType, info: TransactionStatusRequestInfo): TransactionPayload {
		val request = TransactionStatusRequest.Builder().type(type).info(info)
		uuid?.let { request.uuid(it) }
		val answer = app.answer(LegacyClient.statusIntent(request.build()))
		return LegacyClient.extractStatusResult(answer.resultData, answer.resultCode)
	}

	@Test
	fun statusGivesTheTransactionAskedFor() {
		val intent = LegacyClient.paymentIntent(data)
		assertEquals("eu.quamera.lab.smartpos.sdk.PAYMENT_ACTION", intent.action)
		assertEquals("eu.quamera.lab.smartpos.selection", intent.`package`)
		// assertSame shows the extra holds the very PaymentData passed in.
		assertSame(data, intent.getParcelableExtra<PaymentData>("eu.quamera.lab.smartpos.sdk.PAYMENT_DATA_EXTRA"))
		val answer = app.answer(intent)
		val payment = LegacyClient.extractPaymentResult(answer.resultData, answer.resultCode, data)
		val refund = RefundData.Builder().totalAmount(10).currency("DKK").method(TargetMethod.CARD).build()
		app.answer(LegacyClient.refundIntent(refund))

		// By the payment's uuid, PAYMENT with RESULT gives its result and BOTH with DATA gives its
		// request. REFUND with that uuid finds nothing and gives NoPayload.
		assertEquals(payment, status(data.uuid, TransactionStatusRequestType.PAYMENT, TransactionStatusRequestInfo.RESULT))
		assertEquals(data, status(data.uuid, TransactionStatusRequestType.BOTH, TransactionStatusRequestInfo.DATA))
		assertEquals(refund, status(null, TransactionStatusRequestType.BOTH, TransactionStatusRequestInfo.DATA))
		assertTrue(status(data.uuid, TransactionStatusRequestType.REFUND, TransactionStatusRequestInfo.RESULT) is TransactionPayload.NoPayload)
	}

	@Test
	fun onlyResultCodeTwoKeepsTheAnswer() {
		val answer = app.answer(LegacyClient.paymentIntent(data))
		assertEquals(2, answer.resultCode)
		assertEquals(PaymentStatus.SUCCESS, LegacyClient.extractPaymentResult(answer.resultData, 2).status)
		// Any code but 2, here RESULT_OK, gives a fallback built from the request passed last: its
		// uuid and data, NO_RESULT, method CRASH and a "cause" of "no response". The timestamp is
		// not fixed, so the expected value takes it from the result.
		val fallback = LegacyClient.extractPaymentResult(answer.resultData, Activity.RESULT_OK, data)
		assertEquals(PaymentResult(data.uuid, PaymentStatus.NO_RESULT, TargetMethod.CRASH, fallback.epochTimestamp,
			mapOf("cause" to AuxString("no response")), data), fallback)

		val reversal = app.answer(LegacyClient.reversalIntent(fallback))
		assertEquals(ReversalStatus.SUCCESS, LegacyClient.extractReversalResult(reversal.resultData, reversal.resultCode).status)
		// With code 0, the same reversal answer gives the MISSING fallback instead of SUCCESS.
		assertEquals(ReversalStatus.MISSING, LegacyClient.extractReversalResult(reversal.resultData, 0, fallback).status)

		val status = app.answer(LegacyClient.statusIntent(TransactionStatusRequest.Builder().uuid(data.uuid)
			.type(TransactionStatusRequestType.PAYMENT).info(TransactionStatusRequestInfo.RESULT).build()))
		// A status answer read with RESULT_OK gives NoPayload rather than the stored result.
		assertTrue(LegacyClient.extractStatusResult(status.resultData, Activity.RESULT_OK) is TransactionPayload.NoPayload)
	}

	@Test
	fun withoutTheRequestTheFallbackHasAFreshIdSharedWithItsData() {
		// With code 2 but no data, the fallback gets a fresh uuid shared with its placeholder
		// data, whose currency is "N/A". An Intent without extras acts the same.
		val payment = LegacyClient.extractPaymentResult(null, 2)
		assertEquals(payment.uuid, payment.data.uuid)
		assertEquals("N/A", payment.data.currency)
		val refund = LegacyClient.extractRefundResult(Intent(), 2)
		assertEquals(refund.uuid, refund.data.uuid)
		assertNotEquals(payment.uuid, refund.uuid)
		val reversal = LegacyClient.extractReversalResult(null, 2)
		assertEquals(reversal.uuid, reversal.data.uuid)

		val day = ParcelUuid(UUID.randomUUID())
		// Given a day, the end-of-day fallback takes its uuid and maps CRASH to the "no response"
		// cause. Without a day it gets a new uuid.
		val eod = LegacyClient.extractEodResult(null, 2, day)
		assertEquals(day.uuid, eod.uuid)
		assertEquals(mapOf(TargetMethod.CRASH to mapOf("cause" to AuxString("no response"))), eod.eodAux)
		assertNotEquals(day.uuid, LegacyClient.extractEodResult(null, 2).uuid)
	}
}
