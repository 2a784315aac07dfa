package eu.quamera.lab.smartpos.sdk.payload

/**
 * Stored by ordinal (NetsConverters), so new constants go at the end.
 */
enum class RefundStatus {
    SUCCESS,
    FAILURE,
    /**
     * The payment application gave no result.
     */
    NO_RESULT
}
