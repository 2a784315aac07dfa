/*
 * Turns a JSON tree into AuxValue objects: deserialize reads the current value as one JsonNode,
 * then parse maps each node kind to its AuxValue subtype, recursing into arrays and objects. JSON
 * null, and any other unmatched node kind, reaches the else branch and throws
 * IllegalStateException.
 */
package eu.quamera.lab.smartpos.sdk.utility

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import eu.quamera.lab.smartpos.sdk.payload.AuxBoolean
import eu.quamera.lab.smartpos.sdk.payload.AuxList
import eu.quamera.lab.smartpos.sdk.payload.AuxMap
import eu.quamera.lab.smartpos.sdk.payload.AuxNumber
import eu.quamera.lab.smartpos.sdk.payload.AuxString
import eu.quamera.lab.smartpos.sdk.payload.AuxValue
import kotlin.sequences.asSequence

/**
 * Custom deserializer needed to properly deserialize AuxMap values as AuxValue objects
 */
class AuxMapKeyDeserializer: JsonDeserializer<AuxValue>() {

    private fun parse(node: JsonNode): AuxValue {
        return when {
            // Integer and decimal nodes alike are read as a long, so 2.9 becomes AuxNumber(2).
            node.isNumber -> AuxNumber(node.longValue())
            node.isBoolean -> AuxBoolean(node.booleanValue())
            node.isTextual -> AuxString(node.textValue())
            node.isArray -> AuxList(node.elements().asSequence().map { parse(it) }.toList())
            node.isObject -> AuxMap(node.fields().asSequence().associate { it.key to parse(it.value) })
            else -> error("Unknown node type ${node.nodeType.name} in serialized AuxValue")
        }
    }

    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): AuxValue {
        // readTree takes the whole current value, nested parts included; a null parser, codec or
        // tree falls through to error.
        p?.codec?.readTree<JsonNode>(p)?.let {node ->
            return parse(node)
        } ?: error("Null JsonParser in deserialize AuxValue")
    }
}
