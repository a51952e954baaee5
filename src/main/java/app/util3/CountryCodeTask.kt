/*
 * Looks up the country code for a device Location off the main thread and delivers it to a
 * CountryCodeListener on the main thread. doInBackground geocodes the first Location passed to
 * execute in the JVM default locale, and onPostExecute forwards the result. Unlike
 * AddressLookupTask, a failure produces no fallback text.
 */
package app.util3

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.os.AsyncTask
import android.util.Log
import java.io.IOException
import java.util.Locale

class CountryCodeTask(private val context: Context, private val listener: CountryCodeListener) :
    AsyncTask<Location, Void, String?>() {

    interface CountryCodeListener {
        fun onCountryCode(countryCode: String?)
    }

    override fun doInBackground(vararg params: Location): String? {
        val geocoder = Geocoder(context, Locale.getDefault())
        // Stays null when the geocoder returns nothing, the address has no country code, or an I/O
        // or argument error is caught, so listeners must handle null.
        var countryCode: String? = null

        try {
            val addresses: List<android.location.Address>? =
                geocoder.getFromLocation(params[0].latitude, params[0].longitude, 1)

            if (addresses != null && addresses.isNotEmpty()) {
                val address: android.location.Address = addresses[0]
                countryCode = address.countryCode
            }
        } catch (ioException: IOException) {
            // Catch network or other I/O problems...
            Log.e("MyLocation", "Service not available.", ioException)

        } catch (illegalArgumentException: IllegalArgumentException) {
            // Catch invalid latitude or longitude values...
            Log.e("MyLocation", "Invalid lat lon used.", illegalArgumentException)
        }

        return countryCode
    }

    override fun onPostExecute(countryCode: String?) {
        listener.onCountryCode(countryCode)
    }
}
