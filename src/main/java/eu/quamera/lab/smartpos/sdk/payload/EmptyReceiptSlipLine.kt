/*
 * A parcelable receipt slip line that carries only its number and four flags, all of which default
 * to false.
 */
package eu.quamera.lab.smartpos.sdk.payload

import kotlinx.parcelize.Parcelize

@Parcelize
data class EmptyReceiptSlipLine(
    override val lineNo: Int,
    override val isRecipientLine: Boolean = false,
    override val isSignatureLine: Boolean = false,
    override val isCopyNotice: Boolean = false,
    override val isMerchantHeader: Boolean = false

) : ReceiptSlipLine
