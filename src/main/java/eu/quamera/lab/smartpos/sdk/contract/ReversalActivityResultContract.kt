@file:Suppress("DEPRECATION")

package eu.quamera.lab.smartpos.sdk.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import eu.quamera.lab.smartpos.sdk.client.LegacyClient
import eu.quamera.lab.smartpos.sdk.payload.ResultPayload
import eu.quamera.lab.smartpos.sdk.payload.ReversalResult

/**
 * Starts a reversal in the payment application in [packageName] and reads its answer, in
 * LegacyClient's protocol. The result is never null: without an answer (result code other than 2)
 * it is LegacyClient's fallback for the last input.
 */
class ReversalActivityResultContract(private val packageName: String) : ActivityResultContract<ResultPayload, ReversalResult>() {
    private var input: ResultPayload? = null

    override fun createIntent(context: Context, input: ResultPayload): Intent {
        this.input = input
        return LegacyClient.reversalIntent(input).setPackage(packageName)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ReversalResult =
        LegacyClient.extractReversalResult(intent, resultCode, input)
}
