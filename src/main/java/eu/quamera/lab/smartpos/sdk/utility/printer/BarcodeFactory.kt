/*
 * Keeps mutable barcode settings and turns each given text into a Barcode line.
 */
package eu.quamera.lab.smartpos.sdk.utility.printer

import com.google.zxing.BarcodeFormat

/**
 * Creates [Barcode] lines sharing the same settings.
 */
class BarcodeFactory @JvmOverloads constructor(
        var format: BarcodeFormat,
        var width: Int,
        var height: Int,
        var padding: Int? = null
) : LineFactory1 {
    /**
     * Settings are read at each call.
     */
    override fun line(text: String) = Barcode(text, format, width, height, padding)
}
