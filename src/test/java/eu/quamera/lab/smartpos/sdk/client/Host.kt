package eu.quamera.lab.smartpos.sdk.client

import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat
import eu.quamera.lab.smartpos.selection.PaymentApplication
import org.robolectric.RuntimeEnvironment

/**
 * The host app's part: its caller registers with this registry, which hands each launched intent to
 * the payment application and dispatches the answer, with [resultCode] in place of the app's when set.
 */
class Host(val app: PaymentApplication = PaymentApplication()) : ActivityResultRegistry(), ActivityResultCaller {
	val launched = mutableListOf<Intent>()
	var resultCode: Int? = null
	private var keys = 0

	override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
		val intent = contract.createIntent(RuntimeEnvironment.getApplication(), input)
		launched += intent
		val answer = app.answer(intent)
		dispatchResult(requestCode, resultCode ?: answer.resultCode, answer.resultData)
	}

	override fun <I, O> registerForActivityResult(contract: ActivityResultContract<I, O>, callback: ActivityResultCallback<O>) =
		registerForActivityResult(contract, this, callback)

	override fun <I, O> registerForActivityResult(contract: ActivityResultContract<I, O>, registry: ActivityResultRegistry,
			callback: ActivityResultCallback<O>): ActivityResultLauncher<I> = registry.register("request ${keys++}", contract, callback)
}
