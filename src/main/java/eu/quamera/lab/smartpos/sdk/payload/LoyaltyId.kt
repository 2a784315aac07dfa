/*
 * Identifies a loyalty account by a required id string; aid, partialPan and loyaltyScheme may each
 * be null.
 */
package eu.quamera.lab.smartpos.sdk.payload

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LoyaltyId(
        val aid: Aid?,
        val id: String,
        val partialPan: String?,
        val loyaltyScheme: LoyaltyScheme?
) : Parcelable
