package eu.quamera.lab.smartpos.sdk.utility.printer

import kotlin.math.roundToInt

/**
 * A centered text [Line].
 */
class Centered @JvmOverloads internal constructor(
        var text: String,
        override val fontSize: Int,
        override val wordWrap: Int,
        override val styling: Int,
        override val font: Printer.Font = Printer.Font.SANS_SERIF,
        lineHeight: Int = fontSize
) : Line() {
    // The line is at least a quarter higher than the font
    override val lineHeight = lineHeight.coerceAtLeast(fontSize + (fontSize / 4f).roundToInt())
}
