package eu.quamera.lab.smartpos.sdk.payload

import android.os.Parcelable

/**
 * A line of a receipt slip: its position and what kind of line it is.
 */
interface ReceiptSlipLine : Parcelable {
    val lineNo: Int
    val isRecipientLine: Boolean
    val isSignatureLine: Boolean
    val isCopyNotice: Boolean
    val isMerchantHeader: Boolean
}
