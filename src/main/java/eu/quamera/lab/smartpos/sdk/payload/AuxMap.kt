/*
 * Parcelable auxiliary value wrapping a string-keyed map of further values; it prints as that map.
 */
package eu.quamera.lab.smartpos.sdk.payload

import kotlinx.parcelize.Parcelize

@Parcelize
data class AuxMap (val value: Map<String, AuxValue>) : AuxValue() {
    override fun toString(): String {
        return value.toString()
    }
}
