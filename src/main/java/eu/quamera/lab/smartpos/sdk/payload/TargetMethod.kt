package eu.quamera.lab.smartpos.sdk.payload

/**
 * The method a transaction is carried out with. NetsConverters stores the ordinal, so new
 * constants go at the end.
 */
enum class TargetMethod {
    CARD,
    SIMULATION,
    SWISH,
    NETS_INVOICE,
    SANTANDER,
    EASY,
    /**
     * No method: the payment application gave no result.
     */
    CRASH
}
