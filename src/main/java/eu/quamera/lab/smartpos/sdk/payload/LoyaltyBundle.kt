/*
 * Bundles payment data with a Messenger so both travel together in one parcel.
 */
package eu.quamera.lab.smartpos.sdk.payload

import android.os.Messenger
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LoyaltyBundle(
        val data: PaymentData,
        val messenger: Messenger
) : Parcelable
