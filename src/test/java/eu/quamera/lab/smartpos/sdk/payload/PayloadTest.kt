/*
 * Checks the payload classes. Builders and DSL blocks throw IncompleteDataException on incomplete
 * data, DSL blocks fill aux maps, and JSON and Parcel round trips return equal objects. parcelled
 * sends a value through a Parcel and reads it back. aux holds every AuxValue kind, nested, so each
 * round trip covers them all.
 */
package eu.quamera.lab.smartpos.sdk.payload

import android.os.Parcel
import android.os.Parcelable
import eu.quamera.lab.smartpos.sdk.client.IncompleteDataException
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayloadTest {
	private val aux = mapOf("n" to AuxNumber(42), "s" to AuxString("x"), "b" to AuxBoolean(true),
		"l" to AuxList(listOf(AuxNumber(1), AuxString("y"))), "m" to AuxMap(mapOf("k" to AuxList(listOf(AuxBoolean(false))))))
	private val request = PaymentData(UUID.randomUUID(), 1999, 400, "EUR", aux, TargetMethod.SWISH)

	/**
	 * writeParcelable records the class before the fields, so the read needs a class loader that
	 * can find it. Rewinding to 0 is needed before reading, and recycle runs even if the read
	 * throws.
	 */
	private fun <T : Parcelable> parcelled(value: T, type: Class<T>): T {
		val parcel = Parcel.obtain()
		try {
			parcel.writeParcelable(value, 0)
			parcel.setDataPosition(0)
			return parcel.readParcelable(type.classLoader, type)!!
		} finally {
			parcel.recycle()
		}
	}

	@Test
	fun buildersRequireTheirFields() {
		assertThrows(IncompleteDataException::class.java) { PaymentData.Builder().amount(1).vat(0).build() }
		assertThrows(IncompleteDataException::class.java) { RefundDataDsl { totalAmount = 1; currency = "EUR" }.build() }
		assertThrows(IncompleteDataException::class.java) { PaymentResultDsl { status = PaymentStatus.SUCCESS; method = TargetMethod.CARD; epochTimestamp = 1 }.build() }
		assertThrows(IncompleteDataException::class.java) { RefundResultDsl { status = RefundStatus.SUCCESS; method = TargetMethod.CARD; data = RefundDataDsl { totalAmount = 1; currency = "EUR"; method = TargetMethod.CARD }.build() }.build() }
		assertThrows(IncompleteDataException::class.java) { ReversalResultDsl { status = ReversalStatus.SUCCESS; epochTimestamp = 1; data = PaymentResult(request.uuid, PaymentStatus.SUCCESS, TargetMethod.CARD, 1, emptyMap(), request) }.build() }
		assertThrows(IncompleteDataException::class.java) { EndOfDayResultDsl { uuid = request.uuid }.build() }
		assertThrows(IncompleteDataException::class.java) { TransactionStatusRequest.Builder().type(TransactionStatusRequest.TransactionStatusRequestType.BOTH).build() }

		// Each build makes a new uuid, so one DSL block gives two different requests.
		// requestedMethod is null unless set.
		val first = PaymentDataDsl { amount = 1; vat = 0; currency = "EUR" }
		assertNotEquals(first.build().uuid, first.build().uuid)
		assertNull(first.build().requestedMethod)
		val request = TransactionStatusRequest.Builder().type(TransactionStatusRequest.TransactionStatusRequestType.BOTH)
			.info(TransactionStatusRequest.TransactionStatusRequestInfo.DATA).build()
		// A status request may leave uuid unset, and pingCardTransaction defaults to false.
		assertNull(request.uuid)
		assertFalse(request.pingCardTransaction)
	}

	@Test
	fun dslBlocksFillTheAuxMaps() {
		// aux(map) sets the map, then aux.put overwrites key "a", so the later text value wins.
		val payment = PaymentDataDsl { amount = 1; vat = 0; currency = "EUR"; aux(mapOf("a" to AuxNumber(1))); aux.put("a").value("text") }.build()
		assertEquals(mapOf("a" to AuxString("text")), payment.aux)
		val eod = EndOfDayResultDsl {
			epochTimestamp = 5
			// give groups entries by method. value takes text, so "2" stays an AuxString rather
			// than a number.
			eodAux.give(TargetMethod.CARD).key("count").value("2")
			eodAux.give(TargetMethod.CARD).key("total").value("10")
			eodAux.give(TargetMethod.EASY).key("count").value("0")
		}.build()
		assertEquals(mapOf(TargetMethod.CARD to mapOf("count" to AuxString("2"), "total" to AuxString("10")),
			TargetMethod.EASY to mapOf("count" to AuxString("0"))), eod.eodAux)
	}

	@Test
	fun jsonGivesBackAnEqualPayload() {
		assertEquals(request, PaymentData.fromJson(request.toJson()))
		val result = PaymentResult(request.uuid, PaymentStatus.FAILURE, TargetMethod.SWISH, 77, aux, request)
		val json = result.toJson()
		// JSON writes aux values plain, without the stored type letters, and has no stability
		// field. The nested result inside a reversal writes its status by name.
		assertTrue(json, json.contains(""""aux":{"n":42,"s":"x","b":true,"l":[1,"y"],"m":{"k":[false]}}"""))
		assertFalse(json, json.contains("stability"))
		assertEquals(result, PaymentResult.fromJson(json))
		val reversal = ReversalResult(request.uuid, ReversalStatus.SUCCESS, 78, emptyMap(), result)
		assertTrue(reversal.toJson().contains(""""data":{"uuid":"${request.uuid}","status":"FAILURE""""))
	}

	@Test
	fun parcelGivesBackAnEqualPayload() {
		val result = PaymentResult(request.uuid, PaymentStatus.SUCCESS, TargetMethod.SWISH, 77, aux, request)
		val reversal = ReversalResult(request.uuid, ReversalStatus.SUCCESS, 78, aux, result)
		assertEquals(reversal, parcelled(reversal, ReversalResult::class.java))
		val eod = EndOfDayResult(request.uuid, 79, mapOf(TargetMethod.SWISH to aux))
		assertEquals(eod, parcelled(eod, EndOfDayResult::class.java))
		// Read as TransactionPayload, the parcel still gives the NoPayload subtype.
		assertTrue(parcelled(TransactionPayload.NoPayload(), TransactionPayload::class.java) is TransactionPayload.NoPayload)
	}
}
