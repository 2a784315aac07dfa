package eu.quamera.lab.smartpos.sdk.utility.printer

import kotlin.math.roundToInt

/**
 * A left aligned text [Line].
 */
class Left @JvmOverloads internal constructor(
        val text: String,
        override val fontSize: Int,
        override val wordWrap: Int,
        override val styling: Int,
        font: Printer.Font = Printer.Font.SANS_SERIF,
        lineHeight: Int = fontSize
) : Line() {
    /**
     * At least a quarter higher than the font.
     */
    override val lineHeight = lineHeight.coerceAtLeast(fontSize + (fontSize / 4f).roundToInt())
    /**
     * Falls back to sans serif when the caller gives no font.
     */
    override val font = font
}
