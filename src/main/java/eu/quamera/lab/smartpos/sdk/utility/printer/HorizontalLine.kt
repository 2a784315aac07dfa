/*
 * A monospace underscore rule whose length, font size and line height depend on thickness.
 */
package eu.quamera.lab.smartpos.sdk.utility.printer

/**
 * A horizontal rule drawn with underscores.
 */
class HorizontalLine(thickness: Thickness) : Line() {
    /**
     * The underscores making up the rule.
     */
    val text = "_".repeat(
            when (thickness) {
                // THICK gives 16 underscores at size 40; otherwise 24 at size 30.
                Thickness.THICK -> 16
                else -> 24
            }
    )
    override val fontSize = when (thickness) {
        Thickness.THICK -> 40
        else -> 30
    }
    override val wordWrap = 1
    override val styling = 1
    override val lineHeight = when (thickness) {
        Thickness.THICK -> 20
        else -> 15
    }
    override val font = Printer.Font.MONOSPACE

    /**
     * Only THICK selects the thicker settings.
     */
    enum class Thickness {
        THIN,
        THICK
    }
}
