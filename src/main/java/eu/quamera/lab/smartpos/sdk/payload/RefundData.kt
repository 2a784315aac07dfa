/*
 * Describes a refund request with amount, currency, target method and aux values, as a parcelable
 * record that serializes to JSON. A Builder gathers fields and build() passes it to the private
 * constructor, which enforces the required ones.
 */
package eu.quamera.lab.smartpos.sdk.payload

import android.os.Parcelable
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import eu.quamera.lab.smartpos.sdk.client.IncompleteDataException
import java.util.UUID
import kotlinx.parcelize.Parcelize

@Parcelize
data class RefundData(
    val uuid: UUID,
    val totalAmount: Long,
    val currency: String,
    val method: TargetMethod,
    override val aux: Map<String, AuxValue>
): Parcelable, TransactionPayload, AuxPayload {

    /**
     * Unset totalAmount, currency or method throws IncompleteDataException; uuid falls back to a
     * random UUID, and aux is copied so the result does not share the builder's map.
     */
    @Throws(IncompleteDataException::class)
    private constructor(b: Builder): this(
        b.uuid ?: UUID.randomUUID(),
        b.totalAmount ?: throw IncompleteDataException(),
        b.currency ?: throw IncompleteDataException(),
        b.method ?: throw IncompleteDataException(),
        b.aux.toMap()
    )

    open class Builder: AuxBuilder {
        var uuid: UUID? = null
        var totalAmount: Long? = null
        var currency: String? = null
        var method: TargetMethod? = null
        override val aux = mutableMapOf<String, AuxValue>()

        fun uuid(uuid: UUID) = apply { this.uuid = uuid }
        fun totalAmount(totalAmount: Long) = apply { this.totalAmount = totalAmount }
        fun currency(currency: String) = apply { this.currency = currency }
        fun method(method: TargetMethod) = apply { this.method = method }
        // Adds to existing entries; a duplicate key keeps the last value.
        fun aux(aux: Map<String, AuxValue>) = apply { this.aux.putAll(aux) }
        @Throws(IncompleteDataException::class)
        fun build() = RefundData(this)
    }

    override fun toJson(): String = jacksonObjectMapper().writeValueAsString(this)
}
