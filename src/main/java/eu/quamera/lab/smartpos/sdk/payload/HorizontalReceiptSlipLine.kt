/*
 * A parcelable receipt slip line with the same fields and defaults as EmptyReceiptSlipLine; only
 * its type tells them apart.
 */
package eu.quamera.lab.smartpos.sdk.payload

import kotlinx.parcelize.Parcelize

@Parcelize
data class HorizontalReceiptSlipLine(
    override val lineNo: Int,
    override val isRecipientLine: Boolean = false,
    override val isSignatureLine: Boolean = false,
    override val isCopyNotice: Boolean = false,
    override val isMerchantHeader: Boolean = false

) : ReceiptSlipLine
