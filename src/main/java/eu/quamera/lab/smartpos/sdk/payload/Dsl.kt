package eu.quamera.lab.smartpos.sdk.payload

/*
 * Each function applies the block to a new builder and returns the builder; `.build()` makes the
 * payload.
 */

fun PaymentDataDsl(block: PaymentData.Builder.() -> Unit) = PaymentData.Builder().apply(block)

fun PaymentResultDsl(block: PaymentResult.Builder.() -> Unit) = PaymentResult.Builder().apply(block)

fun RefundDataDsl(block: RefundData.Builder.() -> Unit) = RefundData.Builder().apply(block)

fun RefundResultDsl(block: RefundResult.Builder.() -> Unit) = RefundResult.Builder().apply(block)

fun ReversalResultDsl(block: ReversalResult.Builder.() -> Unit) = ReversalResult.Builder().apply(block)

fun EndOfDayResultDsl(block: EndOfDayResult.Builder.() -> Unit) = EndOfDayResult.Builder().apply(block)
