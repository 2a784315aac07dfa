package eu.quamera.lab.smartpos.sdk.client

import android.content.Context

/**
 * Manager for the payment application's admin functions.
 */
class AdminManager(val ctx: Context)
