package eu.quamera.lab.smartpos.sdk.payload

import android.os.Parcelable
import eu.quamera.lab.smartpos.sdk.client.IncompleteDataException
import java.util.UUID
import kotlinx.parcelize.Parcelize

/**
 * Result of an end of day (reconciliation).
 *
 * @property uuid the id the end of day was requested with
 * @property eodAux aux data of each method that took part, e.g. its totals
 */
@Parcelize
data class EndOfDayResult(
    val uuid: UUID,
    val epochTimestamp: Long,
    val eodAux: Map<TargetMethod, Map<String, AuxValue>>
) : Parcelable {

    /**
     * A missing uuid becomes a random one; a missing epochTimestamp throws IncompleteDataException.
     * Inside a builder block, `eodAux.give(method).key(key).value(text)` adds an entry.
     */
    open class Builder {
        var uuid: UUID? = null
        var epochTimestamp: Long? = null
        val eodAux = mutableMapOf<TargetMethod, MutableMap<String, AuxValue>>()

        fun MutableMap<TargetMethod, MutableMap<String, AuxValue>>.give(method: TargetMethod) =
            MethodAux(getOrPut(method) { mutableMapOf() })

        class MethodAux(private val aux: MutableMap<String, AuxValue>) {
            fun key(key: String) = AuxBuilder.Entry(aux, key)
        }

        @Throws(IncompleteDataException::class)
        fun build() = EndOfDayResult(
            uuid ?: UUID.randomUUID(),
            epochTimestamp ?: throw IncompleteDataException(),
            eodAux
        )
    }
}
