package eu.quamera.lab.smartpos.sdk.client

import android.content.Context

/**
 * Manager for the payment application's advanced admin functions.
 */
class AdvancedAdminManager(val ctx: Context)
