package io.zenlenix.thailand.dms.prod

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ProcessLifecycleOwner
import com.zenlenix.hcs.service.AutoStartService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The host's part that Robolectric leaves to each test (its lists are cleared after every test):
 * what the device itself would give the app once it runs on it.
 */
object Host {
    fun prepare() {
        val app = RuntimeEnvironment.getApplication()
        // The app's sounds (res/raw) are media the player opens; MediaPlayer.create gives null for others.
        for (field in R.raw::class.java.fields) {
            val source = DataSource.toDataSource("android.resource://${app.packageName}/${field.getInt(null)}")
            ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo())
        }
        // The process's lifecycle (foreground or not): on a device the app's startup provider (manifest)
        // attaches it to the app when the process starts, which Robolectric doesn't do; and each test is a
        // new process, while the owner is a static that outlives a test with its counts of started screens.
        val owner = ProcessLifecycleOwner.get()
        for ((name, value) in listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true)) {
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
        ProcessLifecycleOwner::class.java.getDeclaredMethod("init", Context::class.java).apply { isAccessible = true }.invoke(null, app)
        // Binding the shift's AutoStartService gives its binder, as the system does (the job list binds it).
        val service = Robolectric.buildService(AutoStartService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AutoStartService::class.java), service.onBind(Intent(app, AutoStartService::class.java))
        )
    }
}
