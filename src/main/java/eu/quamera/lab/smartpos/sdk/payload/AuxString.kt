/*
 * Parcelable auxiliary value holding text; toString returns that text as is, unquoted.
 */
package eu.quamera.lab.smartpos.sdk.payload

import kotlinx.parcelize.Parcelize

@Parcelize
data class AuxString(val value: String) : AuxValue() {
    override fun toString(): String {
        return value
    }
}
