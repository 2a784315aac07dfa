package eu.quamera.lab.smartpos.sdk

/**
 * Current time in milliseconds since the epoch, read anew on every access.
 */
val now: Long
    get() = System.currentTimeMillis()
