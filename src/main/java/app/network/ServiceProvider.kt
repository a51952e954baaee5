/*
 * Exposes a Pusher client through a property named apiService.
 */
package app.network

import com.pusher.client.Pusher

interface ServiceProvider {
    val apiService: Pusher
}
