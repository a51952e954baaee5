package io.zenlenix.thailand.dms.prod

import stubs.server.BackendStandIn

/**
 * The stand-in backend and Pusher servers on this machine, started once per test JVM; the app's
 * settings point at them before its graph is built.
 */
object StandIns {
    val backend: BackendStandIn by lazy {
        BackendStandIn().apply {
            start()
            System.setProperty("dms.api.url", baseUrl())
            System.setProperty("dms.pusher.key", pusher().appKey())
            System.setProperty("dms.pusher.host", pusher().host())
            System.setProperty("dms.pusher.port", pusher().port().toString())
        }
    }
}
