/*
 * Starts the splash on a prepared device, waits for the work tagged CONSTANTS_WORK_TAG to finish,
 * and checks that it succeeded. It then builds the sign-in screen from the intent the splash
 * started. That screen's phone-code spinner must list exactly these eight codes in this order.
 */
package com.zenlenix.hcs.worker

import android.os.Looper
import android.widget.Spinner
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.zenlenix.hcs.view.activity.SignInActivity
import com.zenlenix.hcs.view.activity.SplashActivity
import io.zenlenix.thailand.dms.prod.DeviceSteps.app
import io.zenlenix.thailand.dms.prod.DeviceSteps.device
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Constants sync: the splash enqueues ConstantWorker, which stores the backend's phone codes and
 * companies; the sign-in screen lists those phone codes.
 */
@RunWith(RobolectricTestRunner::class)
class ConstantWorkerTest {

    @Test
    fun theSplashSyncsThePhoneCodesTheSignInScreenOffers() {
        // Prepares the device once for this application, including the validated network that
        // WorkManager's network constraint looks for.
        device()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advances the main looper three seconds so the splash's delayed steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // A lambda, so every call asks WorkManager afresh for the states of the tagged work.
        val sync = { WorkManager.getInstance(app).getWorkInfosByTag("CONSTANTS_WORK_TAG").get().map { it.state } }
        // all is true on an empty list, so isNotEmpty keeps the wait from ending before any work
        // is enqueued.
        waitUntil("constants sync run") { sync().isNotEmpty() && sync().all { it.isFinished } }
        // Exactly one run, and it succeeded.
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), sync())
        // The sign-in screen is built from the intent the splash started, as the system would
        // launch it.
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val spinner = signIn.findViewById<Spinner>(R.id.spPhoneCode)
        waitUntil("phone codes") { (spinner.adapter?.count ?: 0) > 0 }
        val codes = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }
        // The adapter's order must match this list item by item, e.g. +66 last at index 7.
        assertEquals(listOf("+86", "+62", "+855", "+856", "+95", "+60", "+65", "+66"), codes)
    }
}
