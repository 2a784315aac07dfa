/*
 * Keeps mutable text settings and turns each given text into a Centered line.
 */
package eu.quamera.lab.smartpos.sdk.utility.printer

/**
 * Creates [Centered] lines sharing the same settings.
 */
class CenteredFactory @JvmOverloads constructor(
        var fontSize: Int,
        var wordWrap: Int,
        var styling: Int,
        var font: Printer.Font,
        var lineHeight: Int = fontSize
) : LineFactory1 {

    /**
     * Centered may raise lineHeight to fontSize plus a quarter.
     */
    override fun line(text: String) = Centered(text, fontSize, wordWrap, styling, font, lineHeight)
}
