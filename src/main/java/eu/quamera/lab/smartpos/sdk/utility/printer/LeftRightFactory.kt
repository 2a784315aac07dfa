/*
 * Builds LeftRight lines from editable settings for each side; each call to line copies the
 * current values into a new line.
 */
package eu.quamera.lab.smartpos.sdk.utility.printer

@Suppress("unused") // public API
class LeftRightFactory @JvmOverloads constructor(
    var fontSize: Int,
    var wordWrap: Int,
    var styling: Int,
    var font: Printer.Font,
    var rightFontSize: Int,
    var rightWordWrap: Int,
    var rightStyling: Int,
    var rightFont: Printer.Font,
    var lineHeight: Int = fontSize.coerceAtLeast(rightFontSize),
): LineFactory2 {

    /**
     * Uses the same settings for both sides, with lineHeight defaulting to fontSize.
     */
    @Suppress("unused")
    @JvmOverloads
    constructor(
        fontSize: Int,
        wordWrap: Int,
        styling: Int,
        font: Printer.Font,
        lineHeight: Int = fontSize
    ) : this(fontSize, wordWrap, styling, font, fontSize, wordWrap, styling, font, lineHeight)

    /**
     * Later changes to the properties affect only lines built afterwards.
     */
    override fun line(left: String, right: String): LeftRight = LeftRight(
        left, right, fontSize, wordWrap, styling, font, rightFontSize, rightStyling, rightFont, lineHeight
    )
}
