package io.zenlenix.thailand.dms.prod

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.zenlenix.hcs.HcsApp
import com.zenlenix.hcs.view.activity.SignInActivity
import com.zenlenix.hcs.view.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start: HcsApp from the manifest, then the launcher activity; the splash finishes and, signed
 * out, the sign-in screen shows. Also the README's start command (-Dtest=AppStartTest), which
 * prints the screen reached and saves a picture of it under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Before
    fun standIns() = DeviceSteps.device()

    @Test
    fun launcherLeadsToSignIn() {
        assertTrue(RuntimeEnvironment.getApplication() is HcsApp)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, next.component!!.className)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, next).setup().get()
        println("Start reached: ${signIn.javaClass.simpleName}")
        val screen = save(signIn.window.decorView, File("target/start-screen.png"))
        // The logo stands out from the screen beside it.
        val logo = signIn.findViewById<View>(R.id.logo_iv)
        val at = IntArray(2).also { logo.getLocationInWindow(it) }
        val y = at[1] + logo.height / 2
        assertNotEquals(screen.getPixel(at[0] - 4, y), screen.getPixel(at[0] + logo.width / 2, y))
    }

    private fun save(view: View, file: File): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved: ${file.absolutePath}")
        return bitmap
    }
}
