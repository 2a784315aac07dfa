/*
 * Keeps one shared client reference in the companion and hands out manager objects for payment,
 * refund, status, end-of-day, reversal, admin and Intent-based legacy flows. Factories in the
 * companion build a client and store it in _instance, and getInstance reads that slot back.
 * Managers come either from lazy properties tied to the stored resultCaller or from functions that
 * take a caller on each call. close and dispose empty the slot, which is why callers are steered
 * to `use` or try-with-resources, and create fails until that has happened.
 */
package eu.quamera.lab.smartpos.sdk.client

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import kotlin.random.Random

/**
 * The primary constructor is private, so instances come only from the companion factories or the
 * nested subclass.
 */
open class NetsClient private constructor(
    open val resultCaller: ActivityResultCaller?
) : AutoCloseable {
    /**
     * Used by get(); resultCaller stays null, so the deprecated lazy manager properties and
     * context throw IllegalStateException on such a client.
     */
    private constructor() : this(null)

    companion object {
        // One process-wide slot: create checks it, getInstance reads it, every get overwrites it
        // and dispose empties it.
        private var _instance: NetsClient? = null

        // Holds every key handed out by registerKey; nothing here removes entries, so a returned
        // key stays reserved for the life of the process.
        private val keys = ArrayList<Int>()

        /**
         * Creates a unique key for an `ActivityResultLauncher`.
         * @return unique `Int`
         * */
        internal fun registerKey() : Int {
            var key: Int
            // nextInt(50000) yields 0 to 49999; if the draw, say 17, is already in keys the loop
            // draws again until it finds an unused value.
            do {
                key = Random.nextInt(50000)
            } while (keys.contains(key))
            // Recording the key before returning is what makes later calls skip it.
            keys.add(key)
            return key
        }

        //region get

        /**
         * Get a NetsClient instance through [create].
         */
        @Deprecated(
            message = "Use `get` inside `use` or `try`-with-resource. This version will" +
                    " be removed in 1.0.29",
            replaceWith = ReplaceWith(expression = "get(context)")
        )
        // The invoke operator lets Kotlin callers write NetsClient(caller), which runs create with
        // the same not-disposed check.
        @Throws(ClientNotDisposedException::class, ClientNotCreatedException::class)
        operator fun invoke(context: ActivityResultCaller) = create(context)

        /**
         * Creates the NetsClient instance with the given ActivityResultCaller.
         *
         * If the client is already created an error will be thrown.
         * @throws ClientNotDisposedException
         */
        @JvmStatic
        @Deprecated(
            message = "Use `get` inside `use` or `try`-with-resource. This version will" +
                    " be removed in 1.0.29",
            replaceWith = ReplaceWith(expression = "get(context)")
        )
        @Throws(ClientNotDisposedException::class, ClientNotCreatedException::class)
        fun create(context: ActivityResultCaller): ActivityResultNetsClient {
            // A second create throws until dispose or close has emptied the slot.
            if (_instance != null) throw ClientNotDisposedException()
            _instance = ActivityResultNetsClient(context)
            // The cast holds because the slot was assigned an ActivityResultNetsClient on the line
            // above.
            return getInstance() as ActivityResultNetsClient
        }

        /**
         * @return get instance of NetsClient or throws error if instance hasn't been created.
         */
        @JvmStatic
        @Deprecated(
            message = "Use `get` inside `use` or `try`-with-resource. This version will" +
                    " be removed in 1.0.29",
            replaceWith = ReplaceWith(expression = "get(context)")
        )
        // Returns whichever client was stored last, which may be a plain NetsClient from get();
        // throws ClientNotCreatedException when the slot is empty, for example after close.
        @Throws(ClientNotCreatedException::class)
        fun getInstance() = _instance ?: throw ClientNotCreatedException()

        @JvmStatic
        @Deprecated(
            message = "Please use NetsClient.get() instead, and use the correct function that is" +
                    " not deprecated. This version will be removed in 1.0.29"
        )
        // Unlike create, this replaces any stored client without checking and builds a new one on
        // every call.
        fun get(resultCaller: ActivityResultCaller): ActivityResultNetsClient {
            val client = ActivityResultNetsClient(resultCaller)
            _instance = client
            return client
        }

        @JvmStatic
        fun get(): NetsClient {
            // Each call makes a fresh caller-less client and overwrites the slot; closing any
            // client later empties the slot, even one that is no longer stored.
            val client = NetsClient()
            _instance = client
            return client
        }

        //endregion
    }

    //region ActivityResult

    @Deprecated(
        message = "We have moved away from storing resultCaller in the instance, and instead we" +
                " use the functions. This version will be removed in 1.0.29"
    )
    /**
     * Binds a non-null caller, so its lazy managers skip the null check; each manager is built on
     * first access and then reused.
     */
    class ActivityResultNetsClient(
        override val resultCaller: ActivityResultCaller
    ) : NetsClient(resultCaller) {
        override val paymentManager: PaymentManager by lazy { PaymentManager(resultCaller) }
        override val refundManager: RefundManager by lazy { RefundManager(resultCaller) }
        override val statusManager: StatusManager by lazy { StatusManager(resultCaller) }
        override val endOfDayManager : EndOfDayManager by lazy { EndOfDayManager(resultCaller) }
        override val reversalManager: ReversalManager by lazy { ReversalManager(resultCaller) }

        @Deprecated(
            message = "Use `resultCaller`",
            replaceWith = ReplaceWith(expression = "resultCaller")
        )
        /**
         * Returns the bound caller directly, so unlike the base getter it cannot throw.
         */
        override val context get() = resultCaller

        /**
         * Same body as the base dispose: it empties the shared slot no matter which instance is
         * stored there.
         */
        override fun dispose() {
            _instance = null
        }

        override fun close() {
            dispose()
        }
    }

    //endregion

    //region managers

    @Deprecated(
        message = "This is not null-safe, use function paymentManager(resultCaller) instead. This" +
                "version will be removed in 1.0.29",
        replaceWith = ReplaceWith(expression = "paymentManager(this)")
    )
    /**
     * On a client from get() the first access throws IllegalStateException because resultCaller is
     * null.
     */
    open val paymentManager: PaymentManager by lazy { resultCaller?.let { PaymentManager(it) } ?: throw IllegalStateException() }
    @Deprecated(
        message = "This is not null-safe, use function refundManager(resultCaller) instead. This" +
                "version will be removed in 1.0.29",
        replaceWith = ReplaceWith(expression = "refundManager(this)")
    )
    open val refundManager: RefundManager by lazy { resultCaller?.let { RefundManager(it) } ?: throw IllegalStateException() }
    @Deprecated(
        message = "This is not null-safe, use function statusManager(resultCaller) instead. This" +
                "version will be removed in 1.0.29",
        replaceWith = ReplaceWith(expression = "statusManager(this)")
    )
    open val statusManager: StatusManager by lazy { resultCaller?.let { StatusManager(it) } ?: throw IllegalStateException() }
    @Deprecated(
        message = "This is not null-safe, use function endOfDayManager(resultCaller) instead. This" +
                "version will be removed in 1.0.29",
        replaceWith = ReplaceWith(expression = "endOfDayManager(this)")
    )
    open val endOfDayManager : EndOfDayManager by lazy { resultCaller?.let { EndOfDayManager(it) } ?: throw IllegalStateException() }
    @Deprecated(
        message = "This is not null-safe, use function reversalManager(resultCaller) instead. This" +
                "version will be removed in 1.0.29",
        replaceWith = ReplaceWith(expression = "reversalManager(this)")
    )
    open val reversalManager: ReversalManager by lazy { resultCaller?.let { ReversalManager(it) } ?: throw IllegalStateException() }

    //region Manager functions

    fun paymentManager(resultCaller: ActivityResultCaller) = PaymentManager(resultCaller)
    /**
     * Like paymentManager, these functions build a new manager from the given caller on each call
     * and ignore the stored resultCaller, so they work on a client from get().
     */
    fun refundManager(resultCaller: ActivityResultCaller) = RefundManager(resultCaller)
    fun statusManager(resultCaller: ActivityResultCaller) = StatusManager(resultCaller)
    fun endOfDayManager(resultCaller: ActivityResultCaller) = EndOfDayManager(resultCaller)
    fun reversalManager(resultCaller: ActivityResultCaller) = ReversalManager(resultCaller)

    //endregion

    fun adminManager(ctx : Context) = AdminManager(ctx)
    /**
     * Admin managers take a Context rather than an ActivityResultCaller; each call returns a new
     * object.
     */
    fun advancedAdminManager(ctx : Context) = AdvancedAdminManager(ctx)

    /**
     * Legacy managers get a callback that receives an Intent and an Int key, so the caller decides
     * how the Intent is started.
     */
    fun legacyPaymentManager(startFunction: (intent: Intent, key: Int) -> Unit) = LegacyPaymentManager(startFunction)
    /**
     * The wrapper overload passes a bound reference to its startFunction, so both overloads build
     * the same manager; the pairs below follow this pattern.
     */
    fun legacyPaymentManager(startFunction: StartFunctionWrapper) = LegacyPaymentManager(startFunction::startFunction)

    fun legacyRefundManager(startFunction: (intent: Intent, key: Int) -> Unit) = LegacyRefundManager(startFunction)
    fun legacyRefundManager(startFunction: StartFunctionWrapper) = LegacyRefundManager(startFunction::startFunction)

    fun legacyReversalManager (startFunction: (intent: Intent, key: Int) -> Unit) = LegacyReversalManager(startFunction)
    fun legacyReversalManager (startFunction: StartFunctionWrapper) = LegacyReversalManager(startFunction::startFunction)

    fun legacyEndOfDayManager (startFunction: (intent: Intent, key: Int) -> Unit) = LegacyEndOfDayManager(startFunction)
    fun legacyEndOfDayManager (startFunction: StartFunctionWrapper) = LegacyEndOfDayManager(startFunction::startFunction)

    fun legacyStatusManager(startFunction: (intent: Intent, key: Int) -> Unit) = LegacyStatusManager(startFunction)
    fun legacyStatusManager(startFunction: StartFunctionWrapper) = LegacyStatusManager(startFunction::startFunction)

    //endregion

    @Deprecated(
        message = "Use `resultCaller`. This version will be removed in 1.0.29",
        replaceWith = ReplaceWith(expression = "resultCaller")
    )
    /**
     * Throws IllegalStateException when the client was made without a caller.
     */
    open val context: ActivityResultCaller get() = resultCaller ?: throw IllegalStateException()

    /**
     * Empties the shared slot whichever instance it is called on, so a later create can succeed.
     */
    open fun dispose() {
        _instance = null
    }

    /**
     * Implementing close through dispose is what makes `use` and try-with-resources clear the
     * slot.
     */
    override fun close() {
        dispose()
    }
}
