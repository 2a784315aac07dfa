/*
 * Gives each subclass instance a NetsLog whose tag is worked out once, in init, from the
 * instance's runtime class. A nested class is replaced by its enclosing class when that enclosing
 * class has a public static field named after the nested class and typed as it. The resulting name
 * is then shortened to fit 23 characters. NetsLog uses the same lazy pattern as the Log object:
 * the message lambda runs only when the tag is loggable at that level, and otherwise the call
 * returns 0.
 */
package eu.quamera.lab.smartpos.sdk

import android.util.Log
import java.lang.reflect.Modifier

@Deprecated("Use Android Logging instead, this uses reflection almost no benefit")
abstract class Logging {

    /**
     * Logger name for the class: companion classes are unwrapped to their enclosing class, and names
     * longer than 23 characters get their lowercase package parts shortened to the first letter.
     */
    private fun <T> getName(clazz: Class<T>): String {
        val cls = if (clazz.enclosingClass != null) {
            try {
                val field = clazz.enclosingClass!!.getField(clazz.simpleName)
                if (Modifier.isStatic(field.modifiers) && field.type == clazz) {
                    clazz.enclosingClass!!
                } else clazz
            } catch (e: Exception) {
                clazz
            }
        } else {
            clazz
        }
        var name = cls.name
        if (name.length > 23) {
            name = name.split(".").mapNotNull {
                when {
                    it.isEmpty() -> null
                    it[0].isLowerCase() -> {
                        it.first().toString()
                    }
                    else -> it
                }
            }.joinToString(".")
        }
        return name
    }

    /**
     * Unwraps companion classes to name the logger after the enclosing class instead.
     */
    private fun <T> unwrapCompanionClass(clazz: Class<T>): Class<*> {
        return if (clazz.enclosingClass != null) {
            try {
                val field = clazz.enclosingClass!!.getField(clazz.simpleName)
                if (Modifier.isStatic(field.modifiers) && field.type == clazz) {
                    clazz.enclosingClass!!
                } else clazz
            } catch (e: Exception) {
                clazz
            }
        } else {
            clazz
        }
    }

    /**
     * Set once in init and never reassigned, so every logging call of an instance uses the same
     * tag.
     */
    val logger: NetsLog

    init {
        // javaClass is the runtime class, so each subclass is named after itself rather than after
        // Logging.
        var c: Class<*> = javaClass
        c = if(c.enclosingClass != null) {
            try {
                // getField sees only public fields and throws when none matches; the catch then
                // keeps the nested class unchanged.
                val f = c.enclosingClass!!.getField(c.simpleName)
                if (Modifier.isStatic(f.modifiers) && f.type == c) {
                    c.enclosingClass!!
                }
                else c
            } catch (e: Exception) {
                c
            }
        }
        else {
            c
        }
        var name = c.name
        // Names over 23 characters lose their lowercase segments down to one letter. For example
        // "eu.quamera.lab.smartpos.sdk.Foo" becomes "e.q.l.s.s.Foo". Empty segments are dropped.
        if (name.length > 23) {
            name = name.split(".").mapNotNull {
                when {
                    it.isEmpty() -> null
                    it[0].isLowerCase() -> {
                        it.first().toString()
                    }
                    else -> it
                }
            }.joinToString(".")
        }
        // Keeps the last 23 characters so the class name wins over the package letters:
        // "e.q.l.s.s.PaymentTransactionHandler" (35 characters) becomes "ymentTransactionHandler".
        name = name.takeLast(23)
        this.logger = NetsLog(name)
    }

    /**
     * Holds the tag computed in init; each method returns whatever the matching android.util.Log
     * call returns when the message is logged.
     */
    class NetsLog(private val LOG_TAG: String) {

        fun d(msg: () -> String): Int {
            return if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, msg())
            } else {
                0
            }
        }


        fun i(msg: () -> String): Int {
            return if (Log.isLoggable(LOG_TAG, Log.INFO)) {
                Log.i(LOG_TAG, msg())
            } else {
                0
            }
        }


        fun w(msg: () -> String): Int {
            return if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                Log.w(LOG_TAG, msg())
            } else {
                0
            }
        }

        fun e(msg: () -> String): Int {
            return if (Log.isLoggable(LOG_TAG, Log.ERROR)) {
                Log.e(LOG_TAG, msg())
            } else {
                0
            }
        }
    }
}
