// Stand-in for the outside start-up library that HcsApp installs on the application. The library is not in the
// project and nothing else of it is called: install records the application it was installed on, once.
package startup

import android.app.Application

object StartupHook {
    var application: Application? = null
        private set

    fun install(application: Application) {
        if (this.application == null) this.application = application
    }
}
