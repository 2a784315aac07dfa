package eu.quamera.lab.smartpos.sdk.utility.printer

/**
 * An empty [Line] of the given height.
 */
class Empty(override val lineHeight: Int) : Line() {
    /**
     * These are fixed values; height is the only setting an Empty line takes.
     */
    override val fontSize = 0
    override val wordWrap = 1
    override val styling = 0
    override val font = Printer.Font.SANS_SERIF
}
