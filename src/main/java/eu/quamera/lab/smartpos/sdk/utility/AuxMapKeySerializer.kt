/*
 * Writes an AuxValue tree as JSON: serialize writes scalars directly and hands lists and maps to
 * the two helpers, which recurse into each other. writeAuxMap sends each value back through
 * serialize, so a null map value is written as JSON null. writeAuxList matches its elements inline
 * and drops null ones. A null generator writes nothing.
 */
package eu.quamera.lab.smartpos.sdk.utility

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import eu.quamera.lab.smartpos.sdk.payload.AuxBoolean
import eu.quamera.lab.smartpos.sdk.payload.AuxList
import eu.quamera.lab.smartpos.sdk.payload.AuxMap
import eu.quamera.lab.smartpos.sdk.payload.AuxNumber
import eu.quamera.lab.smartpos.sdk.payload.AuxString
import eu.quamera.lab.smartpos.sdk.payload.AuxValue

/**
 * Custom serializer needed to properly serialize AuxValue objects
 */
class AuxMapKeySerializer : JsonSerializer<AuxValue>() {

    private fun writeAuxList(value: List<AuxValue?>, jGen: JsonGenerator, serializers: SerializerProvider?) {
        jGen.writeStartArray()
        value.forEach {
            // A null element matches no branch and writes nothing, so a list [1, null] comes out
            // as [1].
            when(it) {
                is AuxNumber -> jGen.writeNumber(it.value)
                is AuxBoolean -> jGen.writeBoolean(it.value)
                is AuxString -> jGen.writeString(it.value)
                is AuxList -> writeAuxList(it.value, jGen, serializers)
                is AuxMap -> writeAuxMap(it.value, jGen, serializers)
            }
        }
        jGen.writeEndArray()
    }

    private fun writeAuxMap(value: Map<String, AuxValue?>, jGen: JsonGenerator, serializers: SerializerProvider?) {
        jGen.writeStartObject()
        value.forEach { (k,v) ->
            jGen.writeFieldName(k)
            // Going back through serialize writes a null value as JSON null, so every field name
            // still gets a value.
            serialize(v, jGen, serializers)
        }
        jGen.writeEndObject()
    }

    override fun serialize(value: AuxValue?, gen: JsonGenerator?, serializers: SerializerProvider?) {
        gen?.run {
            value?.let {
                // writeNull runs only when value is null, because the let block yields Unit, never
                // null, for a present value.
                when (it) {
                    is AuxNumber -> writeNumber(it.value)
                    is AuxBoolean -> writeBoolean(it.value)
                    is AuxString -> writeString(it.value)
                    is AuxList -> writeAuxList(it.value, gen, serializers)
                    is AuxMap -> writeAuxMap(it.value, gen, serializers)
                }
            } ?: writeNull()
        }
    }
}
