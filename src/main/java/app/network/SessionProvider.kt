package app.network

/**
 * What activities inject to reach the session; app.driver.SessionProvider implements it.
 */
interface SessionProvider
