package eu.quamera.lab.smartpos.sdk.payload

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A transaction request or result, as a status query returns it.
 */
interface TransactionPayload : Parcelable {

    /**
     * What a status query gives when no transaction was found or no answer came.
     */
    @Parcelize
    class NoPayload : TransactionPayload {
        override fun toString() = "NoPayload"
    }
}
