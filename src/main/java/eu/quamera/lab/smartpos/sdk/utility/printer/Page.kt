/*
 * Holds the ordered, editable list of lines that make up one page.
 */
package eu.quamera.lab.smartpos.sdk.utility.printer

class Page @JvmOverloads constructor(
    val lines: MutableList<Line> = mutableListOf()
)
