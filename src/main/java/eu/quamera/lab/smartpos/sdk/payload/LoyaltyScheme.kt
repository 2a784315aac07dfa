/*
 * A parcelable loyalty scheme: a required numeric id and a name that may be null.
 */
package eu.quamera.lab.smartpos.sdk.payload

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LoyaltyScheme(
        val id: Int,
        val name: String?
) : Parcelable
