/*
 * Holds the outcome of a payment as an immutable, parcelable record that also converts to and from
 * JSON. Callers fill a Builder in any order and call build(), which hands the builder to the
 * private constructor to check required fields.
 */
package eu.quamera.lab.smartpos.sdk.payload

import android.os.Parcelable
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import eu.quamera.lab.smartpos.sdk.client.IncompleteDataException
import java.util.UUID
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PaymentResult(
    override val uuid: UUID,
    val status: PaymentStatus,
    override val method: TargetMethod,
    val epochTimestamp: Long,
    override val aux: Map<String, AuxValue>,
    val data: PaymentData
): Parcelable, ResultPayload {
    /**
     * Mutable collector whose setters each return the same builder, so calls chain; nothing is
     * validated until build().
     */
    open class Builder: AuxBuilder {
        var uuid: UUID? = null
        var status: PaymentStatus? = null
        var method: TargetMethod? = null
        var epochTimestamp: Long? = null
        override val aux = mutableMapOf<String, AuxValue>()
        var data: PaymentData? = null

        fun uuid(uuid: UUID) = apply { this.uuid = uuid }
        fun status(status: PaymentStatus) = apply { this.status = status }
        fun method(method: TargetMethod) = apply { this.method = method }
        fun epochTimestamp(epochTimestamp: Long) = apply { this.epochTimestamp = epochTimestamp }
        /**
         * Merges rather than replaces, so repeated calls add keys and a repeated key keeps the
         * later value.
         */
        fun aux(aux: Map<String, AuxValue>) = apply { this.aux.putAll(aux) }
        fun data(data: PaymentData) = apply { this.data = data }
        @Throws(IncompleteDataException::class)
        fun build() = PaymentResult(this)
    }

    /**
     * Missing status, method, epochTimestamp or data throws IncompleteDataException, while a
     * missing uuid gets a fresh random one; toMap() copies aux, so later builder edits never reach
     * the result.
     */
    @Throws(IncompleteDataException::class)
    private constructor(b: Builder): this(b.uuid ?: UUID.randomUUID(), b.status ?: throw IncompleteDataException(), b.method ?: throw IncompleteDataException(), b.epochTimestamp ?: throw IncompleteDataException(), b.aux.toMap(), b.data ?: throw IncompleteDataException()) {}

    companion object {
        /**
         * Builds a new Jackson mapper with the Kotlin module on every call.
         */
        fun fromJson(json: String): PaymentResult = jacksonObjectMapper().readValue(json, PaymentResult::class.java)
    }
    override fun toJson(): String = jacksonObjectMapper().writeValueAsString(this)
}
