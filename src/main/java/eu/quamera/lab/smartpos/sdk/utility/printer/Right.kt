package eu.quamera.lab.smartpos.sdk.utility.printer

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 *
 * @property fontSize Int    Font size for the text to be drawn
 * @property lineHeight Int  Line height includes margins and paddings for the line. It is at least the font size plus
 * a quarter of the font size.
 * @property wordWrap Int    Behavior specifier for word wrapping.
 * @property styling Int     Bit flags for the text styling
 * @property font Font       Font used for the text
 * @property text String     Representation of the string
 *
 * @see Line
 **/

public class Right @JvmOverloads constructor(public val text: String,
                                             public override val fontSize: Int,
                                             public override val wordWrap: Int,
                                             public override val styling: Int,
                                             public override val font: Printer.Font = Printer.Font.SANS_SERIF,
                                             lineHeight: Int = fontSize): Line(align = null) {
    /**
     * The requested height is raised to at least fontSize plus a quarter of it, rounded. For
     * fontSize 20 the minimum is 25, so the default of fontSize always becomes 25. For fontSize 6,
     * 1.5 rounds to 2, giving 8.
     */
    override val lineHeight: Int = lineHeight.coerceAtLeast(fontSize + (fontSize / 4f).roundToInt())
}
