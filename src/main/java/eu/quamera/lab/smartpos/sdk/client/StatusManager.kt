package eu.quamera.lab.smartpos.sdk.client

import androidx.activity.result.ActivityResultCaller

/**
 * Manager for transaction status queries. Status queries run through LegacyClient.statusIntent
 * and extractStatusResult.
 */
class StatusManager(val resultCaller: ActivityResultCaller)
