package app.network

import com.pusher.client.Pusher as ApiClient

interface ServiceProvider {
    /**
     * Exposed as a val, so callers cannot replace the client.
     */
    val apiService: ApiClient
}
