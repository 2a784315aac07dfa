/*
 * Holds suspend sample functions, each sending one config request through the `call` extension on
 * `client.configManager` and writing the outcome through `client.log`. Each function catches only
 * FailureException and logs it. Any other exception propagates to the caller, so callers must run
 * these inside a coroutine. No state is kept between calls; everything comes from the `Client`
 * argument.
 */
package io.renbeza.client.samples

import io.renbeza.client.CapabilitiesUtil
import io.renbeza.client.Client
import io.renbeza.client.FailureException
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.call
import io.renbeza.client.transaction.PaymentTransaction

/**
 * Stateless holder, so the functions can be called in any order and any number of times.
 */
object GetConfigCallSuspendSamples {

    // region Capabilities

    /** Get capabilities **/
    suspend fun getCapabilitiesSample(client: Client) {
        // Captured before the try so the catch block can log through the same logger.
        val log = client.log
        try {
            // The request result feeds every log line below; a FailureException skips all of them
            // and lands in the catch.
            val capabilities = GetCapabilities.call(client.configManager)
            val renbezaDescriptor = capabilities.descriptor
            // This descriptor comes from the POS client itself, so its versions can be compared
            // with Renbeza's own descriptor.
            val posDescriptor = client.clientManager.descriptor

            log("Renbeza app id:             %s", renbezaDescriptor.appId)
            log("Renbeza app version:        %s", renbezaDescriptor.app)
            log("Renbeza sdk version:        %s", renbezaDescriptor.sdk)
            log("POS app version:            %s", posDescriptor.app)
            log("POS sdk version:            %s", posDescriptor.sdk)
            log("Renbeza descriptor:         %s", renbezaDescriptor)
            log("Renbeza compatibility:      %s", capabilities.compatibility)
            log("Renbeza authenticated:      %s", capabilities.authenticated)
            log("Renbeza locked:             %s", capabilities.locked)
            // A null terminal id or store is shown as "none" rather than "null".
            log("Configured terminal:        %s", capabilities.terminalId ?: "none")
            log("Configured store:           %s", capabilities.store ?: "none")
            log("Privileges:                 %s", capabilities.privileges)
            // Each map entry, from action class to compatibility, becomes
            // "SimpleName=compatibility", for example "PaymentTransaction=<compat>". Sorting keeps
            // the output stable whatever the map's iteration order.
            log("Supported actions:          %s", capabilities.supportedActions.map{(action, compatibility) -> action.simpleName + "=" + compatibility}.sorted())
            log("Supports local login:       %s", capabilities.contains(LoginRenbeza::class.java))
            log("Supports local config:      %s", capabilities.contains(ConfigureRenbeza::class.java))
            log("Supports payment:           %s", capabilities.contains(PaymentTransaction::class.java))
            // A direct map lookup yields null for an action not in supportedActions, so an
            // unsupported action logs "null" here while the contains check above logs false.
            log("Compatibility local login:  %s", capabilities.supportedActions[LoginRenbeza::class.java])
            log("Compatibility local config: %s", capabilities.supportedActions[ConfigureRenbeza::class.java])
            log("Compatibility payment:      %s", capabilities.supportedActions[PaymentTransaction::class.java])
            // Only the map's values are logged; its keys are dropped.
            log("Supported application ids:  %s", capabilities.supportedApplicationIds.values)
            log("Supported locales:          %s", capabilities.supportedLocales)
            log("Supported currencies:       %s", capabilities.supportedCurrencies)
            log("Supported schemes:          %s", capabilities.supportedSchemes)
            log("Default scheme:             %s", capabilities.defaultScheme ?: "none")
            log("Cancellation interval:      %s", capabilities.cancellationInterval)
            // These derived lists are computed by CapabilitiesUtil from the same capabilities
            // object just fetched.
            log("Supported countries:        %s", CapabilitiesUtil.supportedCountries(capabilities))
            log("Supported languages:        %s", CapabilitiesUtil.supportedLanguages(capabilities))
            log("All application ids:        %s", CapabilitiesUtil.cardApplicationIds(capabilities))
            log("All card names:             %s", CapabilitiesUtil.cardNames(capabilities))
            log("All card schemes:           %s", CapabilitiesUtil.cardSchemes(capabilities))
        } catch (e: FailureException) {
            // This log overload takes the exception first, then the message.
            log(e, "Could not get capabilities")
        }
    }

    // endregion Capabilities

    // region Runtime

    /** Get runtime traits **/
    suspend fun getRuntimeSample(client: Client) {
        val log = client.log
        try {
            // The result lists the traits that failed validation, so an empty result means every
            // trait passed.
            val invalidRuntimeTraits = GetRuntime.call(client.configManager)
            when {
                invalidRuntimeTraits.isEmpty() -> {
                    log("All runtime traits valid")
                    // The store comes from the client manager's cached capabilities, not from
                    // GetRuntime. It is null both when no capabilities are cached and when no
                    // store is configured, and both cases take the "not ready" branch.
                    val store = client.clientManager.capabilities?.store
                    when {
                        store != null -> log("Renbeza ready to process transactions in: %s", store)
                        else -> log("Renbeza has no configured store, not ready to process transactions", store)
                    }
                }
                else -> {
                    // The count comes from the collection size, for example 2 invalid traits gives
                    // "Got 2 invalid runtime trait(s)".
                    log("Got %d invalid runtime trait(s): %s", invalidRuntimeTraits.size, invalidRuntimeTraits)
                }
            }

        } catch (e: FailureException) {
            log(e, "Could not get runtime")
        }
    }

    // endregion Runtime

    // region RenbezaKey

    /** Get renbeza key **/
    suspend fun getRenbezaKeySample(client: Client, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD) {
        // When the caller omits `type`, the PASSWORD key type is requested.
        val log = client.log
        try {
            val renbezaKey = GetRenbezaKey.call(client.configManager, type)
            // In Formatter syntax, %tT prints the expiry as HH:MM:SS and %<tL reuses the same
            // argument for milliseconds, for example "14:03:07.250". The expiry must therefore be
            // a date or time value that %t accepts.
            log("Got Renbeza key for POS server side encryption: (%s, %s, %tT.%<tL) -> %s", renbezaKey.type, renbezaKey.name, renbezaKey.expires, renbezaKey)
        } catch (e: FailureException) {
            log(e, "Could not get Renbeza key")
        }
    }

    // endregion RenbezaKey

    // region Store

    /** Get configured store **/
    suspend fun getStoreSample(client: Client) {
        val log = client.log
        try {
            // A null result means no store is configured, which is not a failure; only a
            // FailureException reaches the catch.
            val store = GetStore.call(client.configManager)
            when {
                store != null -> log("Got configured store: %s", store)
                else -> log("No configured store")
            }
        } catch (e: FailureException) {
            log(e, "Could not get configured store")
        }
    }

    /** Get available stores **/
    suspend fun getStoresSample(client: Client) {
        val log = client.log
        try {
            // An empty list is logged as "No stores" and is not treated as an error.
            val stores = GetStores.call(client.configManager)
            when {
                stores.isNotEmpty() -> log("Got %d store(s): %s", stores.size, stores)
                else -> log("No stores")
            }
        } catch (e: FailureException) {
            log(e, "Could not get stores")
        }
    }

    // endregion Store
}
