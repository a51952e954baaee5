/*
 * Builds a new HcsApi around the given application on each call.
 */
package api

import com.zenlenix.hcs.HcsApp

object HcsApiFactory {
    fun create(application: HcsApp): HcsApi = HcsApi(application)
}
