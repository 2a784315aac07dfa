/*
 * Converts values for Room columns and back: enums are stored as their ordinal ints, UUIDs as
 * their string form, and maps of AuxValue as JSON text. The map conversion uses one shared Jackson
 * mapper with a custom AuxValue serializer and deserializer registered. Each value is written as a
 * JSON string whose first character tags its type, and it is read back by that tag.
 */
package eu.quamera.lab.smartpos.sdk.client

import androidx.room.TypeConverter
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializerProvider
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
import java.util.UUID

class NetsConverters {

    // Values are stored as strings whose first character tells the AuxValue type
    internal class AuxValueDeserialiser : JsonDeserializer<AuxValue>() {
        /**
         * Reads the whole value as one JSON string. For example, "n42" becomes AuxNumber(42) and
         * "btrue" becomes AuxBoolean(true). An unknown tag gives AuxString("null"), and an empty
         * string makes first() throw.
         */
        override fun deserialize(p: JsonParser, ctxt: DeserializationContext): AuxValue {
            val s: String = p.codec.readValue(p, String::class.java)
            return when (s.first()) {
                'n' -> AuxNumber(s.substring(1).toLong())
                's' -> AuxString(s.substring(1))
                'b' -> AuxBoolean(s.substring(1).toBoolean())
                'm' -> AuxMap((p.codec as ObjectMapper).readValue(s.substring(1)))
                'l' -> AuxList((p.codec as ObjectMapper).readValue(s.substring(1)))
                else -> AuxString("null")
            }
        }
    }

    private class AuxValueSerialiser : JsonSerializer<AuxValue>() {
        /**
         * Writes the tag followed by the value's string form. Map and list payloads are first
         * turned into JSON text by the same mapper, so their contents sit as nested JSON inside
         * the string.
         */
        override fun serialize(value: AuxValue?, gen: JsonGenerator, serializers: SerializerProvider) {
            when (value) {
                is AuxNumber -> gen.writeString("n$value")
                is AuxString -> gen.writeString("s$value")
                is AuxBoolean -> gen.writeString("b$value")
                is AuxMap -> {
                    gen.writeString("m${(gen.codec as ObjectMapper).writeValueAsString(value.value)}")
                }
                is AuxList -> {
                    gen.writeString("l${(gen.codec as ObjectMapper).writeValueAsString(value.value)}")
                }
            }
        }
    }

    companion object {
        /**
         * Built once and shared by fromAux and toAux. Because it is the codec seen by the parser
         * and generator, nested map and list values go through the same AuxValue module.
         */
        private val objectMapper = jacksonObjectMapper().also {
            it.registerModule(SimpleModule().apply {
                addDeserializer(AuxValue::class.java, AuxValueDeserialiser())
                addSerializer(AuxValue::class.java, AuxValueSerialiser())
            })
        }

        /**
         * Stores the enum's position in values(), so reordering or inserting constants changes the
         * meaning of rows already stored.
         */
        @JvmStatic
        @TypeConverter
        fun fromTargetMethod(value: TargetMethod?) = value?.ordinal

        @JvmStatic
        @TypeConverter
        fun toTargetMethod(value: Int?): TargetMethod? = value?.let { TargetMethod.values()[it] }

        @JvmStatic
        @TypeConverter
        fun fromPaymentStatus(value: PaymentStatus) = value.ordinal

        @JvmStatic
        @TypeConverter
        fun toPaymentStatus(value: Int) = PaymentStatus.values()[value]

        @JvmStatic
        @TypeConverter
        fun fromRefundStatus(value: RefundStatus) = value.ordinal

        @JvmStatic
        @TypeConverter
        fun toRefundStatus(value: Int) = RefundStatus.values()[value]

        @JvmStatic
        @TypeConverter
        fun fromUUID(value: UUID?) = value?.toString()

        /**
         * A malformed string makes UUID.fromString throw IllegalArgumentException.
         */
        @JvmStatic
        @TypeConverter
        fun toUUID(value: String?) = value?.let { UUID.fromString(it) }

        /**
         * An empty map is written as "{}".
         */
        @JvmStatic
        @TypeConverter
        fun fromAux(value: Map<String, AuxValue>): String = objectMapper.writeValueAsString(value)

        @JvmStatic
        @TypeConverter
        fun toAux(value: String): Map<String, AuxValue> = objectMapper.readValue(value)
    }

}
