package app.chat

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.zenlenix.hcs.entity.ManifestContainerEntity
import com.zenlenix.hcs.view.activity.JobScreens
import com.zenlenix.hcs.view.activity.JobScreens.clickWhenShown
import com.zenlenix.hcs.view.activity.JobScreens.findText
import io.zenlenix.thailand.dms.prod.R
import io.zenlenix.thailand.dms.prod.StandIns
import io.zenlenix.thailand.dms.prod.Steps
import io.zenlenix.thailand.dms.prod.Steps.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContainerCollectionFragmentTest {

    @Before
    fun startedAtThePickUp() {
        // Somchai's export job, started and at the pick-up, its container still to be reported.
        StandIns.backend.updateJob(3001, """{"jobStatus":3,"jobStatusLabel":"On Going","jobStartDateTime":"${java.time.LocalDate.now()} 08:40:00","locationStatus":"FromArrived"}""")
    }

    /** The job's screen with the container form open at its number field. */
    private fun containerForm(): Pair<Activity, AutoCompleteTextView> {
        val main = Steps.signIn()
        val (job, _) = JobScreens.open(main, "ZEN-EXP-24001", button = true)
        // The button shows from the start but is handed its listener only when the job's details are bound.
        waitUntil("job details bound") { job.findViewById<View>(R.id.btnEnterContainer1Info)?.hasOnClickListeners() == true }
        job.clickWhenShown(R.id.btnEnterContainer1Info)
        waitUntil("no container information yet") { job.findViewById<View>(R.id.emptyContainerInfoLayout)?.isShown == true }
        job.clickWhenShown(R.id.tvEditContainerInfo)
        val number = job.findViewById<AutoCompleteTextView>(R.id.et_container_info_container_no)
        waitUntil("number field") { number.isShown }
        // Suggestions come from the job's container list, handed to the field when it arrives.
        waitUntil("the job's container list") { number.adapter != null }
        return job to number
    }

    private val sent get() = StandIns.backend.job(3001).getAsJsonArray("containers")[0].asJsonObject

    /** A wrongly formed number is refused; a suggested one is looked up, sealed, sent and shown on the job. */
    @Test
    fun containerEnteredAtThePickUp() {
        val (job, number) = containerForm()

        number.setText("CMAU34")
        val error = job.findViewById<TextView>(R.id.tvContainerErrorLabel)
        assertTrue(error.isShown)
        assertEquals(job.getString(R.string.wrong_container_number_format), error.text.toString())

        number.setText("CMAU")
        waitUntil("suggestion") { number.adapter?.count == 1 }
        assertEquals("CMAU3456789", (number.adapter.getItem(0) as ManifestContainerEntity).containerNumber)
        number.onItemClickListener.onItemClick(ListView(job).apply { adapter = number.adapter }, null, 0, 0)
        waitUntil("looked up") { job.findViewById<View>(R.id.containerInfoResultView).isShown }
        assertTrue(!error.isShown)
        job.findViewById<View>(R.id.rdContentTypeOne).performClick()
        job.findViewById<EditText>(R.id.et_container_info_seal_number).setText("SL-777")
        job.clickWhenShown(R.id.bt_container_info_update)

        waitUntil("sent") { sent.get("containerNumber").asString == "CMAU3456789" }
        assertEquals("SL-777", sent.get("sealNumber").asString)
        waitUntil("shown on the job") { job.findViewById<TextView>(R.id.tvContainer1SizeAndNumber).let { it.isShown && it.text.contains("CMAU3456789") } }
        assertTrue(job.findViewById<TextView>(R.id.tvContainer1SealAndTareWeight).text.contains("SL-777"))
    }

    /** A manifest container whose origin comes as null is still picked from the suggestions. */
    @Test
    fun aSuggestionWithoutAnOriginIsPicked() {
        StandIns.backend.updateJob(3001, """{"manifest":[{"containerNumber":"CMAU3456789","locationFrom":null}]}""")
        val (_, number) = containerForm()
        number.setText("CMAU")
        waitUntil("suggestion") { number.adapter?.count == 1 }
        number.showDropDown()
        waitUntil("shown") { number.isPopupShowing }
        number.listSelection = 0
        number.performCompletion()
        waitUntil("picked") { number.text.toString() == "CMAU3456789" }
    }

    /**
     * A number the registry doesn't know, on a job that asks no content type: 40' and GP picked by hand, saved on
     * the job as that type and shown there.
     */
    @Test
    fun anUnknownContainerIsSavedWithTheTypePickedByHand() {
        StandIns.backend.updateJob(3001, """{"isContentSelectable":false}""")
        val (job, number) = containerForm()
        number.setText("SEGU4455667")
        job.clickWhenShown(R.id.rdForty)
        val types = job.findViewById<RecyclerView>(R.id.recycler_container_type)
        waitUntil("the 40' types") { types.findText("GP") != null }
        var row = types.findText("GP")!!
        while (row.parent !== types) row = row.parent as View
        row.performClick()
        job.findViewById<EditText>(R.id.et_container_info_seal_number).setText("SL-778")
        job.findViewById<EditText>(R.id.et_container_info_tare_weight_number).setText("3750")
        job.clickWhenShown(R.id.bt_container_info_update)

        waitUntil("sent") { sent.get("containerNumber").asString == "SEGU4455667" }
        assertEquals(2, sent.get("containerTypeAndSizeId").asInt)
        waitUntil("shown on the job") { job.findViewById<TextView>(R.id.tvContainer1SizeAndNumber).let { it.isShown && it.text.contains("SEGU4455667") } }
    }
}
