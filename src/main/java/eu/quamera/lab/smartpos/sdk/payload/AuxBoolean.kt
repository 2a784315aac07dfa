package eu.quamera.lab.smartpos.sdk.payload

import kotlinx.parcelize.Parcelize

@Parcelize
data class AuxBoolean(val value: Boolean) : AuxValue() {
    /**
     * Prints only true or false, which is also what NetsConverters reads back.
     */
    override fun toString(): String {
        return value.toString()
    }
}
