package app.chat

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import com.zenlenix.hcs.entity.ManifestContainerEntity
import com.zenlenix.hcs.view.activity.JobScreens
import com.zenlenix.hcs.view.activity.JobScreens.clickWhenShown
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContainerCollectionFragmentTest {

    @Before
    fun standIns() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        // Somchai's export job, started and at the pick-up, its container still to be reported.
        StandIns.backend.updateJob(3001, """{"jobStatus":3,"jobStatusLabel":"On Going","jobStartDateTime":"${java.time.LocalDate.now()} 08:40:00","locationStatus":"FromArrived"}""")
    }

    @Test
    fun containerEnteredAtPickup() {
        val main = Steps.signIn()
        val (job, _) = JobScreens.open(main, "ZEN-EXP-24001", button = true)
        job.clickWhenShown(R.id.btnEnterContainer1Info)
        // The screen says there is no container information yet; the driver taps edit.
        waitUntil("empty container info") { job.findViewById<View>(R.id.emptyContainerInfoLayout)?.isShown == true && job.findViewById<View>(R.id.recycler_container_type).let { it.isShown } }
        job.clickWhenShown(R.id.tvEditContainerInfo)
        val number = job.findViewById<AutoCompleteTextView>(R.id.et_container_info_container_no)
        waitUntil("number field") { number.isShown }
        number.setText("CMAU")
        println("ERROR LABEL ${job.findViewById<TextView>(R.id.tvContainerErrorLabel).text} shown=${job.findViewById<View>(R.id.tvContainerErrorLabel).isShown}")
        waitUntil("suggestion") { number.adapter?.count == 1 }
        println("SUGGESTION ${(number.adapter.getItem(0) as ManifestContainerEntity).containerNumber}")
        // The driver taps the suggestion in the drop-down list.
        number.onItemClickListener.onItemClick(android.widget.ListView(job).apply { adapter = number.adapter }, null, 0, 0)
        println("NUMBER ${number.text}")
        waitUntil("looked up") { job.findViewById<View>(R.id.containerInfoResultView).isShown }
        println("TYPE ${job.findViewById<TextView>(R.id.tvContainerSizeType).text} TARE ${job.findViewById<TextView>(R.id.tvContainerTareWeight).text}")
        job.findViewById<View>(R.id.rdContentTypeOne).performClick()
        job.findViewById<EditText>(R.id.et_container_info_seal_number).setText("SL-777")
        job.clickWhenShown(R.id.bt_container_info_update)
        waitUntil("saved") { StandIns.backend.job(3001).getAsJsonArray("containers")[0].asJsonObject.get("containerNumber").asString == "CMAU3456789" }
        println("BACKEND ${StandIns.backend.job(3001).getAsJsonArray("containers")}")
        waitUntil("shown on the job") { job.findViewById<TextView>(R.id.tvContainer1SizeAndNumber).let { it.isShown && it.text.contains("CMAU3456789") } }
        println("CARD ${job.findViewById<TextView>(R.id.tvContainer1SizeAndNumber).text} / ${job.findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).text}")
    }
}
