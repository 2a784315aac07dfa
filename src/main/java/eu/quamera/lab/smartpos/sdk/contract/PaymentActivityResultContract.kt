@file:Suppress("DEPRECATION")

package eu.quamera.lab.smartpos.sdk.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import eu.quamera.lab.smartpos.sdk.client.LegacyClient
import eu.quamera.lab.smartpos.sdk.payload.PaymentData
import eu.quamera.lab.smartpos.sdk.payload.PaymentResult

/**
 * Starts a payment in the payment application in [packageName] and reads its answer, in
 * LegacyClient's protocol. The result is never null: without an answer (result code other than 2)
 * it is LegacyClient's fallback for the last input.
 */
class PaymentActivityResultContract(private val packageName: String) : ActivityResultContract<PaymentData, PaymentResult>() {
    private var input: PaymentData? = null

    override fun createIntent(context: Context, input: PaymentData): Intent {
        this.input = input
        return LegacyClient.paymentIntent(input).setPackage(packageName)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): PaymentResult =
        LegacyClient.extractPaymentResult(intent, resultCode, input)
}
