package eu.quamera.lab.smartpos.sdk.payload

import kotlinx.parcelize.Parcelize

@Parcelize
data class AuxList(val value: List<AuxValue>) : AuxValue() {
    /**
     * Delegates to the list, so each element prints through its own value's toString.
     */
    override fun toString(): String {
        return value.toString()
    }
}
