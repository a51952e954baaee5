/*
 * Turns one map coordinate into a readable address line off the main thread and hands it back
 * through a listener. The caller runs the task with a LatLng, and doInBackground queries the
 * platform Geocoder in the JVM default locale, which LocalePrefs.saveCurrentLocale sets.
 * onPostExecute then passes the result to AddressListener on the main thread. A failed lookup
 * yields the coordinate as text rather than an address.
 */
package app.util3

import android.content.Context
import android.location.Geocoder
import android.os.AsyncTask
import android.os.NetworkOnMainThreadException
import android.util.Log
import com.google.android.gms.maps.model.LatLng
import java.io.IOException
import java.util.Locale

class AddressLookupTask(private val context: Context, private val listener: AddressListener) :
    AsyncTask<LatLng, Void, String?>() {

    /**
     * Receives the address line, the coordinate text after a caught failure, or null when the
     * geocoder finds nothing.
     */
    interface AddressListener {
        fun onAddressResult(addressResult: String?)
    }

    override fun doInBackground(vararg params: LatLng): String? {
        val geocoder = Geocoder(context, Locale.getDefault())
        var addressResult: String? = null

        try {
            // Only the first LatLng passed to execute is read, and any further ones are ignored.
            val addresses: List<android.location.Address>? =
                geocoder.getFromLocation(params[0].latitude, params[0].longitude, 1)

            if (addresses != null && addresses.isNotEmpty()) {
                // Keeps the first address line of the last result
                for (address in addresses) {
                    addressResult = address.getAddressLine(0).toString()
                }
            }
        } catch (ioException: IOException) {
            // Catch network or other I/O problems...
            Log.e("MyLocation", "Service not available.", ioException)
            // Each caught failure returns the coordinate joined by a comma, e.g. latitude 1.5 and
            // longitude 103.8 give "1.5,103.8".
            addressResult = "${params[0].latitude},${params[0].longitude}"

        } catch (illegalArgumentException: IllegalArgumentException) {
            // Catch invalid latitude or longitude values...
            Log.e("MyLocation", "Invalid lat lon used.", illegalArgumentException)
            addressResult = "${params[0].latitude},${params[0].longitude}"

        } catch (illegalArgumentException: NetworkOnMainThreadException) {
            // Catch network access on the main thread...
            Log.e("MyLocation", "Network main thread", illegalArgumentException)
            addressResult = "${params[0].latitude},${params[0].longitude}"
        }

        return addressResult
    }

    override fun onPostExecute(addressResult: String?) {
        listener.onAddressResult(addressResult)
    }
}
