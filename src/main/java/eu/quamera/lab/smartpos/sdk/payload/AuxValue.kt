package eu.quamera.lab.smartpos.sdk.payload

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import eu.quamera.lab.smartpos.sdk.utility.AuxMapKeyDeserializer

/**
 * A value in an aux map: [AuxNumber], [AuxString], [AuxBoolean], [AuxList] or [AuxMap].
 *
 * In JSON it is written as the plain value it holds (42, "x", true, [..], {..}) and read back the
 * same way. A serializer or deserializer registered in a mapper's module (as NetsConverters does)
 * takes precedence over both.
 */
abstract class AuxValue : Parcelable {

    @JsonValue
    fun jsonValue(): Any = when (this) {
        is AuxNumber -> value
        is AuxString -> value
        is AuxBoolean -> value
        is AuxList -> value
        is AuxMap -> value
        else -> toString()
    }

    companion object {
        private val mapper = ObjectMapper()

        @JvmStatic
        @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
        fun fromJson(node: JsonNode): AuxValue = AuxMapKeyDeserializer().deserialize(node.traverse(mapper), null)
    }
}
