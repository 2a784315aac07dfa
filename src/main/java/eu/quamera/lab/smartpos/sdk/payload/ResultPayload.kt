package eu.quamera.lab.smartpos.sdk.payload

import java.util.UUID

/**
 * The result of a payment or refund: the transaction it answers and the method that carried it out.
 */
interface ResultPayload : TransactionPayload, AuxPayload {
    val uuid: UUID
    val method: TargetMethod
}
