package eu.quamera.lab.smartpos.sdk.client

import android.content.Intent

/**
 * Starts an activity for a result, e.g. with the app's startActivityForResult(intent, key).
 */
interface StartFunctionWrapper {
    fun startFunction(intent: Intent, key: Int)
}
