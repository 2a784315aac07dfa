/*
 * Defines the contract for building and printing transaction slips, plus factories that choose an
 * implementation from a payment or reversal result. Each factory checks the result's aux map: a
 * "receipt" key routes by payment method to the card or NAA printer, a "cause" key yields the
 * error printer, and anything else yields null. The chosen printer is then used through its get
 * and print methods. Deprecated overloads ignore their status arguments and forward to the current
 * methods.
 */
package eu.quamera.lab.smartpos.sdk.utility.printer

import CTOS.CtPrint
import android.content.Context
import eu.quamera.lab.smartpos.sdk.payload.PaymentStatus
import eu.quamera.lab.smartpos.sdk.payload.RefundStatus
import eu.quamera.lab.smartpos.sdk.payload.ResultPayload
import eu.quamera.lab.smartpos.sdk.payload.ReversalResult
import eu.quamera.lab.smartpos.sdk.payload.TargetMethod
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Implementations must supply the eight slip methods and free(); lrSpaced and the deprecated
 * overloads already have default bodies.
 */
interface SlipPrinter {
    fun printPaymentSlip()
    fun getPaymentSlip() : String
    fun printReversalSlip()
    fun getReversalSlip() : String
    /**
     * The deprecated RefundStatus overloads below always pass true for this flag.
     */
    fun printMerchantRefundSlip(requireCardholderSignature: Boolean)
    fun getMerchantRefundSlip(requireCardholderSignature: Boolean): String
    fun getCustomerRefundSlip(): String
    fun printCustomerRefundSlip()

    fun free()


    // Pads between left and right so the line fills a 32 character slip width
    fun lrSpaced(left : String, right : String) : String {
        var s = left
        // Example: left "Total" and right "12.50" are 5 characters each, so 22 spaces are added
        // and the line is 32 characters plus the newline. If both parts together exceed 32,
        // coerceAtLeast(0) adds no padding, and the longer line is returned without truncation.
        s += " ".repeat((32 - (s.length + right.length)).coerceAtLeast(0))
        return "$s$right\n"
    }

    companion object {
        @JvmStatic
        fun getInstance(
            payload: ResultPayload,
            context: Context,
            isCopy: Boolean,
            locale: Locale = Locale.GERMANY
        ): SlipPrinter? {
            // "receipt" is tested before "cause", so a payload with both keys takes the receipt
            // route. A receipt with an unlisted method returns null rather than falling back to
            // the error printer.
            return if (payload.aux.containsKey("receipt")) {
                when (payload.method) {
                    // Only the card printer receives isCopy; the NAA and error printers are built
                    // without it.
                    TargetMethod.CARD, TargetMethod.SIMULATION ->
                        CardSlipPrinter(payload, context, isCopy, locale)
                    TargetMethod.SWISH, TargetMethod.NETS_INVOICE, TargetMethod.SANTANDER, TargetMethod.EASY ->
                        NaaSlipPrinter(payload, context, locale)
                    else ->
                        null
                }
            } else if (payload.aux.containsKey("cause")) {
                ErrorSlipPrinter(payload, context, locale)
            } else null
        }
        @JvmStatic
        fun getInstance(
            payload: ResultPayload,
            context: Context,
            isCopy: Boolean,
            locale: Locale = Locale.GERMANY,
            utility: PrinterUtility
        ): SlipPrinter? {
            return if (payload.aux.containsKey("receipt")) {
                when (payload.method) {
                    TargetMethod.CARD, TargetMethod.SIMULATION ->
                        CardSlipPrinter(payload, context, isCopy, locale, utility)
                    TargetMethod.SWISH, TargetMethod.NETS_INVOICE, TargetMethod.SANTANDER, TargetMethod.EASY ->
                        NaaSlipPrinter(payload, context, locale, utility)
                    else ->
                        null
                }
            } else if (payload.aux.containsKey("cause")) {
                ErrorSlipPrinter(payload, context, locale, utility)
            } else null
        }

        /**
         * For reversals, the aux map is read from the result itself, while the payment method
         * comes from its data field.
         */
        @JvmStatic
        fun getInstance(
            payload: ReversalResult,
            context: Context,
            isCopy: Boolean,
            locale: Locale = Locale.GERMANY
        ): SlipPrinter? {
            return if (payload.aux.containsKey("receipt")) {
                // The method comes from payload.data, unlike the ResultPayload overloads, which
                // read payload.method directly.
                when (payload.data.method) {
                    TargetMethod.CARD, TargetMethod.SIMULATION ->
                        CardSlipPrinter(payload, context, isCopy, locale)
                    TargetMethod.SWISH, TargetMethod.NETS_INVOICE, TargetMethod.SANTANDER, TargetMethod.EASY ->
                        NaaSlipPrinter(payload, context, locale)
                    else ->
                        null
                }
            } else if (payload.aux.containsKey("cause")) {
                ErrorSlipPrinter(payload, context, locale)
            } else null
        }
        @JvmStatic
        fun getInstance(
            payload: ReversalResult,
            context: Context,
            isCopy: Boolean,
            locale: Locale = Locale.GERMANY,
            utility: PrinterUtility
        ): SlipPrinter? {
            return if (payload.aux.containsKey("receipt")) {
                when (payload.data.method) {
                    TargetMethod.CARD, TargetMethod.SIMULATION ->
                        CardSlipPrinter(payload, context, isCopy, locale, utility)
                    TargetMethod.SWISH, TargetMethod.NETS_INVOICE, TargetMethod.SANTANDER, TargetMethod.EASY ->
                        NaaSlipPrinter(payload, context, locale, utility)
                    else ->
                        null
                }
            } else if (payload.aux.containsKey("cause")) {
                ErrorSlipPrinter(payload, context, locale, utility)
            } else null
        }

        @Deprecated(
            message = "Use version that doesn't take a printer",
            replaceWith = ReplaceWith("getInstance(payload, locale)"))
        /**
         * The CtPrint argument is never used; routing and construction match the first
         * ResultPayload overload.
         */
        @JvmStatic
        fun getInstance(
            ignored: CtPrint,
            payload: ResultPayload,
            context: Context,
            isCopy: Boolean,
            locale: Locale = Locale.GERMANY
        ): SlipPrinter? {
            return if (payload.aux.containsKey("receipt")) {
                when (payload.method) {
                    TargetMethod.CARD, TargetMethod.SIMULATION ->
                        CardSlipPrinter(payload, context, isCopy, locale)
                    TargetMethod.SWISH, TargetMethod.NETS_INVOICE, TargetMethod.SANTANDER, TargetMethod.EASY ->
                        NaaSlipPrinter(payload, context, locale)
                    else ->
                        null
                }
            } else if (payload.aux.containsKey("cause")) {
                ErrorSlipPrinter(payload, context, locale)
            } else null
        }
    }



