/*
 * Implements SessionProvider with a UserPrefs field that is filled by field injection after
 * construction.
 */
package app.driver

import app.network.UserPrefs
import javax.inject.Inject

internal class SessionProvider @Inject constructor() : app.network.SessionProvider {
    @Inject
    lateinit var userManager: UserPrefs
}
