package com.zenlenix.hcs.view.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Steps of the job tests: a trip card found in the job list (My Jobs), the screens it opens, and
 * the results they hand back.
 */
object JobScreens {

    /** The row of the job list that shows [jobCode], once the list has it. */
    fun row(main: Activity, jobCode: String): View {
        val list = main.findViewById<RecyclerView>(R.id.rvJobList)
        main.findViewById<View>(R.id.rdMyJobs).performClick()
        // The driver scrolls down the list until the card shows.
        var next = 0
        try { waitUntil("$jobCode in the job list") {
            if (list.findText(jobCode) == null && (list.adapter?.itemCount ?: 0) > 0) list.scrollToPosition(next++ % list.adapter!!.itemCount)
            list.findText(jobCode) != null
        } } catch (e: Throwable) {
            println("LIST items=${list.adapter?.itemCount} children=${list.childCount} h=${list.height} texts=${texts(list)}"); throw e }
        var v = list.findText(jobCode)!!
        while (v.parent !== list) v = v.parent as View
        return v
    }

    /** Taps the row (or its button) and opens the job screen the list starts for a result. */
    fun open(main: Activity, jobCode: String, button: Boolean = false): Pair<NewJobDetailsActivity, Intent> {
        val row = row(main, jobCode)
        (if (button) row.findViewById(R.id.btJobButton) else row).performClick()
        val intent = nextForResult(main, NewJobDetailsActivity::class.java)
        return Robolectric.buildActivity(NewJobDetailsActivity::class.java, intent).setup().get() to intent
    }

    /** The next activity [from] starts for a result whose class is [type]. */
    fun nextForResult(from: Activity, type: Class<*>): Intent {
        var intent: Intent? = null
        waitUntil("${type.simpleName} started") {
            intent = shadowOf(from).nextStartedActivityForResult?.intent
            intent?.component?.className == type.name
        }
        return intent!!
    }

    /** The next activity [from] starts whose class is [type]. */
    fun next(from: Activity, type: Class<*>): Intent {
        var intent: Intent? = null
        waitUntil("${type.simpleName} started") {
            intent = shadowOf(from).nextStartedActivity
            intent?.component?.className == type.name
        }
        return intent!!
    }

    /** Hands the result [finished] set back to [caller], as the system does when it finishes. */
    fun returnResult(caller: Activity, request: Intent, finished: Activity) {
        waitUntil("${finished.javaClass.simpleName} finished") { finished.isFinishing }
        shadowOf(caller).receiveResult(request, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
    }

    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    fun View.findText(text: String): View? {
        if (this is TextView && this.text.toString().contains(text)) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
        return null
    }

    /** The options dialog (DialogUtils.showOptionsDialogRes) on screen: its item [which] is tapped. */
    fun chooseOption(which: Int) {
        val dialog = org.robolectric.shadows.ShadowDialog.getShownDialogs()
            .filterIsInstance<androidx.appcompat.app.AlertDialog>().last { it.isShowing && it.listView != null }
        dialog.listView.performItemClick(null, which, which.toLong())
    }

    fun Activity.clickWhenShown(id: Int) {
        waitUntil("${resources.getResourceEntryName(id)} shown") { findViewById<View>(id)?.let { it.isShown && it.isEnabled } == true }
        findViewById<View>(id).performClick()
    }
}
