package io.renbeza.client

import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Currencies
import io.renbeza.client.domain.Store
import java.util.Currency
import java.util.Locale

/**
 * Capabilities helpers.
 */
public object CapabilitiesUtil {

    /**
     * Get supported card aids.
     */
    @JvmStatic
    public fun cardApplicationIds(capabilities: Capabilities?): LinkedHashSet<String> {
        // LinkedHashSet keeps the capabilities' iteration order and drops duplicates.
        return cardApplicationIds(capabilities, LinkedHashSet())
    }

    /**
     * Get supported card aids.
     */
    @JvmStatic
    public fun <C : MutableCollection<String>> cardApplicationIds(capabilities: Capabilities?, result: C): C {
        // Adds to whatever result already holds, and returns the same instance for chaining. Null
        // capabilities or no supported ids leave result unchanged.
        capabilities?.supportedApplicationIds?.keys?.let { result.addAll(it) }
        return result
    }

    /**
     * Returns the name of the specified [applicationId]. May be null if the applicationId is not supported or unknown.
     */
    @JvmStatic
    public fun cardName(capabilities: Capabilities?, applicationId: String): String? {
        val aid = capabilities?.get(applicationId)
        return aid?.name
    }

    /**
     * Returns the card applications supported names.
     */
    @JvmStatic
    public fun cardNames(capabilities: Capabilities?): LinkedHashSet<String> {
        return cardNames(capabilities, LinkedHashSet())
    }

    /**
     * Returns the card applications supported names.
     */
    @JvmStatic
    public fun <C : MutableCollection<String>> cardNames(capabilities: Capabilities?, result: C): C {
        // Different aids can share a name. A set result collapses duplicates, but a list result
        // keeps them.
        capabilities?.supportedApplicationIds?.forEach { (_, aid) ->
            result.add(aid.name)
        }

        return result
    }

    /**
     * Returns the scheme of the specified [applicationId]. May be null if the applicationId is not supported or unknown.
     */
    @JvmStatic
    public fun cardScheme(capabilities: Capabilities?, applicationId: String): String? {
        val aid = capabilities?.get(applicationId)
        return aid?.scheme
    }

    /**
     * Returns the card applications supported scheme names.
     */
    @JvmStatic
    public fun cardSchemes(capabilities: Capabilities?): LinkedHashSet<String> {
        return cardSchemes(capabilities, LinkedHashSet())
    }

    /**
     * Returns the card applications supported scheme names.
     * @see Aid.scheme
     */
    @JvmStatic
    public fun <C : MutableCollection<String>> cardSchemes(capabilities: Capabilities?, result: C): C {
        // Aids without a scheme are skipped.
        capabilities?.supportedApplicationIds?.forEach { (_, aid) ->
            aid.scheme?.let { result.add(it) }
        }
        return result
    }

    /**
     * Checks whether the capabilities contain the [action] class, returning false if there are none.
     */
    @JvmStatic
    public fun contains(capabilities: Capabilities?, action: Class<Action<*>>?): Boolean {
        // Null capabilities give false without looking at action. A null action is passed on to
        // Capabilities.contains.
        return when (capabilities) {
            null -> false
            else -> capabilities.contains(action)
        }
    }

    /**
     * Checks whether the client capabilities contain the [action] class.
     */
    @JvmStatic
    public fun contains(client: Client?, action: Class<Action<*>>?): Boolean {
        return contains(client?.clientManager?.capabilities, action)
    }

    /**
     * Checks whether the manager capabilities contain the [action] class.
     */
    @JvmStatic
    public fun contains(manager: ClientManager?, action: Class<Action<*>>?): Boolean {
        return contains(manager?.capabilities, action)
    }

    /**
     * Checks whether the capabilities contain the [privilege], returning false if there are none.
     *
     * @see [Privilege]
     */
    @JvmStatic
    public fun contains(capabilities: Capabilities?, privilege: Privilege?): Boolean {
        return when (capabilities) {
            null -> false
            else -> capabilities.contains(privilege)
        }
    }

