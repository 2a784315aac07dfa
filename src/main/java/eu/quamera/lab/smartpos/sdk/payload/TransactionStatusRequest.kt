package eu.quamera.lab.smartpos.sdk.payload

import android.os.Parcelable
import eu.quamera.lab.smartpos.sdk.client.IncompleteDataException
import kotlinx.parcelize.Parcelize
import java.util.UUID

/**
 * TransactionStatusRequest initiated from TransactionStatusRequest.Builder.
 *
 * @property uuid transaction identifier, may be null
 * @property type transaction type identifier for identifying. Can be either:
 *      - PAYMENT
 *      - REFUND
 *      - BOTH
 * @property info in which state the terminal should retrieve: Can be either:
 *      - DATA (Enquire about a transaction and retrieve status)
 *      - RESULT (Enquire about a transaction and retrieve its full receipt)
 * @property pingCardTransaction defaults to false when not set on the Builder
 */
@Parcelize
data class TransactionStatusRequest(
    val uuid: UUID?,
    val type: TransactionStatusRequestType,
    val info: TransactionStatusRequestInfo,
    val pingCardTransaction: Boolean

): Parcelable {

    /**
     * TransactionStatusRequest types
     */
    enum class TransactionStatusRequestType {
        /**
         * payment transaction type.
         */
        PAYMENT,
        /**
         * refund transaction type.
         */
        REFUND,
        /**
         * both payment and refund
         */
        BOTH,
    }

    /**
     * TransactionStatusRequest info
     */
    enum class TransactionStatusRequestInfo {
        /**
         * RequestType Only data.
         */
        DATA,
        /**
         * RequestType data and receipts.
         */
        RESULT,
    }

    /**
     * Builder for requesting a TransactionStatusRequest
     */
    open class Builder {
        /**
         * Every field starts as null so that build() can tell which values were never set.
         */
        var uuid: UUID? = null
        var type: TransactionStatusRequestType? = null
        var info: TransactionStatusRequestInfo? = null
        /**
         * This is nullable so that an unset flag can be told apart from an explicit false before
         * build() defaults it.
         */
        var pingCardTransaction: Boolean? = null

        /**
         * Sets the transaction identifier
         */
        fun uuid(uuid: UUID) = apply { this.uuid = uuid }

        /**
         * Sets the type of transaction to find.
         */
        fun type(type: TransactionStatusRequestType) = apply { this.type = type }

        /**
         * Sets what info to get, status only or with receipts.
         */
        fun info(info: TransactionStatusRequestInfo) = apply { this.info = info }

        /**
         * Sets the pingCardTransaction flag.
         */
        fun pingCardTransaction(pingCardTransaction: Boolean) = apply { this.pingCardTransaction = pingCardTransaction }

        /**
         * Constructs a TransactionStatusRequest with this Builder
         */
        fun build() = TransactionStatusRequest(this)
    }

    /**
     * type and info must be set or IncompleteDataException is thrown. uuid may stay null, and an
     * unset pingCardTransaction becomes false. This constructor is private, so Builder.build() is
     * the only path that applies these rules.
     */
    private constructor(builder: Builder): this(builder.uuid, builder.type ?: throw IncompleteDataException(), builder.info ?: throw IncompleteDataException(), builder.pingCardTransaction ?: false)

}
