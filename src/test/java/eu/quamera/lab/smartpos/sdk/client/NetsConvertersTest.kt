/*
 * Checks NetsConverters, which turn payload fields into stored values and back, and the Jackson
 * serializers for AuxValue. Aux maps are stored as a JSON object of strings, with a type letter in
 * front of each value. Enums are stored by ordinal and uuids as text.
 */
package eu.quamera.lab.smartpos.sdk.client

import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import eu.quamera.lab.smartpos.sdk.payload.AuxBoolean
import eu.quamera.lab.smartpos.sdk.payload.AuxList
import eu.quamera.lab.smartpos.sdk.payload.AuxMap
import eu.quamera.lab.smartpos.sdk.payload.AuxNumber
import eu.quamera.lab.smartpos.sdk.payload.AuxString
import eu.quamera.lab.smartpos.sdk.payload.AuxValue
import eu.quamera.lab.smartpos.sdk.payload.PaymentStatus
import eu.quamera.lab.smartpos.sdk.payload.RefundStatus
import eu.quamera.lab.smartpos.sdk.payload.TargetMethod
import eu.quamera.lab.smartpos.sdk.utility.AuxMapKeyDeserializer
import eu.quamera.lab.smartpos.sdk.utility.AuxMapKeySerializer
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NetsConvertersTest {
	private val aux = mapOf("n" to AuxNumber(42), "s" to AuxString("x"), "b" to AuxBoolean(false),
		"l" to AuxList(listOf(AuxNumber(1), AuxString("y"))), "m" to AuxMap(mapOf("k" to AuxNumber(7))))

	@Test
	fun auxIsStoredWithTypePrefixes() {
		val stored = NetsConverters.fromAux(aux)
		// AuxNumber(42) becomes "n42". A list or map becomes its letter plus a JSON text of
		// prefixed values, so nesting is escaped once per level.
		assertEquals("""{"n":"n42","s":"sx","b":"bfalse","l":"l[\"n1\",\"sy\"]","m":"m{\"k\":\"n7\"}"}""", stored)
		assertEquals(aux, NetsConverters.toAux(stored))
		// An unknown letter gives AuxString("null") rather than an error.
		assertEquals(mapOf("a" to AuxString("null")), NetsConverters.toAux("""{"a":"x42"}"""))
	}

	@Test
	fun enumsAreStoredByOrdinalAndUuidsAsText() {
		assertEquals(TargetMethod.values().toList(), TargetMethod.values().map { NetsConverters.toTargetMethod(NetsConverters.fromTargetMethod(it)) })
		// CRASH is stored as ordinal 6, so reordering TargetMethod constants would change what
		// stored numbers mean.
		assertEquals(6, NetsConverters.fromTargetMethod(TargetMethod.CRASH))
		assertNull(NetsConverters.toTargetMethod(null))
		assertEquals(PaymentStatus.NO_RESULT, NetsConverters.toPaymentStatus(NetsConverters.fromPaymentStatus(PaymentStatus.NO_RESULT)))
		assertEquals(RefundStatus.FAILURE, NetsConverters.toRefundStatus(NetsConverters.fromRefundStatus(RefundStatus.FAILURE)))
		val uuid = UUID.randomUUID()
		assertEquals(uuid, NetsConverters.toUUID(NetsConverters.fromUUID(uuid)))
	}

	@Test
	fun auxMapKeySerialisersWriteAndReadPlainJson() {
		// With these serializers, AuxValue is written as plain JSON without letters, and reading
		// it back restores the typed values.
		val mapper = jacksonObjectMapper().registerModule(SimpleModule()
			.addSerializer(AuxValue::class.java, AuxMapKeySerializer())
			.addDeserializer(AuxValue::class.java, AuxMapKeyDeserializer()))
		val json = mapper.writeValueAsString(aux)
		assertEquals("""{"n":42,"s":"x","b":false,"l":[1,"y"],"m":{"k":7}}""", json)
		assertEquals(aux, mapper.readValue<Map<String, AuxValue>>(json))
	}
}
