package eu.quamera.lab.smartpos.sdk.payload

enum class ReversalStatus {
    SUCCESS,
    FAILURE,
    /**
     * The payment application gave no result.
     */
    MISSING
}
