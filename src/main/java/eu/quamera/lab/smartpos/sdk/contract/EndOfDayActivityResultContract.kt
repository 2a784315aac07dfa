@file:Suppress("DEPRECATION")

package eu.quamera.lab.smartpos.sdk.contract

import android.content.Context
import android.content.Intent
import android.os.ParcelUuid
import androidx.activity.result.contract.ActivityResultContract
import eu.quamera.lab.smartpos.sdk.client.LegacyClient
import eu.quamera.lab.smartpos.sdk.payload.EndOfDayResult

/**
 * Starts an end of day in the payment application in [packageName] and reads its answer, in
 * LegacyClient's protocol. The result is never null: without an answer (result code other than 2)
 * it is LegacyClient's fallback for the last input.
 */
class EndOfDayActivityResultContract(private val packageName: String) : ActivityResultContract<ParcelUuid, EndOfDayResult>() {
    private var input: ParcelUuid? = null

    override fun createIntent(context: Context, input: ParcelUuid): Intent {
        this.input = input
        return LegacyClient.eodIntent(input).setPackage(packageName)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): EndOfDayResult =
        LegacyClient.extractEodResult(intent, resultCode, input)
}
