package eu.quamera.lab.smartpos.sdk.payload

/**
 * Stored by ordinal (NetsConverters), so new constants go at the end.
 */
enum class PaymentStatus {
    SUCCESS,
    FAILURE,
    /**
     * The payment application gave no result.
     */
    NO_RESULT
}
