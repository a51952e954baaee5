/*
 * Listens for app-version events pushed through AppVersionPusher. When the pushed Android version
 * code is higher than this build's, it opens DialogActivity to prompt an update. The subscription
 * is made in onCreate and onHandleIntent does nothing, so all of the service's work comes from
 * listener callbacks. Button handling is attached afterwards through DialogActivity's static click
 * listener: the positive button sends the user to the store, and the negative button switches on
 * offline mode and auto sync.
 */
package com.zenlenix.hcs.service

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.network.AppVersionPusher
import app.network.UserPrefs
import app.ui.ext.toIntOrZero
import com.zenlenix.hcs.entity.AppVersionPusherEvent
import com.zenlenix.hcs.view.activity.DialogActivity
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject
import dagger.android.DaggerIntentService

class PusherEventsListenerService : DaggerIntentService("PusherListenerService"),
    AppVersionPusher.AppVersionListener {
    private val tag = "PusherEventsListenerSer"

    @Inject lateinit var versionUpdateConnection: AppVersionPusher
    @Inject lateinit var userManager: UserPrefs


    /**
     * Queued intents carry no work here; events arrive through onAppVersionEvent.
     */
    override fun onHandleIntent(intent: Intent?) {
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("pusher_event_", "onCreate: VersionUpdateListenerService")
        versionUpdateConnection.subscribe(listener = this)
    }

    override fun onAppVersionEvent(versionInfo: AppVersionPusherEvent) {
        Log.d("pusher_event_", "onVersionUpdate: ")
        val apiVersionCode = versionInfo.Android_VersionCode
        if (!apiVersionCode.isNullOrEmpty()) {
            // Version code of this build
            val currentVersionCode = 45
            // Example: a pushed "46" gives 46 and opens the dialog, while "45" or anything lower
            // shows nothing.
            val remoteVersionCode = apiVersionCode.toIntOrZero()
            if (currentVersionCode < remoteVersionCode) {
                val intent = Intent(applicationContext, DialogActivity::class.java).apply {
                    putExtra("EXT_TITLE", getString(R.string.force_update_version_title))
                    putExtra("EXT_MESSAGE", getString(R.string.force_update_version_message))
                    putExtra("EXT_POSITIVE_BTN_TEXT", getString(R.string.action_update))

                    // A missing or empty flag, or any value other than exactly "True", adds a
                    // Cancel button. "True" leaves only the Update button and turns offline mode
                    // off while the intent is being built, before the dialog appears.
                    val isRequiredUpdateValue = versionInfo.Android_VersionRequireUpdate
                    if (isRequiredUpdateValue.isNullOrEmpty()) {
                        putExtra("EXT_NEGATIVE_BTN_TEXT", getString(R.string.action_cancel))
                    } else if (versionInfo.Android_VersionRequireUpdate == "True") {
                        userManager.setOfflineMode(false)
                    } else {
                        putExtra("EXT_NEGATIVE_BTN_TEXT", getString(R.string.action_cancel))
                    }

                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                startActivity(intent)

                // Set after startActivity and replaced on every qualifying event, so the most
                // recently registered listener handles the clicks.
                DialogActivity.setClickListener(object : DialogActivity.DialogClickListener {
                    override fun onPositiveClick() {
                        // Tries the store app's market scheme first; if no activity can handle it,
                        // the ActivityNotFoundException falls back to the store's web page.
                        try {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=io.example.thailand.dms.prod")
                            ).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            }
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=io.example.thailand.dms.prod")
                            ).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            }
                            startActivity(intent)
                        }
                    }

                    // Declining switches the user to offline mode with auto sync enabled.
                    override fun onNegativeClick() {
                        userManager.setOfflineMode(true)
                        userManager.setAutoSync(true)
                    }

                    override fun onNeutralClick() {}
                })
            }
        }
    }

}
