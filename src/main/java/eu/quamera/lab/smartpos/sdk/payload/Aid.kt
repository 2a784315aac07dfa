package eu.quamera.lab.smartpos.sdk.payload

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * An EMV application identifier (hex digits).
 */
@Parcelize
data class Aid(val value: String) : Parcelable
