package eu.quamera.lab.smartpos.sdk.utility.printer

/**
 *  Line Factory to create Line objects. It has no functionality itself.
 *
 *  Customizes the properties that will be used for all the lines created from
 *  this factory with the line() functions.
 *
 *  @property fontSize Int      Font size for the text to be drawn
 *  @property font Font         Font used for the text
 *  @property wordWrap Int      Behavior specifier for word wrapping.
 *  @property styling Int       Bit flags for the text styling
 *  @property lineHeight Int    Height for the line
 *
 **/

public class RightFactory @JvmOverloads constructor(public var fontSize: Int,
                                                    public var wordWrap: Int,
                                                    public var styling: Int,
                                                    public var font: Printer.Font,
                                                    public var lineHeight: Int = fontSize): LineFactory1 {
    /**
     * Properties are read on each call, so changing them affects only lines made afterwards.
     * lineHeight is passed as set, and Right raises it to its own minimum.
     */
    public override fun line(text: String): Right {
        return Right(text, fontSize, wordWrap, styling, font, lineHeight)
    }
}
