/*
 * Holds the outcome of a refund as an immutable record that can be parceled or written out as
 * JSON. Callers set Builder fields in any order and call build(), which passes the builder to the
 * private constructor. That constructor checks the required fields and copies the aux entries into
 * a read-only map.
 */
package eu.quamera.lab.smartpos.sdk.payload

import android.os.Parcelable
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import eu.quamera.lab.smartpos.sdk.client.IncompleteDataException
import java.util.UUID
import kotlinx.parcelize.Parcelize

@Parcelize
data class RefundResult(
    override val uuid: UUID,
    val status: RefundStatus,

    override val method: TargetMethod,
    val epochTimestamp: Long,
    override val aux: Map<String, AuxValue>,

    val data: RefundData
) : Parcelable, ResultPayload {
    /**
     * Serializes every property of this record through a new Jackson mapper created on each call.
     */
    override fun toJson(): String = jacksonObjectMapper().writeValueAsString(this)

    open class Builder : AuxBuilder {
        var uuid: UUID? = null
        var status: RefundStatus? = null

        var method: TargetMethod? = null
        var epochTimestamp: Long? = null
        // This map is shared by all aux calls and copied by build, so edits made after build do
        // not reach the built result.
        override val aux = mutableMapOf<String, AuxValue>()

        var data: RefundData? = null

        fun uuid(uuid: UUID) = apply { this.uuid = uuid }

        fun status(status: RefundStatus) = apply { this.status = status }

        fun method(method: TargetMethod) = apply { this.method = method }

        fun epochTimestamp(epochTimestamp: Long) = apply { this.epochTimestamp = epochTimestamp }

        // Merges into the existing entries instead of replacing them, so aux(a=1) followed by
        // aux(a=2) keeps a=2.
        fun aux(aux: Map<String, AuxValue>) = apply { this.aux.putAll(aux) }

        fun data(data: RefundData) = apply { this.data = data }

        @Throws(IncompleteDataException::class)
        fun build() = RefundResult(this)
    }


    // A missing uuid gets a random one; every other required field must be set.
    private constructor(builder: Builder) : this(
        uuid = builder.uuid ?: UUID.randomUUID(),
        status = builder.status ?: throw IncompleteDataException(),
        method = builder.method ?: throw IncompleteDataException(),
        epochTimestamp = builder.epochTimestamp ?: throw IncompleteDataException(),
        aux = builder.aux.toMap(),
        data = builder.data ?: throw IncompleteDataException()
    )
}
