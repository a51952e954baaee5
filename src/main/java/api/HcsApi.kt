package api

import com.zenlenix.hcs.HcsApp

/**
 * The app's helper handle, built from the application for the screens that ask for it.
 */
class HcsApi(val application: HcsApp)
