package eu.quamera.lab.smartpos.sdk.utility.printer

import android.content.Context
import eu.quamera.lab.smartpos.sdk.payload.PaymentResult
import eu.quamera.lab.smartpos.sdk.payload.ReceiptSlip
import eu.quamera.lab.smartpos.sdk.payload.ReceiptSlipPayload
import eu.quamera.lab.smartpos.sdk.payload.RefundResult
import eu.quamera.lab.smartpos.sdk.payload.ReversalResult
import kotlin.jvm.JvmOverloads

/**
 * Wrapper around printer util that can automatically
 * format receipt
 */
@Suppress("WeakerAccess", "unused")
class SlipPrinterUtility @JvmOverloads constructor(private val context: Context,
                                                   private val utility: PrinterUtility = PrinterUtility()) {

    /**
     * Flags are only tested with contains, so passing one twice has the same effect as passing it
     * once.
     */
    enum class SlipFlag {
        /**
         * Print recipient info
         */
        RECIPIENT_INFO,
        /**
         * Require signature if available
         */
        REQUIRE_SIGNATURE_IF_AVAILABLE,
        /**
         * Request a digitised (non-physical) copy
         */
        DIGITAL_COPY_ONLY,
        /**
         * Whether or not merchant details should be printed.
         */
        INCLUDE_MERCHANT_HEADER
    }

    /**
     * Get printer output status
     */
    val status: Printer.Status
        get() = utility.status

    /**
     * Get whether the printer in use is
     * a physical or a non-physical
     * implementation
     *
     * @return true if physical printer
     */
    fun isReal(): Boolean {
        return utility.isReal()
    }

    /**
     * Perform print of customer slip with default
     * formatting
     *
     * @param payload
     *        the original payload
     * @param isDuplicate
     *        whether slip should print in duplicate form
     * @param clearBuffer
     *        whether to clear buffer after printing
     * @param flags
     *        A set of flags that dictates the formatting mode. See [SlipFlag]
     */
    @JvmOverloads
    fun printCustomerReceipt(payload: ReceiptSlipPayload,
                             isDuplicate: Boolean,
                             clearBuffer: Boolean = true,
                             vararg flags: SlipFlag) {
        // With no customer slip nothing is formatted or printed and the call returns silently.
        val slip = payload.customerReceiptSlip ?: return
        prepUtility(payload, slip, isDuplicate, true, flags)
        utility.print(clearBuffer, 250, context)
    }

    /**
     * Perform print of merchant slip with default
     * formatting
     *
     * @param payload
     *        the original payload
     * @param isDuplicate
     *        whether slip should print in duplicate form
     * @param clearBuffer
     *        whether to clear buffer after printing
     * @param flags
     *        A set of flags that dictates the formatting mode. See [SlipFlag]
     */
    @JvmOverloads
    fun printMerchantReceipt(payload: ReceiptSlipPayload,
                             isDuplicate: Boolean,
                             clearBuffer: Boolean = true,
                             vararg flags: SlipFlag) {
        // With no merchant slip nothing is formatted or printed and the call returns silently.
        val slip = payload.merchantReceiptSlip ?: return
        prepUtility(payload, slip, isDuplicate, false, flags)
        utility.print(clearBuffer, 250, context)
    }

    /**
     * Get customer slip as string
     *
     * @param payload
     *        the original payload
     * @param isDuplicate
     *        whether slip should print in duplicate form
     * @param clearBuffer
     *        whether to clear buffer after printing
     * @param flags
     *        A set of flags that dictates the formatting mode. See [SlipFlag]
     * @return
     *        The resulting slip as string
     */
    @JvmOverloads
    fun getCustomerReceipt(payload: ReceiptSlipPayload,
                           isDuplicate: Boolean,
                           clearBuffer: Boolean = true,
                           vararg flags: SlipFlag): String {
        // An empty string is returned both when the payload has no customer slip and when the slip
        // formats to nothing.
        return get(payload, isDuplicate, isCustomer = true,
                clearBuffer = clearBuffer,
                slipSelector = { it.customerReceiptSlip },
                default = "",
                transform = { it.receipt },
                flags = flags)
    }

    /**
     * Get merchant slip as string
     *
     * @param payload
     *        the original payload
     * @param isDuplicate
     *        whether slip should print in duplicate form
     * @param clearBuffer
     *        whether to clear buffer after printing
     * @param flags
     *        A set of flags that dictates the formatting mode. See [SlipFlag]
     * @return
     *        The resulting slip as string
     */
    @JvmOverloads
    fun getMerchantReceipt(payload: ReceiptSlipPayload,
                           isDuplicate: Boolean,
                           clearBuffer: Boolean = true,
                           vararg flags: SlipFlag): String {
        return get(payload, isDuplicate, isCustomer = false,
                clearBuffer = clearBuffer,
                slipSelector = { it.merchantReceiptSlip },
                default = "",
                transform = { it.receipt },
                flags = flags)
    }

    /**
     * Get customer slip as list of strings
     *
     * @param payload
     *        the original payload
     * @param isDuplicate
     *        whether slip should print in duplicate form
     * @param clearBuffer
     *        whether to clear buffer after printing
     * @param flags
     *        A set of flags that dictates the formatting mode. See [SlipFlag]
     * @return
     *        The resulting slip as string list, separated by newline
     */
    @JvmOverloads
    fun getCustomerReceiptAsList(payload: ReceiptSlipPayload,
                                 isDuplicate: Boolean,
                                 clearBuffer: Boolean = true,
                                 vararg flags: SlipFlag): List<String> {
        // An empty list is returned when the payload has no customer slip.
        return get(payload, isDuplicate, isCustomer = true,
                clearBuffer = clearBuffer,
                slipSelector = { it.customerReceiptSlip },
                default = emptyList(),
                transform = { it.receiptAsList },
                flags = flags)
    }

    /**
     * Get merchant slip as list of strings
     *
     * @param payload
     *        the original payload
     * @param isDuplicate
     *        whether slip should print in duplicate form
     * @param clearBuffer
     *        whether to clear buffer after printing
     * @param flags
     *        A set of flags that dictates the formatting mode. See [SlipFlag]
     * @return
     *        The resulting slip as string list, separated by newline
     */
    @JvmOverloads
    fun getMerchantReceiptAsList(payload: ReceiptSlipPayload,
                                 isDuplicate: Boolean,
                                 clearBuffer: Boolean = true,
                                 vararg flags: SlipFlag): List<String> {
        return get(payload, isDuplicate, isCustomer = false,
                clearBuffer = clearBuffer,
                slipSelector = { it.merchantReceiptSlip },
                default = emptyList(),
                transform = { it.receiptAsList },
                flags = flags)
    }

    /**
     * Release the printer service
     */
    fun free() {
        // Releases the printer service using the same context the printing calls use.
        utility.free(context = context)
    }

    /**
     * Shared by the four getters, where T is String or List<String>; inline lets the selector and
     * transform lambdas run without allocating function objects.
     */
    private inline fun <T> get(payload: ReceiptSlipPayload,
                               isDuplicate: Boolean,
                               isCustomer: Boolean,
                               clearBuffer: Boolean,
                               slipSelector: (ReceiptSlipPayload) -> ReceiptSlip?,
                               default: T,
                               transform: (PrinterUtility) -> T,
                               flags: Array<out SlipFlag>): T {
        // A missing slip returns the default without formatting or clearing, so the buffer keeps
        // whatever it held before.
        val slip = slipSelector(payload) ?: return default
        prepUtility(payload, slip, isDuplicate, isCustomer, flags)
        // The buffer must be read before it is cleared below, or the result would hold no slip
        // text.
        val result = transform(utility)
        // With clearBuffer false the formatted slip stays in the shared utility after this call
        // returns.
        if (clearBuffer) {
            utility.clearBuffer()
        }
        return result
    }

    private fun prepUtility(payload: ReceiptSlipPayload,
                            slip: ReceiptSlip,
                            isDuplicate: Boolean,
                            isCustomer: Boolean,
                            flags: Array<out SlipFlag>) {
        // Only payment, reversal and refund payloads write to the buffer; any other payload type
        // adds nothing here.
        when (payload) {
            is PaymentResult, is ReversalResult -> {
                // REQUIRE_SIGNATURE_IF_AVAILABLE is never read for payments and reversals; only
                // RECIPIENT_INFO, DIGITAL_COPY_ONLY and INCLUDE_MERCHANT_HEADER shape these slips.
                paymentReversalSlip(utility, slip,
                        flags.contains(SlipFlag.RECIPIENT_INFO),
                        isCustomer,
                        isDuplicate,
                        TAG,
                        flags.contains(SlipFlag.DIGITAL_COPY_ONLY),
                        flags.contains(SlipFlag.INCLUDE_MERCHANT_HEADER)
                )
            }
            is RefundResult -> {
                // Refunds read REQUIRE_SIGNATURE_IF_AVAILABLE where payments read RECIPIENT_INFO,
                // so RECIPIENT_INFO has no effect on refund slips.
                refundSlip(
                        utility, slip,
                        flags.contains(SlipFlag.REQUIRE_SIGNATURE_IF_AVAILABLE),
                        isCustomer,
                        isDuplicate,
                        TAG,
                        flags.contains(SlipFlag.DIGITAL_COPY_ONLY),
                        flags.contains(SlipFlag.INCLUDE_MERCHANT_HEADER)
                )
            }
        }
    }

    private companion object {
        /**
         * TAG is still passed to both slip builders despite being marked deprecated.
         */
        @Deprecated("")
        private const val TAG = "Nets.SlipPrinterUtil"
    }
}
