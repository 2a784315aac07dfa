package eu.quamera.lab.smartpos.sdk.payload

/**
 * A builder holding an aux map. Inside a builder block, `aux.put(key).value(text)` adds an entry.
 */
interface AuxBuilder {
    val aux: MutableMap<String, AuxValue>

    fun MutableMap<String, AuxValue>.put(key: String) = Entry(this, key)

    /**
     * The entry under [key] in [aux], set by [value].
     */
    class Entry(private val aux: MutableMap<String, AuxValue>, private val key: String) {
        fun value(value: String) {
            aux[key] = AuxString(value)
        }
    }
}
