package app.common

/**
 * The country assumed when the device cannot tell its own: Singapore, the first of the built-in
 * phone codes and the fallback of the phone-code screens.
 */
object CountryDefaults {
    fun defaultCountryIso(): String = "SG"
}
