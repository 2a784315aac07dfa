package eu.quamera.lab.smartpos.sdk.utility.printer

import android.content.Context
import eu.quamera.lab.smartpos.R
import eu.quamera.lab.smartpos.sdk.payload.AuxPayload
import java.util.Locale

/**
 * [SlipPrinter] used for printing a customer slip on [Printer]   when the error cause [String]
 * should be included.
 */
internal class ErrorSlipPrinter
/**
 * A [SlipPrinter] used for printing a customer slip on [Printer]  . The main difference is the
 * error cause [String] replaces the receipt.
 *
 * @param payload The AUX received from the server, injected after the card has been read.
 * @param context Application [Context], used for inflating and obtaining [String]s
 * @param locale Locale to decide [String]s
 * @param utility [PrinterUtility] the slip is built on and printed with
 * @throws MissingReceiptException when the payload holds no cause
 */
@Deprecated("Please only initialise using SlipPrinter.getInstance", ReplaceWith("SlipPrinter.getInstance(payload, locale"))
constructor(
        payload: AuxPayload,
        private val context: Context,
        private val locale: Locale = Locale.GERMANY,
        private val utility: PrinterUtility = PrinterUtility()
) : SlipPrinter {
    private val font = Printer.Font.MONOSPACE
    private val size = 20
    // The cause is read when the printer is built, so a payload without one fails construction
    // instead of printing.
    private val cause = payload.aux["cause"]?.toString() ?: throw MissingReceiptException()

    /**
     * @see SlipPrinter.printPaymentSlip
     */
    override fun printPaymentSlip() {
        printErrorSlip()
    }

    /**
     * @see SlipPrinter.printReversalSlip
     */
    override fun printReversalSlip() = printErrorSlip()

    /**
     * @see SlipPrinter.printCustomerRefundSlip
     */
    override fun printCustomerRefundSlip() = printErrorSlip()

    /**
     * @see SlipPrinter.printMerchantRefundSlip
     */
    override fun printMerchantRefundSlip(
            requireCardholderSignature: Boolean
    ) = printErrorSlip()

    /**
     * @see SlipPrinter.getPaymentSlip
     */
    override fun getPaymentSlip() = getErrorSlip()

    /**
     * @see SlipPrinter.getReversalSlip
     */
    override fun getReversalSlip() = getErrorSlip()

    /**
     * @see SlipPrinter.getCustomerRefundSlip
     */
    override fun getCustomerRefundSlip() = getErrorSlip()

    /**
     * @see SlipPrinter.getMerchantRefundSlip
     */
    override fun getMerchantRefundSlip(
            requireCardholderSignature: Boolean
    ) = getErrorSlip()

    /**
     * Frees the [PrinterUtility] used by this [SlipPrinter]
     */
    override fun free() {
        utility.free()
    }

    // Every slip type shares this one layout. Each call adds a new page to the same utility, so
    // the buffer grows until it is cleared.
    private fun errorSlip(): PrinterUtility {
        val page = Page()
        // wordWrap and styling 0 with font size 20 are used for every centered row.
        val centered = CenteredFactory(size, 0, 0, font)

        /** Starts with a row of stars **/
        page += centered(STARS)

        /** "Terminal Error" centered  **/
        page += centered(context.getString(R.string.nets_sdk_printer_terminal_error))

        /** Row of stars again  **/
        page += centered(STARS)

        /** Empty line  **/
        page += Empty(2 * size)

        /** Explanation text  **/
        page += centered(context.getString(R.string.nets_sdk_printer_terminal_error_expl))

        /** Horizontal line  **/
        page += HorizontalLine(HorizontalLine.Thickness.THIN)

        /** Empty line  **/
        page += Empty(size)

        /** Cause aux left aligned  **/
        page += Left(cause, size, 128, 0, font)

        utility.addPage(page)

        return utility
    }

    private fun printErrorSlip() {
        // Printing uses the same buffer that errorSlip just filled.
        errorSlip().print(true, 250L)
    }

    private fun getErrorSlip() = with(errorSlip()) {
        // The receipt is taken first, and the buffer is cleared afterwards so the next call does
        // not stack another page onto it.
        receipt.also { clearBuffer() }
    }

    private companion object {
        /**
         * Stays 26 characters wide, to match the monospaced rows printed at size 20.
         */
        private const val STARS = "**************************"
    }
}
