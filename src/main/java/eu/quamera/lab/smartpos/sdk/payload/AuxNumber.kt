/*
 * Parcelable auxiliary value holding one Long; it prints as plain decimal digits.
 */
package eu.quamera.lab.smartpos.sdk.payload

import kotlinx.parcelize.Parcelize

@Parcelize
data class AuxNumber (val value: Long) : AuxValue() {
    override fun toString(): String {
        return value.toString()
    }
}
