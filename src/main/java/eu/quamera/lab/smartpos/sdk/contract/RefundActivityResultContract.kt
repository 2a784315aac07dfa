@file:Suppress("DEPRECATION")

package eu.quamera.lab.smartpos.sdk.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import eu.quamera.lab.smartpos.sdk.client.LegacyClient
import eu.quamera.lab.smartpos.sdk.payload.RefundData
import eu.quamera.lab.smartpos.sdk.payload.RefundResult

/**
 * Starts a refund in the payment application in [packageName] and reads its answer, in
 * LegacyClient's protocol. The result is never null: without an answer (result code other than 2)
 * it is LegacyClient's fallback for the last input.
 */
class RefundActivityResultContract(private val packageName: String) : ActivityResultContract<RefundData, RefundResult>() {
    private var input: RefundData? = null

    override fun createIntent(context: Context, input: RefundData): Intent {
        this.input = input
        return LegacyClient.refundIntent(input).setPackage(packageName)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): RefundResult =
        LegacyClient.extractRefundResult(intent, resultCode, input)
}
