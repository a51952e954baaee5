/*
 * Shows the driver's profile, then replaces its photo through the gallery. After sign-in and the
 * storage permission, the profile is opened from the drawer and the name is awaited. A tap on the
 * avatar opens the options dialog, and the second option must start an ACTION_GET_CONTENT pick.
 * The result returns a red 40x30 PNG file, and the test waits for the backend to store a profile
 * image and for the avatar to show it cropped.
 */
package app.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {

    /** The driver's profile shown; a photo picked from the gallery uploaded and shown. */
    @Test
    fun profileShownThenNewPhotoUploadedAndShown() {
        val main = DriverSteps.signIn()
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        DriverSteps.openDrawerItem(main, R.id.navProfile)
        val profile = main.getCurrentFragment() as ProfileFragment
        val view = profile.requireView()
        waitUntil(what = "the profile") { view.findViewById<TextView>(R.id.fullNameText).text == "Somchai Jaidee" }

        view.findViewById<ImageView>(R.id.ivAvatar).performClick()
        val options = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 1 (id 1) is the second list item, the gallery pick.
        options.listView.performItemClick(null, 1, 1)
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)

        val photo = File(main.cacheDir, "picked.png")
        val picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // use closes the stream, so the file is complete before its URI is returned.
        photo.outputStream().use { picked.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        // profileImage is JSON null until the upload is stored.
        waitUntil(what = "the upload") { !StandIns.backend.profile("1001").get("profileImage").isJsonNull }
        val avatar = view.findViewById<ImageView>(R.id.ivAvatar)
        // The 40x30 picture, cropped to a circle: 30x30.
        waitUntil(what = "the new avatar") { avatar.drawable?.run { intrinsicWidth == 30 && intrinsicHeight == 30 } == true }
    }
}
