package eu.quamera.lab.smartpos.sdk.payload

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import eu.quamera.lab.smartpos.sdk.client.IncompleteDataException
import java.util.UUID
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

/**
 * Request for performing a payment
 *
 * @property uuid Reference identifying a [Request]-[Response] pair
 * @property amount Amount of money to be paid, expressed in minor currency items (eg. cents for euros)
 * @property vat The total VAT charged in this payment
 * @property currency The ISO-4217-compliant currency for the transaction
 * @property requestedMethod The requested target method. If null, use default routing
 * @property aux Auxiliary data, as specified by the SPI interface.
 */
@Parcelize
data class PaymentData(
        val uuid: UUID,
        val amount: Long,
        val vat: Long,
        val currency: String,
        override val aux: Map<String, AuxValue>,
        val requestedMethod: TargetMethod? = null
) : Parcelable, TransactionPayload, AuxPayload {

    /**
     * Creates the object from a [Builder]; a missing uuid is replaced by a random one.
     */
    @Throws(IncompleteDataException::class)
    private constructor(builder: Builder) : this(
        builder.uuid ?: UUID.randomUUID(),
        builder.amount ?: throw IncompleteDataException(),
        builder.vat ?: throw IncompleteDataException(),
        builder.currency ?: throw IncompleteDataException(),
        builder.aux.toMap(),
        builder.requestedMethod
    )

    /**
     * Builder object for [PaymentData]
     */
    @BuilderDsl
    open class Builder : AuxBuilder {
        // Left null, build() substitutes a random UUID.
        var uuid: UUID? = null
        // Required, like vat and currency: build() throws IncompleteDataException while any of the
        // three is still null.
        var amount: Long? = null
        var vat: Long? = null
        var currency: String? = null
        // Each aux() call merges into this map, so a repeated key keeps the value from the latest
        // call.
        override val aux = mutableMapOf<String, AuxValue>()
        // Null keeps default routing.
        var requestedMethod: TargetMethod? = null

        /**
         * Sets the [PaymentData.uuid] property
         */
        fun uuid(uuid: UUID) = apply { this.uuid = uuid }

        /**
         * Sets the [PaymentData.amount] property
         */
        fun amount(amount: Long) = apply { this.amount = amount }

        /**
         * Sets the [PaymentData.vat] property
         */
        fun vat(vat: Long) = apply { this.vat = vat }

        /**
         * Sets the [PaymentData.currency] property.
         *
         * @param currency Should be an ISO 4217-compliant currency code
         */
        fun currency(currency: String) = apply { this.currency = currency }

        /**
         * Adds all given entries to the [PaymentData.aux] map.
         */
        fun aux(aux: Map<String, AuxValue>) = apply { this.aux.putAll(aux) }

        /**
         * Sets the [PaymentData.requestedMethod] property
         */
        fun requestedMethod(requestedMethod: TargetMethod) = apply { this.requestedMethod = requestedMethod }

        /**
         * Builds the defined [PaymentData] object
         *
         * @throws IncompleteDataException If the required fields are not set:
         * [amount], [vat] & [currency]
         */
        @Throws(IncompleteDataException::class)
        fun build(): PaymentData = PaymentData(this)
    }

    /**
     * Creates a new Kotlin-aware Jackson mapper on every call.
     */
    override fun toJson(): String = jacksonObjectMapper().writeValueAsString(this)

    /**
     * fromJson reads straight into the primary constructor without going through Builder, so a
     * missing uuid is not replaced with a random one and IncompleteDataException is not thrown.
     */
    companion object {
        /**
         * Deserializes an incoming JSON string into a [PaymentData] object.
         */
        fun fromJson(json: String): PaymentData = jacksonObjectMapper().readValue(json, PaymentData::class.java)
    }
}
