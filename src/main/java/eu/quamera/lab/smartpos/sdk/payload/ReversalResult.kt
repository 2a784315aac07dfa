/*
 * Records the outcome of a reversal, wrapping in data the payload of the result being reversed,
 * and can be parceled or written out as JSON. A Builder collects the fields, and build() hands it
 * to the private constructor, which checks them.
 */
package eu.quamera.lab.smartpos.sdk.payload

import android.os.Parcelable
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import eu.quamera.lab.smartpos.sdk.client.IncompleteDataException
import java.util.UUID
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ReversalResult(
    val uuid: UUID,
    val status: ReversalStatus,
    val epochTimestamp: Long,
    override val aux: Map<String, AuxValue>,
    val data: ResultPayload
) : AuxPayload, Parcelable {

    override fun toJson(): String = jacksonObjectMapper().writeValueAsString(this)


    open class Builder : AuxBuilder {
        var uuid: UUID? = null
        var status: ReversalStatus? = null
        var epochTimestamp: Long? = null
        override val aux = mutableMapOf<String, AuxValue>()
        // Any ResultPayload fits here, so a reversal can carry, for example, a RefundResult.
        var data: ResultPayload? = null

        fun uuid(uuid: UUID) = apply { this.uuid = uuid }

        fun status(status: ReversalStatus) = apply { this.status = status }

        fun epochTimestamp(epochTimestamp: Long) = apply { this.epochTimestamp = epochTimestamp }

        fun aux(aux: Map<String, AuxValue>) = apply { this.aux.putAll(aux) }

        fun data(data: ResultPayload) = apply { this.data = data }

        @Throws(IncompleteDataException::class)
        fun build() = ReversalResult(this)
    }

    /**
     * Unlike RefundResult, a missing uuid throws here instead of getting a random value. aux is
     * copied, so later changes to the builder do not leak into the built result.
     */
    private constructor(builder: Builder) : this(
        uuid = builder.uuid ?: throw IncompleteDataException(),
        status = builder.status ?: throw IncompleteDataException(),
        epochTimestamp = builder.epochTimestamp ?: throw IncompleteDataException(),
        aux = builder.aux.toMap(),
        data = builder.data ?: throw IncompleteDataException()
    )
}
