/*
 * Builds Left lines from one shared, editable set of text settings; lineHeight defaults to the
 * initial fontSize.
 */
package eu.quamera.lab.smartpos.sdk.utility.printer

class LeftFactory @JvmOverloads constructor(
    var fontSize: Int,
    var wordWrap: Int,
    var styling: Int,
    var font: Printer.Font,
    var lineHeight: Int = fontSize
) : LineFactory1 {

    override fun line(text: String): Left =
        Left(text, fontSize, wordWrap, styling, font, lineHeight)
}