    /**
     * Checks whether the client capabilities contain the [privilege].
     */
    @JvmStatic
    public fun contains(client: Client?, privilege: Privilege?): Boolean {
        return contains(client?.clientManager?.capabilities, privilege)
    }

    /**
     * Checks whether the manager capabilities contain the [privilege].
     */
    @JvmStatic
    public fun contains(manager: ClientManager?, privilege: Privilege?): Boolean {
        return contains(manager?.capabilities, privilege)
    }

    /**
     * Returns the [default currency][defaultCurrency] or the currency of the given [value].
     */
    @JvmStatic
    public fun defaultCurrency(capabilities: Capabilities?, value: Any): Currency {
        // The value's currency is used only if the store country yields none.
        return defaultCurrency(capabilities) ?: Currencies.of(value)
    }

    /**
     * Returns the default currency using the [store country][Store.country], or null if none.
     */
    @JvmStatic
    public fun defaultCurrency(capabilities: Capabilities?): Currency? {
        return capabilities?.store?.country?.currency()
    }

    /**
     * Returns the currency for the specified [country] if supported by the capabilities, otherwise the currency of [default].
     */
    @JvmStatic
    public fun currency(capabilities: Capabilities?, country: Any, default: Any): Currency {
        // The country's currency is returned only if it is listed in supportedCurrencies. In every
        // other case the currency of default is returned: null capabilities, no supported
        // currencies, or no currency found for the country.
        val currency = Currencies.get(country)

        when (currency) {
            null -> Unit
            else -> when (capabilities?.supportedCurrencies?.find { it == currency }) {
                null -> Unit
                else -> return currency
            }
        }

        return Currencies.of(default)
    }

    /**
     * Returns the [default locale][defaultLocale] or the given [value].
     */
    @JvmStatic
    public fun defaultLocale(capabilities: Capabilities?, value: Locale): Locale {
        return defaultLocale(capabilities) ?: value
    }

    /**
     * Returns the default [locale] using the [store country][Store.country], or null if none.
     *
     * Returns null as well if the locale language is blank.
     */
    @JvmStatic
    public fun defaultLocale(capabilities: Capabilities?): Locale? {
        // A blank language counts as no locale, so the two-argument overload falls back to its
        // given value.
        return capabilities?.store?.country?.locale()?.takeUnless { it.language.isNullOrBlank() }
    }

    /**
     * Returns the countries of the supported locales.
     */
    @JvmStatic
    public fun supportedCountries(capabilities: Capabilities?): Set<Country> {
        // Locales that match no country are dropped. The result holds distinct countries and is
        // empty if there are no capabilities or locales.
        return capabilities?.supportedLocales?.mapNotNull { Country.Countries.get(it) }?.toSet() ?: setOf()
    }

    /**
     * Returns a set of Language ISO codes
     */
    @JvmStatic
    public fun supportedLanguages(capabilities: Capabilities?): Set<String> {
        // Locales that differ only by region share a language code and collapse into one entry.
        return capabilities?.supportedLocales?.mapNotNull(Locale::getLanguage)?.toSet() ?: setOf()
    }

    /**
     * User logged in and either the store or a terminal id is set.
     */
    @JvmStatic
    public fun ready(capabilities: Capabilities?): Boolean {
        // authenticated must be exactly true, and null counts as not ready. After this check,
        // capabilities is known to be non-null.
        return when {
            capabilities?.authenticated != true -> false
            else -> capabilities.terminalId != null || capabilities.store != null
        }
    }

    /**
     * User logged in and either the store or a terminal id is set.
     */
    @JvmStatic
    public fun ready(client: Client?): Boolean {
        return ready(client?.clientManager?.capabilities)
    }

    /**
     * User logged in and either the store or a terminal id is set.
     */
    @JvmStatic
    public fun ready(manager: ClientManager?): Boolean {
        return ready(manager?.capabilities)
    }

}
