package eu.quamera.lab.smartpos.sdk.utility.printer

import CTOS.CtPrint

/**
 * Object holding various default values when printing line by line.
 */
@Deprecated(message = "Replaced by Printer.kt")
object PrintConstants {
    const val LINE_HEIGHT = 20
    const val CURRENCY_START = 156
    const val ME_NO_START = 156
    /**
     * X_END over LETTER_WIDTH is 30 character widths.
     */
    const val LETTER_WIDTH = 12
    const val FONT = "monospace"
    const val X_START = 0
    const val X_END = 360

    /**
     * Helper to draw text on a line.
     *
     * @param x The X position to start drawText.
     * @param line The line to draw text at.
     * @param text The text to draw.
     * @param bold A flag to determine whether to print the text bold or not.
     */
    fun CtPrint.printLine(x: Int, line: Int, text: String, bold: Boolean = false) {
        drawText(
            /* StartX = */ x,
            /* StartY = */ line * LINE_HEIGHT,
            /* szStr  = */ text, // text
            /* Size   = */ LINE_HEIGHT,
            /* Weight = */ 1,
            /* Bold   = */ bold,
            /* Direct = */ 0.0f,
            /* Italic = */ false,
            /* Strike = */ false,
            /* Name   = */ FONT
        )
    }
}
