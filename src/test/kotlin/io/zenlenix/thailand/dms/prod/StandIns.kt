package io.zenlenix.thailand.dms.prod

import org.robolectric.RuntimeEnvironment
import stubs.server.BackendStandIn

/**
 * The stand-in backend and Pusher servers on this machine, started once per test JVM; the app's
 * settings point at them before its graph is built. Each test (a new application) starts from the seed.
 */
object StandIns {
    private var seededFor: Any? = null

    val backend: BackendStandIn
        get() {
            val app = runCatching { RuntimeEnvironment.getApplication() }.getOrNull()
            if (app != null && app !== seededFor) {
                servers.reset()
                seededFor = app
            }
            return servers
        }

    private val servers: BackendStandIn by lazy {
        BackendStandIn().apply {
            start()
            System.setProperty("dms.api.url", baseUrl())
            System.setProperty("dms.epod.url", rootUrl() + "createpdf")
            System.setProperty("dms.pusher.key", pusher().appKey())
            System.setProperty("dms.pusher.host", pusher().host())
            System.setProperty("dms.pusher.port", pusher().port().toString())
            androidRetrofit()
        }
    }

    /**
     * On a device Retrofit hands Callback results to the main thread (SignInViewModel relies on it);
     * it tells Android by the VM's name, so its platform is settled once under that name.
     */
    private fun androidRetrofit() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, StandIns::class.java.classLoader)
        } finally {
            System.setProperty("java.vm.name", vm)
        }
    }
}
