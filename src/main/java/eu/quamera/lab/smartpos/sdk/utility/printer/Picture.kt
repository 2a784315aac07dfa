/*
 * Wraps a bitmap as a printable line. Any bitmap wider than 384 minus twice the horizontal padding
 * is scaled down to that width, keeping its aspect ratio. The line height is the bitmap height
 * plus vertical padding above and below.
 */
package eu.quamera.lab.smartpos.sdk.utility.printer

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.annotation.DrawableRes

import eu.quamera.lab.smartpos.sdk.Log

import kotlin.math.roundToInt

@Suppress("unused") // call from app
class Picture (
    picture: Bitmap,
    verticalPadding: Int?,
    horizontalPadding: Int?) : Line() {

    /**
     * Decodes the drawable resource into a bitmap and passes it to the primary constructor.
     */
    constructor(
        resources: Resources,
        @DrawableRes
        id: Int,
        verticalPadding: Int?,
        horizontalPadding: Int?,
    ) : this(
        BitmapFactory.decodeResource(resources, id),
        verticalPadding,
        horizontalPadding,
    )

    override val fontSize: Int = 0
    override val styling: Int = 0
    override val wordWrap: Int = 1
    override val font: Printer.Font = Printer.Font.SANS_SERIF

    @Suppress("MemberVisibilityCanBePrivate")
    val picture: Bitmap

    /**
     * The maximum width of the [picture]; wider pictures are scaled down before printing
     */
    private val maxPictureWidth = 384 - (horizontalPadding ?: 0) * 2

    /**
     * Must stay below maxPictureWidth, since Kotlin runs property initialisers and init blocks in
     * declaration order.
     */
    init {
        var scaledPicture = picture
        if (scaledPicture.width > maxPictureWidth) {
            Log.i(TAG) { "Bitmap{ w=${scaledPicture.width} h=${scaledPicture.height} }" }
            // Keeps the aspect ratio: a 768x200 bitmap with no horizontal padding becomes 384x100.
            val scale = scaledPicture.height.toFloat() / scaledPicture.width
            Log.i(TAG) { "Bitmap scale: $scale" }
            // Passing false scales without bilinear filtering.
            scaledPicture = Bitmap.createScaledBitmap(scaledPicture, maxPictureWidth, (maxPictureWidth * scale).roundToInt(), false)
        }
        this.picture = scaledPicture
    }

    /**
     * Defaults to 10 when no vertical padding is given.
     */
    val padding = verticalPadding ?: 10

    /**
     * Adds padding above and below, so a 100-high picture with default padding gives 120.
     */
    override val lineHeight: Int = this.picture.height + padding * 2
}
