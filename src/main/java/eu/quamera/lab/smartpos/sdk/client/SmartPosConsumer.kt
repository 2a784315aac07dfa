package eu.quamera.lab.smartpos.sdk.client

/**
 * Callback for an operation's result, for callers that do not use Kotlin lambdas.
 */
interface SmartPosConsumer<T> {
    fun accept(t: T)
}
