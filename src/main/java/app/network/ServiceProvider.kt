package app.network

import i8.ApiClient

interface ServiceProvider {
    /**
     * Exposed as a val, so callers cannot replace the client.
     */
    val apiService: ApiClient
}
