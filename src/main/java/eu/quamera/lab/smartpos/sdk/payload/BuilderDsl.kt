package eu.quamera.lab.smartpos.sdk.payload

import kotlin.DslMarker

/**
 * Annotation for Builder DSL
 */
@DslMarker
annotation class BuilderDsl
