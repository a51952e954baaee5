package io.zenlenix.thailand.dms.prod

import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The host's part: the app's sounds (res/raw) are media the player can open, as on a device.
 * Robolectric's MediaPlayer opens only the sources a test declares (the list is cleared after each
 * test), and MediaPlayer.create(context, resId) gives null for others.
 */
object Sounds {
    fun playable() {
        val packageName = RuntimeEnvironment.getApplication().packageName
        for (field in R.raw::class.java.fields) {
            val source = DataSource.toDataSource("android.resource://$packageName/${field.getInt(null)}")
            ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo())
        }
    }
}
