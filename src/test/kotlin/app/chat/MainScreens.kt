package app.chat

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sendbird.android.SendBirdServer
import com.zenlenix.hcs.service.AutoStartService
import com.zenlenix.hcs.view.activity.MainActivity
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.DeviceSteps
import io.zenlenix.thailand.dms.prod.Steps
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.junit.Assert.assertEquals

/**
 * Steps of the main screen's tests: the device as the app finds it, the job list's cards as the
 * driver sees them, the dialogs on screen.
 */
internal object MainScreens {

    /** Seeded servers and the device (DeviceSteps). */
    fun device() {
        SendBirdServer.reset()
        DeviceSteps.device()
        // Sounds play (a chat message rings): Robolectric's player needs to know their length.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
    }

    /** Waits until [actual] gives [expected]; fails showing what it gave last. */
    fun <T> eventually(what: String, expected: T, actual: () -> T) {
        try {
            Steps.waitUntil(what) { actual() == expected }
        } catch (e: AssertionError) {
            assertEquals(what, expected, actual())
        }
    }

    /**
     * The driver answers the permission dialog on screen ([grant] or deny), as the system
     * delivers it back to the activity.
     */
    fun answerPermissions(activity: Activity, grant: Boolean) {
        var request: Intent? = null
        Steps.waitUntil("a permission request") {
            request = generateSequence { shadowOf(activity).nextStartedActivity }
                .firstOrNull { it.action == "android.content.pm.action.REQUEST_PERMISSIONS" } ?: request
            request != null
        }
        val names = request!!.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
        val results = IntArray(names.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
    }

    /** The job list in the main frame, once it shows at least [cards] trip cards. */
    fun jobList(main: MainActivity, cards: Int = 1): JobListFragment {
        Steps.waitUntil("the job list with $cards cards") {
            (main.getCurrentFragment() as? JobListFragment)?.view?.let { cards(main.getCurrentFragment() as JobListFragment).size >= cards } == true
        }
        return main.getCurrentFragment() as JobListFragment
    }

    /** The trip cards by job code, laid out as a tall screen would show them all. */
    fun cards(list: JobListFragment): Map<String, View> {
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rvJobList)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .filter { it.findViewById<TextView>(R.id.tvJobName) != null }
            .associateBy { it.findViewById<TextView>(R.id.tvJobName).text.toString() }
    }

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /** The next activity [from] started that is a [screen], skipping others (permission requests …). */
    fun started(from: Activity, screen: Class<out Activity>): Intent {
        var found: Intent? = null
        Steps.waitUntil("${screen.simpleName} started") {
            generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
                ?.let { found = it }
            found != null
        }
        return found!!
    }

    /** The AlertDialog showing last. */
    fun alert(): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }

    /** Every text a dialog shows. */
    fun texts(dialog: Dialog): List<String> = texts(dialog.window!!.decorView)

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
