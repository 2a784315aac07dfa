/*
 * Extension operators append lines into a Page's own lines list, and internal properties read
 * single bit flags out of a Line's wordWrap and styling values.
 */
package eu.quamera.lab.smartpos.sdk.utility.printer

private const val TAG = "Nets.Printer"

operator fun Page.plusAssign(line: Line) {
    lines += line
}

operator fun Page.plusAssign(lines: List<Line>) {
    this.lines += lines
}

operator fun Page.plusAssign(other: Page) {
    this.lines += other.lines
}

/**
 * Unlike a copying plus, these operators add to the receiver through apply and return that same
 * page, so a + b also changes a.
 */
operator fun Page.plus(line: Line) = this.apply {
    lines += line
}

operator fun Page.plus(lines: List<Line>) = this.apply {
    this.lines += lines
}

operator fun Page.plus(other: Page) = this.apply {
    lines += other.lines
}

/**
 * Each wrap property tests one bit of wordWrap; for example, wordWrap 0x6 sets both wrapCutOff and
 * wrapEllipsis.
 */
internal val Line.wrapIgnore get() = (wordWrap and 0x1) != 0

internal val Line.wrapCutOff get() = (wordWrap and 0x2) != 0

internal val Line.wrapEllipsis get() = (wordWrap and 0x4) != 0

internal val LeftRight.wrapSplit get() = (wordWrap and 0x8) != 0

internal val LeftRight.wrapPrioritiseLeft get() = (wordWrap and 0x10) != 0

internal val LeftRight.wrapTopGravity get() = (wordWrap and 0x40) != 0

internal val Line.wrapIndent get() = (wordWrap and 0x80) != 0

/**
 * Styling bits can combine: 0x5 means bold and italic.
 */
internal val Line.isBold get() = (styling and 0x1) != 0

internal val Line.isUnderlined get() = (styling and 0x2) != 0

internal val Line.isStrikeThrough get() = (styling and 0x8) != 0
internal val Line.isItalic get() = (styling and 0x4) != 0
