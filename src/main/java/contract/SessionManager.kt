/*
 * Contract for enqueuing constants work and reporting login state.
 */
package contract

interface SessionManager {

    fun enqueueConstantsWork()

    fun isLoggedIn(): Boolean

}
