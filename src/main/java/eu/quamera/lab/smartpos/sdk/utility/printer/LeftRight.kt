/*
 * Describes one printed line with text on the left and right, each side with its own size, styling
 * and font.
 */
package eu.quamera.lab.smartpos.sdk.utility.printer

import kotlin.math.roundToInt

class LeftRight @JvmOverloads constructor(
    val leftAligned: String,
    val rightAligned: String,
    override val fontSize: Int,
    override val wordWrap: Int,
    override val styling: Int,
    override val font: Printer.Font = Printer.Font.SANS_SERIF,
    val rightFontSize: Int = fontSize,
    val rightStyling: Int = styling,
    val rightFont: Printer.Font = font,
    lineHeight: Int = fontSize,
) : Line() {
    /**
     * Sets a floor of the larger font size plus a quarter of it, rounded: sizes 20 and 24 give at
     * least 30.
     */
    override val lineHeight: Int = fontSize.coerceAtLeast(rightFontSize).let {
        lineHeight.coerceAtLeast(it + (it / 4f).roundToInt())
    }
}
