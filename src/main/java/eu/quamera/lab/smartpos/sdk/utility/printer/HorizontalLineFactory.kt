package eu.quamera.lab.smartpos.sdk.utility.printer

/**
 * Creates [HorizontalLine]s of the given [thickness].
 */
class HorizontalLineFactory(
        var thickness: HorizontalLine.Thickness
) : LineFactory0 {
    /**
     * Uses the current thickness, so changing it affects only later lines.
     */
    override fun line() = HorizontalLine(thickness)
}
