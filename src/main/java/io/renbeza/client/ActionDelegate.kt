/*
 * Stands in for an Action of a given class that carries up to three untyped arguments. Lifecycle
 * callbacks forward to whatever handler ClientUtil.requestHandler returns for the client options
 * and this delegate, and do nothing when that is null. Success and callback handling throw unless
 * a subclass overrides them, and failures raise an exception. The arg accessors check each
 * argument against a requested type and record mismatches in a bit mask. stringify and toString
 * then render that mask together with the request code saved by onRequest.
 */
package io.renbeza.client

import a.a.b.b.j
import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import io.renbeza.client.meta.HandledThread

/**
 * arg3 defaults to null, so a two-argument delegate behaves exactly like one built with a null
 * third argument.
 */
public open class ActionDelegate(internal val type: Class<out Action<*>>, private val arg1: Any?, private val arg2: Any?, private val arg3: Any? = null) {

    /**
     * Bit mask of the arguments that could not be resolved to the requested type.
     */
    internal var invalid = 0
        private set

    /**
     * Creates a delegate with only a first argument.
     */
    public constructor(type: Class<out Action<*>>, arg1: Any?) : this(type, arg1, null, null)

    /**
     * Stays null until onRequest runs, so any rendering before then shows a null request code.
     */
    private var requestCode: Long? = null

    @CallSuper
    @HandledThread
    public open fun onRequest(request: Request) {
        // This must run before forwarding, so a subclass that overrides onRequest has to call
        // super, as @CallSuper requires, or later renderings lose the code.
        requestCode = request.requestCode
        ClientUtil.requestHandler(request.manager.client.clientOptions, this)?.onRequest(request)
    }

    public open val processingUpdates: Boolean get() = false
    @HandledThread
    public open fun onProcessing(request: Request, message: String) { ClientUtil.requestHandler(request.manager.client.clientOptions, this)?.onProcessing(request, message) }
    @HandledThread
    public open fun onCallback(request: Request, arg: Any?, event: String, @AnyThread callback: Action.Callback<out Any>) { throw UnsupportedOperationException("$this: app must handle callback: $event - $request") }
    @HandledThread
    public open fun onAbort(request: Request, accepted: Boolean, failure: Failure?) { ClientUtil.requestHandler(request.manager.client.clientOptions, this)?.onAbort(request, accepted, failure) }

    @HandledThread
    public open fun onRequestOptions(request: Request, options: RequestOptions) {
        ClientUtil.requestHandler(request.manager.client.clientOptions, this)?.onRequestOptions(request, options)
    }

    /**
     * Use [onFinal] instead.
     */
    @Deprecated("As of 1.4.2, use RequestHandler.onFinal", ReplaceWith("onFinal"))
    @HandledThread
    public open fun onComplete(manager: Manager<*>, code: Long?, request: Request?, result: Any?) {
        ClientUtil.requestHandler(manager.client.clientOptions, this)?.onComplete(manager, code, request, result)
    }

    /**
     * Finally invoked when this action is completed.
     */
    @HandledThread
    public open fun onFinal(manager: Manager<*>, code: Long?, request: Request?, result: Any?) {
        ClientUtil.requestHandler(manager.client.clientOptions, this)?.onFinal(manager, code, request, result)
    }

    @HandledThread
    public open fun onSuccess(request: Request, result: Any?) {
        // There is no default success path, so a subclass must override this to accept results.
        throw UnsupportedOperationException("$this: app must handle success: $request")
    }

    @HandledThread
    public open fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // By default a failure is turned into an exception rather than being forwarded to a
        // handler.
        failure.raiseFailureException(request)
    }

    /**
     * Maps a primitive class to its wrapper class and returns null for any other class. This lets
     * resolve accept boxed values when a primitive type such as Int::class.javaPrimitiveType is
     * requested.
     */
    private fun Class<*>.boxedType(): Class<*>? {
        return when {
            isPrimitive -> when (this) {
                java.lang.Boolean.TYPE -> Boolean::class.javaObjectType
                java.lang.Integer.TYPE -> Int::class.javaObjectType
                java.lang.Float.TYPE -> Float::class.javaObjectType
                java.lang.Long.TYPE -> Long::class.javaObjectType
                java.lang.Short.TYPE -> Short::class.javaObjectType
                java.lang.Byte.TYPE -> Byte::class.javaObjectType
                java.lang.Character.TYPE -> Char::class.javaObjectType
                java.lang.Double.TYPE -> Double::class.javaObjectType
                else -> null
            }
            else -> null
        }
    }

    /**
     * Returns the value cast to the type when it, or its boxed form, matches. A null value returns
     * null and sets the bit only when nullable is false. A mismatch sets the bit and returns null.
     * For example, arg2 = "x" requested as Long returns null and sets invalid to 0b010. Bits are
     * only ORed in and never cleared, so flags build up across calls.
     */
    private fun <T> resolve(bit: Int, value: Any?, type: Class<T>, nullable: Boolean): T? {
        val boxed = type.boxedType()
        when {
            value == null -> when {
                !nullable -> invalid = invalid or bit
                else -> Unit
            }
            type.isInstance(value) || boxed?.isInstance(value) == true -> {
                @Suppress("unchecked_cast")
                return value as T
            }
            else -> invalid = invalid or bit
        }
        return null
    }

    /**
     * Gets the first delegate argument as the given [T] type, or null.
     */
    internal fun <T> arg1(type: Class<T>, nullable: Boolean = true): T? = resolve(0b001, arg1, type, nullable)

    /**
     * Gets the second delegate argument as the given [T] type, or null.
     */
    internal fun <T> arg2(type: Class<T>, nullable: Boolean = true): T? = resolve(0b010, arg2, type, nullable)

    /**
     * Gets the third delegate argument as the given [T] type, or null.
     */
    internal fun <T> arg3(type: Class<T>, nullable: Boolean = true): T? = resolve(0b100, arg3, type, nullable)

    public fun stringify(action: String): String {
        return toStringified(action, null)
    }

    public fun stringify(action: String, value1Name: String): String {
        return toStringified(action, value1Name)
    }

    private fun toStringified(action: String, value1Name: String?): String {
        var name = action

        // The check ignores case, so "Sale" becomes "XamarinSale" while "xamarinSale" is left
        // unchanged.
        if (!name.contains("Xamarin", true)) {
            name = "Xamarin$name"
        }

        // If every argument resolved, the request code is rendered with the arguments, or with the
        // name when one is given.
        // Otherwise the mask is written in binary padded to 3 digits (invalid 5 gives "101"). Only
        // flagged arguments are shown, as "null" or "<value>:qualified class name".
        return when (invalid) {
            0 -> when (value1Name) {
                null -> j.a(this, name, null, arrayOf<Any?>(requestCode, arg1, arg2, arg3))
                else -> j.a(this, name, null, arrayOf<Any?>(requestCode, value1Name))
            }
            else -> (fun(bit: Int, value: Any?): String? = when (invalid) {
                0 -> null
                else -> when (invalid and bit) {
                    0 -> null
                    else -> if (value == null) "null" else "<$value>:${value::class.qualifiedName}"
                }
            }).let { check ->
                j.a(this, name, null, arrayOf<Any?>(requestCode, value1Name, Integer.toBinaryString(invalid).padStart(3, '0'), check(0b001, arg1), check(0b010, arg2), check(0b100, arg3)), true)
            }
        }
    }

    override fun toString(): String {
        // Renders the simple name of the wrapped Action class with no value name.
        return stringify(type.simpleName)
    }

}
