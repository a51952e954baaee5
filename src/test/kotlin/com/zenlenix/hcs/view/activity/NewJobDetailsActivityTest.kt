package com.zenlenix.hcs.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewJobDetailsActivityTest {

    @Before
    fun standIns() {
        org.robolectric.shadows.ShadowLog.stream = System.out
    }

    @Test
    fun activeJob() {
        val main = Steps.signIn(phone = "+66 823456789", password = "Kanya2024x")
        println("MAIN reached ${main.javaClass.simpleName}")
        val list = main.findViewById<RecyclerView>(R.id.rvJobList)
        main.findViewById<View>(R.id.rdMyJobs).performClick()
        try { waitUntil("job list") { list.findText("ZEN-EXP-24101") != null } } catch (e: Throwable) {
            println("LIST items=${list.adapter?.itemCount} children=${list.childCount} shown=${list.isShown} w=${list.width} h=${list.height} texts=${texts(list)}")
            throw e
        }
        list.findText("ZEN-EXP-24101")!!.rowOf(list).performClick()
        idle()
        val open = shadowOf(main).nextStartedActivityForResult
        println("OPEN ${open?.intent} ${open?.requestCode}")
        val job = Robolectric.buildActivity(NewJobDetailsActivity::class.java, open.intent).setup().get()
        val action = job.findViewById<TextView>(R.id.btnAction)
        waitUntil("action") { action.isShown && action.text.isNotEmpty() }
        println("ACTION ${action.text}")
        action.performClick()
        var dialog: Intent? = null
        waitUntil("licence plate dialog") { dialog = shadowOf(job).nextStartedActivity; dialog?.component?.className == NoVehicleAssignedDialog::class.java.name }
        println("DIALOG ${dialog}")
        StandIns.backend.updateJob(3101, """{"containers":[{"id":"11","containerNumber":"MSKU7654321","containerTypeAndSizeId":3,"containerTypeAndSize":"40HC","sealNumber":"SL-1","tareWeight":"3900"}]}""")
        val confirm = Steps.open(dialog!!)
        confirm.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil("confirm done") { confirm.isFinishing }
        action.performClick()
        waitUntil("acknowledged") { StandIns.backend.job(3101).get("jobStatus").asInt == 2 && action.text.toString() == job.getString(R.string.action_start_job) }
        println("ACK OK, enabled=${action.isEnabled}")
        job.onBackPressed()
        waitUntil("details closed") { job.isFinishing }
        shadowOf(main).receiveResult(open.intent, shadowOf(job).resultCode, shadowOf(job).resultIntent)
        app.chat.JobListFragment.instance!!.onRefresh() // the driver pulls the list down
        waitUntil("start on the row") { list.findText("ZEN-EXP-24101")?.rowOf(list)?.findViewById<TextView>(R.id.btJobButton)?.text?.toString() == main.getString(R.string.action_start_job) }
        list.findText("ZEN-EXP-24101")!!.rowOf(list).findViewById<View>(R.id.btJobButton).performClick()
        var ongoing: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        waitUntil("details of the started job") { ongoing = shadowOf(main).nextStartedActivityForResult; ongoing?.intent?.component?.className == NewJobDetailsActivity::class.java.name }
        println("STARTED ${StandIns.backend.job(3101).get("jobStatus")} ${ongoing!!.intent} ${ongoing!!.intent.extras?.keySet()?.map { it + "=" + ongoing!!.intent.extras!!.get(it) }}")
        val job2 = Robolectric.buildActivity(NewJobDetailsActivity::class.java, ongoing!!.intent).setup().get()
        for ((button, step) in listOf(R.id.btnReachPickup to "FromArrived", R.id.btnLeftPickUp to "FromLeft", R.id.btnArrivedDropOff to "ToArrived")) {
            val b = job2.findViewById<View>(button)
            waitUntil("button for $step") { b.isShown && b.isEnabled }
            b.performClick()
            waitUntil(step) { StandIns.backend.job(3101).get("locationStatus").asString == step }
            println("STEP $step")
        }
        val end = job2.findViewById<View>(R.id.btnEndJob)
        waitUntil("end job") { end.isShown && end.isEnabled }
        end.performClick()
        waitUntil("end confirm") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("ended") { job2.isFinishing }
        println("ENDED ${StandIns.backend.job(3101).get("jobStatus")} result=${shadowOf(job2).resultCode}")
        shadowOf(main).receiveResult(ongoing!!.intent, shadowOf(job2).resultCode, shadowOf(job2).resultIntent)
        idle()
        println("LIST ${texts(list)}")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    private fun View.findText(text: String): View? {
        if (this is TextView && this.text.toString().contains(text)) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
        return null
    }

    private fun View.rowOf(list: RecyclerView): View {
        var v = this
        while (v.parent !== list) v = v.parent as View
        return v
    }
}
