package eu.quamera.lab.smartpos.sdk.utility.printer

import com.google.zxing.BarcodeFormat
import kotlin.math.abs

/**
 * A [Line] holding a barcode of the given [format].
 *
 * @property content Text encoded in the barcode
 * @property format Format of the barcode
 */
class Barcode internal constructor(
        val content: String,
        val format: BarcodeFormat,
        width: Int,
        height: Int,
        padding: Int?
) : Line() {
    override val styling = 0
    override val font = Printer.Font.SANS_SERIF
    override val fontSize = 0

    /**
     * Width of the barcode, limited to 384.
     */
    val width = abs(width).coerceAtMost(384)
    /**
     * Height of the barcode; -1 makes it as high as it is wide.
     */
    val height = if (height != -1) abs(height) else this.width
    /**
     * Space above and below the barcode, 10 when not given.
     */
    val padding = padding ?: 10
    /**
     * Padding is counted twice, once above and once below. For example, width 500, height -1 and
     * no padding give 384 wide, 384 high and a line height of 404.
     */
    override val lineHeight = this.height + 2 * this.padding
    override val wordWrap = 1
}