    @Suppress("DEPRECATION")
    @Deprecated(
        message = "PaymentStatus no longer needed",
        replaceWith = ReplaceWith("printPaymentSlip()"))
    /**
     * The status is discarded, so the printed slip depends only on the printer's own state.
     */
    fun printPaymentSlip(paymentStatus: PaymentStatus) {
        printPaymentSlip()
    }

    @Deprecated(
        message = "PaymentStatus no longer needed",
        replaceWith = ReplaceWith("getPaymentSlip()"))
    fun getPaymentSlip(paymentStatus: PaymentStatus): String {
        return getPaymentSlip()
    }

    @Deprecated(
        message = "RefundStatus no longer needed",
        replaceWith = ReplaceWith("printMerchantRefundSlip()"))
    /**
     * The RefundStatus is ignored and a cardholder signature is always requested.
     */
    fun printMerchantRefundSlip(refundStatus: RefundStatus) {
        printMerchantRefundSlip(true)
    }

    @Deprecated(
        message = "RefundStatus no longer needed",
        replaceWith = ReplaceWith("getCustomerRefundSlip()"))
    /**
     * Forwards to the parameterless version; refundStatus has no effect on the returned text.
     */
    fun getCustomerRefundSlip(refundStatus: RefundStatus): String {
        return getCustomerRefundSlip()
    }

    @Deprecated(
        message = "RefundStatus no longer needed",
        replaceWith = ReplaceWith("getMerchantRefundSlip()"))
    /**
     * As with printing, the status is dropped and the slip is built with the signature requirement
     * set to true.
     */
    fun getMerchantRefundSlip(refundStatus: RefundStatus): String {
        return getMerchantRefundSlip(true)
    }

    @Suppress("DEPRECATION")
    @Deprecated(
        message = "RefundStatus no longer needed",
        replaceWith = ReplaceWith("printCustomerRefundSlip()"))
    /**
     * Forwards to the parameterless version, discarding refundStatus.
     */
    fun printCustomerRefundSlip(refundStatus: RefundStatus) {
        printCustomerRefundSlip()
    }
}
