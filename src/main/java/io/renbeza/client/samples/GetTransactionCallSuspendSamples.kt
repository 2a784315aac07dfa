/*
 * Sample suspend calls that query batches, transactions and receipts through the client's
 * transactionManager and write results to the client's log. Each sample catches FailureException
 * and logs it, so a failed call ends only that sample. getBatchesSample feeds the first batch
 * number it receives into getTransactionsSample. getEndOfDaySample builds a report: it fetches
 * batches, filters them by date, fetches each batch's transactions, keeps the completed ones and
 * sums amounts and counts per scheme and per batch as Pair<Amount, Int> values.
 */
package io.renbeza.client.samples

import io.renbeza.client.ChunkedUtil
import io.renbeza.client.Client
import io.renbeza.client.FailureException
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Currencies
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.call
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object GetTransactionCallSuspendSamples {

    /**
     * Logs the fetched batches, then lists the transactions of the first batch in the result; an
     * empty result stops after one log line.
     */
    suspend fun getBatchesSample(client: Client) {
        val log = client.log
        try {
            val result = GetBatches.call(client.transactionManager)
            if (result.isEmpty()) {
                log("No batches")
            } else {
                log("Got %d batch(es): %s", result.size, result)
                // Use a fetched batch number to query its transactions.
                val batchNumber = result[0].batchNumber
                getTransactionsSample(client, batchNumber)
            }
        } catch (e: FailureException) {
            log(e, "Could not get batches")
        }
    }

    /**
     * cappedBy is passed to both the batch and the transaction queries, forDate must use the same
     * day-month-year pattern as the formatter below to match anything, and a null forDate or
     * forOrigin means no filtering on that field.
     */
    suspend fun getEndOfDaySample(
        client: Client,
        cappedBy: Long? = 42,
        forDate: String? = null,
        forOrigin: Tier? = null,
        forLocale: Locale = Locale.getDefault(),
    ) {
        val log = client.log
        try {
            // Built from forLocale, so both the date filter and the grouping key depend on the
            // chosen locale.
            val formatter = SimpleDateFormat("dd-MM-yyyy", forLocale)
            val allBatches = GetBatches.call(client.transactionManager, cappedBy)
            val cappedBatches = ChunkedUtil.chunk(allBatches)
            // A null forDate keeps every batch; otherwise a batch stays only when its formatted
            // date equals forDate exactly.
            val forDateBatches = allBatches.filter { forDate == null || formatter.format(Date(it.date)) == forDate }
            // Groups the kept batches by formatted date, so the "Filtered batches" count below is
            // the number of dates, not the number of batches.
            val batchesToReport = forDateBatches.groupBy { formatter.format(it.date) }

            log("Date:             %s", forDate ?: "any")
            log("Origin:           %s", forOrigin ?: "any")
            log("Locale:           %s", forLocale)
            // chunk may return null, so the capped label is shown only when a non-null chunk
            // reports capped.
            if (cappedBatches != null && cappedBatches.capped) {
                log("All batches:      %d (capped!)", allBatches.size)
            } else {
                log("All batches:      %d", allBatches.size)
            }
            log("Filtered batches: %d", batchesToReport.size)
            batchesToReport.forEach { (date, batches) ->
                log("End-of-day report date: %s", date)
                log("----------------------------------")

                batches.forEach { batch ->
                    val allTransactions = GetTransactions.call(client.transactionManager, batch.batchNumber, forOrigin, cappedBy)
                    val cappedTransactions = ChunkedUtil.chunk(allTransactions)
                    // Only COMPLETED transactions enter the totals; the transaction count logged
                    // above still includes every state.
                    val fulfilledTransactions = allTransactions.filter { it.state == TransactionStates.COMPLETED }

                    val currency = batch.currency
                    // Each total pairs an Amount in the batch currency with a count and starts at
                    // zero for every batch, so totals never carry over between batches.
                    var purchaseTotal = Amount(0, Currencies.of(currency)) to 0
                    var refundTotal = Amount(0, Currencies.of(currency)) to 0
                    var unknownTotal = Amount(0, Currencies.of(currency)) to 0

                    log("* Currency:               %s", batch.currency)
                    log("- Batch number:           %s", batch.batchNumber)
                    if (cappedTransactions != null && cappedTransactions.capped) {
                        log("- All transactions:       %d (capped!)", cappedTransactions.end)
                    } else {
                        // Without a chunk result the count falls back to the size of the fetched
                        // list.
                        log("- All transactions:       %d", cappedTransactions?.end ?: allTransactions.size)
                    }
                    log("- Completed transactions: %d", fulfilledTransactions.size)

                    if (fulfilledTransactions.isNotEmpty()) {
                        log("- Min STAN:               %s", fulfilledTransactions.last().auditNumber)
                        log("- Max STAN:               %s", fulfilledTransactions.first().auditNumber)

                        val purchasesPerScheme = hashMapOf<String, Pair<Amount, Int>>()
                        val refundsPerScheme = hashMapOf<String, Pair<Amount, Int>>()
                        val unknownsPerScheme = hashMapOf<String, Pair<Amount, Int>>()
                        // A linked set keeps schemes in first-seen order, so the per-scheme lines
                        // follow the order of the transactions.
                        val schemes = linkedSetOf<String>()

                        fulfilledTransactions.forEach { transaction ->
                            val amount = transaction.amount
                            val scheme = transaction.aid.scheme
                            schemes += scheme
                            // Each transaction updates exactly one map for its scheme; the first
                            // hit stores the amount with count 1 and later hits add to both parts
                            // of the pair.
                            when (transaction.type) {
                                TransactionTypes.PURCHASE -> {
                                    val totalPurchaseAmount = purchasesPerScheme[scheme]
                                    purchasesPerScheme[scheme] = if (totalPurchaseAmount == null) {
                                        amount to 1
                                    } else {
                                        (totalPurchaseAmount.first + amount) to (totalPurchaseAmount.second + 1)
                                    }
                                }
                                TransactionTypes.REFUND -> {
                                    val totalRefundAmount = refundsPerScheme[scheme]
                                    // Refunds are stored as negative sums: the first refund stores
                                    // the negated amount, and later ones subtract, so refunds of
                                    // 3.00 then 2.00 give -5.00 with count 2.
                                    val negativeAmount = amount.negated()
                                    refundsPerScheme[scheme] = if (totalRefundAmount == null) {
                                        negativeAmount to 1
                                    } else {
                                        (totalRefundAmount.first - amount) to (totalRefundAmount.second + 1)
                                    }
                                }
                                else -> {
                                    val totalUnknownAmount = unknownsPerScheme[scheme]
                                    unknownsPerScheme[scheme] = if (totalUnknownAmount == null) {
                                        amount to 1
                                    } else {
                                        (totalUnknownAmount.first + amount) to (totalUnknownAmount.second + 1)
                                    }
                                }
                            }
                        }

                        // Schemes without an entry in a map fall back to a zero amount and count,
                        // so every scheme logs a purchase and a refund line.
                        schemes.forEach { scheme ->
                            log("- Scheme:                 %s", scheme)

                            val purchases = purchasesPerScheme[scheme] ?: (Amount(0, Currencies.of(currency)) to 0)
                            val refunds = refundsPerScheme[scheme] ?: (Amount(0, Currencies.of(currency)) to 0)
                            val unknowns = unknownsPerScheme[scheme] ?: (Amount(0, Currencies.of(currency)) to 0)
                            purchaseTotal = (purchaseTotal.first + purchases.first) to (purchaseTotal.second + purchases.second)
                            refundTotal = (refundTotal.first + refunds.first) to (refundTotal.second + refunds.second)

                            log("  Purchases:              %d = %s", purchases.second, purchases.first.forDisplay(forLocale))
                            log("  Refunds:                %d = %s", refunds.second, refunds.first.forDisplay(forLocale))
                            // Unknown sums are logged and added to the batch total only when their
                            // value is above zero, so a zero or negative unknown sum is left out
                            // of both.
                            if (unknowns.first.value > 0) {
                                log("  Unknowns:       %d = %s", unknowns.second, unknowns.first.forDisplay(forLocale))
                                unknownTotal = (unknownTotal.first + unknowns.first) to (unknownTotal.second + unknowns.second)
                            }
                        }
                    }

                    log("= Total purchase:         %d = %s", purchaseTotal.second, purchaseTotal.first.forDisplay(forLocale))
                    log("= Total refund:           %d = %s", refundTotal.second, refundTotal.first.forDisplay(forLocale))
                    // Refunds are already negative, so purchases of 15.00 plus refunds of -5.00
                    // give a net total of 10.00.
                    log("= Total:                  %s", (purchaseTotal.first + refundTotal.first).forDisplay(forLocale))
                    if (unknownTotal.first.value > 0)
                        log("= Total unknown:          %d = %s", unknownTotal.second, unknownTotal.first.forDisplay(forLocale))
                }
            }
        } catch (e: FailureException) {
            log(e, "Could not generate End-of-Day report(s)")
        }
    }

    /**
     * A null result means the receipt was not found; customLocale is passed through and the
     * result's own locale is compared with it.
     */
    suspend fun getReceiptSample(client: Client, receiptId: String, customLocale: Locale? = null) {
        val log = client.log
        try {
            val result = GetReceipt.call(client.transactionManager, receiptId, customLocale)
            if (result == null) {
                log("No such receipt: %s", receiptId)
            } else {
                // The returned receipt may come in a locale other than the requested one, and then
                // both locales are logged.
                if (customLocale != null && customLocale != result.locale) {
                    log("Got localised receipt in different locale: %s -> %s (%s): %s", receiptId, result.locale, customLocale, result)
                } else {
                    log("Got localised receipt: %s -> %s: %s", receiptId, result.locale, result)
                }
            }
        } catch (e: FailureException) {
            log(e, "Could not get receipt: %s", receiptId)
        }
    }

    /**
     * A null result is logged as a missing transaction, not as a failure.
     */
    suspend fun getTransactionSample(client: Client, transactionId: String) {
        val log = client.log
        try {
            val result = GetTransaction.call(client.transactionManager, transactionId)
            if (result == null) {
                log("No such transaction: %s", transactionId)
            } else {
                log("Got transaction with state: %s -> %s: %s", transactionId, result.state, result)
            }
        } catch (e: FailureException) {
            log(e, "Could not get transaction: %s", transactionId)
        }
    }

    /**
     * Same as getTransactionSample, but it passes customLocale to the query as well.
     */
    suspend fun getTransactionWithReceiptSample(client: Client, transactionId: String, customLocale: Locale) {
        val log = client.log
        try {
            val result = GetTransaction.call(client.transactionManager, transactionId, customLocale)
            if (result == null) {
                log("No such transaction: %s", transactionId)
            } else {
                log("Got transaction with state: %s -> %s: %s", transactionId, result.state, result)
            }
        } catch (e: FailureException) {
            log(e, "Could not get transaction: %s", transactionId)
        }
    }

    /**
     * Both filters may be null and are passed through as they are; only forOrigin appears in the
     * log lines.
     */
    suspend fun getTransactionsSample(client: Client, batchNumber: String? = null, forOrigin: Tier? = null) {
        val log = client.log
        try {
            val result = GetTransactions.call(client.transactionManager, batchNumber, forOrigin)
            if (result.isEmpty()) {
                log("No transactions: %s", forOrigin)
            } else {
                log("Got %d transaction(s): %s -> %s", result.size, forOrigin, result)
            }
        } catch (e: FailureException) {
            log(e, "Could not get transactions: %s", forOrigin)
        }
    }

}
