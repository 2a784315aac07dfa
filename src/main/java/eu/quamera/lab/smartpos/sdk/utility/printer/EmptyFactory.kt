/*
 * Builds Empty lines, each of the currently set lineHeight.
 */
package eu.quamera.lab.smartpos.sdk.utility.printer

class EmptyFactory(var lineHeight: Int) : LineFactory0 {
    override fun line() = Empty(lineHeight)
}
