package eu.quamera.lab.smartpos.sdk.payload

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A payload carrying aux data that can be written as JSON. "stability" is Parcelable's own getter,
 * not payload data, so it is neither written nor expected.
 */
@JsonIgnoreProperties("stability")
interface AuxPayload {
    val aux: Map<String, AuxValue>

    fun toJson(): String
}
