// Stand-in for the outside SDK that HcsApp initialises with an app id ("YOUR_SERVICE_APP_ID"). The SDK itself is
// not in the project and nothing else of it is called: it keeps the context and the app id it was given.
package services

import android.content.Context

object ServiceSdk {
    var appId: String? = null
        private set
    var context: Context? = null
        private set

    fun initialize(context: Context, appId: String) {
        this.context = context.applicationContext
        this.appId = appId
    }
}
