package eu.quamera.lab.smartpos.sdk.client

import android.content.Intent

/**
 * Intent-based Status manager for apps that start activities themselves: [startFunction] starts an
 * intent for a result under a request key.
 */
class LegacyStatusManager(val startFunction: (intent: Intent, key: Int) -> Unit)
