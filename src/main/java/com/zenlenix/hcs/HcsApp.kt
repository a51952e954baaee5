/*
 * Sets up the application. It pins an English locale and font scale 1 on the base context, builds
 * the Dagger graph lazily, and uses that graph both for field injection and for WorkManager's
 * worker factory. onCreate injects, sets up Realm, publishes the static instance and context, and
 * then starts RxJava error handling, analytics, the service and SendBird SDKs, Stetho and a
 * startup hook. Process lifecycle events keep a foreground flag and, on each stop, update user
 * preferences.
 */
package com.zenlenix.hcs

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.di.AppComponent
import app.di.DaggerAppComponent
import app.network.ServiceProvider
import app.network.UserPrefs
import com.pusher.client.connection.ConnectionState
import app.util3.LocaleFacade
import base.BaseApplication
import com.facebook.stetho.Stetho
import com.google.firebase.analytics.FirebaseAnalytics
import com.sendbird.android.SendBird
import io.realm.Realm
import io.realm.RealmConfiguration
import io.reactivex.plugins.RxJavaPlugins as ReactivePlugins
import services.ServiceSdk
import startup.StartupHook
import java.lang.ref.WeakReference
import java.util.Locale
import javax.inject.Inject

class HcsApp : BaseApplication(), androidx.work.Configuration.Provider, LifecycleObserver {


    /**
     * This runs before onCreate, so localeHelper is created here first; getApplicationContext
     * dereferences it with !! and depends on this order.
     */
    override fun attachBaseContext(base: Context) {
        localeHelper = LocaleFacade().apply {
            setLocale(base, Locale.ENGLISH)
            setFontScale(base, 1f)
        }
        super.attachBaseContext(base)

    }

    override fun getWorkManagerConfiguration(): androidx.work.Configuration {
        return androidx.work.Configuration.Builder()
            .setWorkerFactory(appComponent.getWorkerFactory())
            .build()
    }

    private var analytics: FirebaseAnalytics? = null
    private var localeHelper: LocaleFacade? = null

    private val component: AppComponent by lazy { DaggerAppComponent.builder().application(this).build() }

    /**
     * The graph is built once, so its singletons are shared by everything it injects.
     */
    override fun getAppComponent(): AppComponent = component

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        localeHelper?.wrapContext(this)
    }

    /**
     * Every call returns the base application context wrapped by localeHelper; onCreate stores
     * this wrapped context in appContext.
     */
    override fun getApplicationContext(): Context {
        return localeHelper!!.wrapApplicationContext(super.getApplicationContext())
    }

    override fun onCreate() {
        super.onCreate()
        // The first use of appComponent builds the lazy graph, and injection must happen before
        // anything reads userManager or serviceProvider.
        appComponent.inject(this)
        initRealm()
        instance = this
        appContext = applicationContext
        // Errors that RxJava cannot deliver are only printed, replacing its default handling.
        ReactivePlugins.setErrorHandler { e ->
            logError(
                e
            )
        }
        analytics = FirebaseAnalytics.getInstance(this)
        ServiceSdk.initialize(this, "YOUR_SERVICE_APP_ID")

        SendBird.init(
            "YOUR_SENDBIRD_APP_ID", applicationContext
        )

        Stetho.initializeWithDefaults(this)
        StartupHook.install(this)
        // Registering here makes the ON_START and ON_STOP methods below receive process-wide
        // events.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForegroundStart() {
        //app moved to foreground
    }

    /**
     * Flipped by onAppForegrounded and onAppBackgrounded; it stays false until the first start
     * event.
     */
    private var foregrounded = false

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onForegroundStop() {
        // On every move to the background, an upgrade is flagged as required and auto sync is
        // turned off.
        userManager.setUpgradeRequired(true)
        userManager.setAutoSync(false)
    }

    private var currentActivity: WeakReference<Activity>? = null

    fun getCurrentActivity(): Activity? {
        return if (currentActivity != null) currentActivity!!.get() else null
    }

    fun setCurrentActivity(activity: Activity?) {
        // The activity is held weakly so this object does not keep it alive; passing null clears
        // it.
        currentActivity = activity?.let { WeakReference(it) }
    }

    fun isForegrounded(): Boolean {
        return foregrounded
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        foregrounded = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        foregrounded = true
    }

    @Inject
    lateinit var userManager: UserPrefs

    @Inject
    lateinit var serviceProvider: ServiceProvider

    /**
     * Whether the realtime (Pusher) connection is up.
     */
    fun isSocketConnected(): Boolean =
        serviceProvider.apiService.connection.state == ConnectionState.CONNECTED

    companion object {

        lateinit var instance: HcsApp

        lateinit var appContext: Context
        private fun logError(e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Uses schema version 2 with deleteRealmIfMigrationNeeded, so a stored realm that needs
     * migration is deleted rather than migrated, and its data is lost. A missing native library is
     * only logged, which leaves no default configuration set.
     */
    private fun initRealm() {
        try {
            Realm.init(this)
            val config = RealmConfiguration.Builder()
                .schemaVersion(2)
                .deleteRealmIfMigrationNeeded()
                .build()
            Realm.setDefaultConfiguration(config)
        } catch (e: UnsatisfiedLinkError) {
            logError(e)
        }
    }
}
