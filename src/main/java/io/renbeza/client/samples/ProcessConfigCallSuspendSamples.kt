package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.FailureException
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.call
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.plus
import java.util.Locale

object ProcessConfigCallSuspendSamples {

    /**
     * Configure Renbeza by delegating the configuration to Renbeza.
     */
    suspend fun configureAtRenbezaSample(client: Client, locale: Locale? = null): Store? {
        // The logger takes a format string with %s arguments, optionally preceded by a throwable
        // as in the catch below.
        val info = client.log
        try {

            // Process configuration request
            // ------------------------------

            // Request and process Renbeza configuration.
            // The call wil suspend until configuration is complete.
            val store = ConfigureAtRenbeza.call(client.configManager, locale)

            // The method will return here when configuring is complete,
            // or raise an exception (see below) on failure.

            // To observe the descriptors in the client manager:
            info("Configured Renbeza: %s -> %s", store, client.clientManager.capabilities?.descriptor)

            return store
        } catch (e: FailureException) {
            // Only FailureException is caught, so any other exception reaches the caller. The
            // request ID names the request that failed, and null tells the caller no store was
            // configured.
            info(e, "Could not process configuration: %s", e.failure.requestId)
            return null
        }
    }

    /**
     * Configure Renbeza with the given store.
     */
    suspend fun configureRenbezaSample(client: Client, store: Store): Store? {
        val info = client.log
        try {

            // Process configuration request
            // ------------------------------

            // Request and process Renbeza configuration.
            // The call wil suspend until configuration is complete.
            val descriptor = ConfigureRenbeza.call(client.configManager, store)

            // The method will return here when configuring is complete,
            // or raise an exception (see below) on failure.

            // To observe the descriptors in the client manager:
            info("Configured Renbeza: %s -> %s", descriptor, client.clientManager.capabilities?.descriptor)

            return descriptor
        } catch (e: FailureException) {
            // Null here means the configuration failed, so callers must not assume a store is set.
            info(e, "Could not process configuration: %s", e.failure.requestId)
            return null
        }
    }

    /**
     * Launch Renbeza app. The response gives us a boolean result; whether Renbeza was launched
     * or not. The resumed state of the POS app is logged before and after the launch.
     */
    suspend fun launchRenbezaSample(client: Client, locale: Locale? = null): Boolean {
        val info = client.log

        // Resumed before launch
        val resumed = client.clientManager.resumed
        // Captured before the launch call so the log can show the state before and after. Reading
        // it only afterwards would lose the pre-launch state.
        val pre = if (resumed) "resumed" else "in background"

        try {
            // Request launch Renbeza
            val launched = LaunchRenbeza.call(client.configManager, locale, 1001L)

            // Current state of Renbeza
            val descriptor = client.clientManager.capabilities?.descriptor
            // Read again after the call resumes, since launching may change whether the POS app is
            // resumed.
            val post = if (client.clientManager.resumed) "resumed" else "in background"

            if (launched)
                info("Launched Renbeza app, pos app %s (was %s): %s", post, pre, descriptor)
            else
                info("Could not launch Renbeza app, pos app %s (was %s): %s", post, pre, descriptor)

            // False means the launch did not happen without raising an error. A FailureException
            // also yields false, so the result alone cannot tell the two apart.
            return launched
        } catch (e: FailureException) {
            info(e, "Could not process launch: %s", e.failure.requestId)
            return false
        }
    }

    /**
     * Login to Renbeza by delegating the login to Renbeza.
     */
    suspend fun loginAtRenbezaSample(
            client: Client,
            force: Boolean = false,
            locale: Locale? = null
    ): Boolean? {
        val info = client.log
        try {

            // Process login request
            // ---------------------

            // Request and process Renbeza.
            // The call wil suspend until login is complete.
            val success = LoginAtRenbeza.call(client.configManager, force, locale)

            // The method will return here when login is complete
            // or raise an exception (see below) on failure.

            // To observe the descriptors in the client manager:
            if (success)
                info("Renbeza login: %s", client.clientManager.capabilities?.descriptor)
            else
                info("Renbeza already logged in: %s", client.clientManager.capabilities?.descriptor)

            // True means a login took place and false that Renbeza was already logged in. Null is
            // kept for a failed request, so callers must handle all three values.
            return success
        } catch (e: FailureException) {
            info(e, "Could not process login: %s", e.failure.requestId)
            return null
        }
    }

    /**
     * Login to Renbeza with the given credentials.
     */
    suspend fun loginRenbezaSample(
            client: Client,
            credentials: RenbezaCredentials,
            force: Boolean = false
    ): Boolean? {
        val info = client.log
        try {

            // Process login request
            // ---------------------

            // Request and process Renbeza.
            // The call wil suspend until login is complete.
            val success = LoginRenbeza.call(client.configManager, credentials, force)

            // The method will return here when login is complete
            // or raise an exception (see below) on failure.

            // To observe the descriptors in the client manager:
            if (success)
                info("Renbeza login: %s -> %s", credentials, client.clientManager.capabilities?.descriptor)
            else
                info("Renbeza already logged in: %s", client.clientManager.capabilities?.descriptor)

            // Same three-way result as the delegated login: true for logged in now, false for
            // already logged in, null on failure.
            return success
        } catch (e: FailureException) {
            info(e, "Could not process login: %s", e.failure.requestId)
            return null
        }
    }

    /**
     * Unlock Renbeza by logging in with the credentials combined with the password.
     */
    suspend fun unlockRenbezaSample(client: Client, credentials: RenbezaCredentials, password: CharArray): Boolean {
        val info = client.log

        try {

            // Process unlock request
            // ---------------------

            // Request and process Renbeza unlock.
            // The call wil suspend until login is complete.
            val success = LoginRenbeza.call(client.configManager, credentials + password)

            info("Renbeza login and unlocked: %s", client.clientManager.capabilities?.descriptor)

            // Failure yields false here rather than null, so a false result can mean either an
            // unsuccessful unlock or a failed request.
            return success
        } catch (e: FailureException) {
            info(e, "Could not process login and unlock: %s", e.failure.requestId)
            return false
        }
    }
}
