package eu.quamera.lab.smartpos.sdk.payload

/**
 * Contains the necessary information for currency exponent handling
 */
data class CurrencyInformation(
        /**
         * Currency symbol
         */
        val symbol: String,

        /**
         * Number of decimals in currency
         */
        val scale: Long,

        /**
         * Multiplier for integer storage of currency
         */
        val multiplier: Long
)
