/*
 * Builds a ContainerInfoView under the app theme for one containerized job whose single container
 * asks the driver for container number, seal and tare weight. The tests then type into its fields.
 * The container-number field flags a bad check digit as soon as text is set.
 * validateAllFields(true) fills the three error labels until each field holds an accepted value.
 */
package com.zenlenix.hcs.ui.widget

import android.view.ContextThemeWrapper
import android.widget.TextView
import com.google.gson.Gson
import com.testcity.liuyao.searchablespinner.MyAutoCompleteTextView
import com.zenlenix.hcs.entity.NewJobEntity
import com.zenlenix.hcs.ui.model.mapper.NewJobListItemMapper
import io.zenlenix.thailand.dms.prod.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The container rows of an ongoing job: the ISO 6346 check digit, the length, seal and tare weight required. */
@RunWith(RobolectricTestRunner::class)
class ContainerInfoViewTest {

    /**
     * Built once per test instance, and JUnit creates a new instance for each test, so typing in
     * one test doesn't reach the other.
     */
    private val job = NewJobListItemMapper().map(Gson().fromJson(
        """{"id":9,"jobCode":"J-9","jobStatus":3,"isContainerizedJob":true,
           "containers":[{"id":"1","jobId":9,"isDriverToReportContainerNumber":true,"isDriverToReportSealNumber":true,"isDriverToReportTareWeight":true}]}""",
        NewJobEntity::class.java))

    private val view = ContainerInfoView(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)).apply {
        showContainerAndSealView(job, emptyList(), true)
    }

    private val number get() = view.findViewById<MyAutoCompleteTextView>(R.id.actvContainerNumber)

    @Test
    fun aWrongCheckDigitIsFlagged() {
        // Valid: the ISO 6346 weighted sum of CSQU305438 is 6185, and 6185 mod 11 is 3, the last
        // digit.
        number.setText("CSQU3054383")
        assertNull(number.error)
        // Only the last digit differs, so the check fails and the warning is set as the field's
        // error.
        number.setText("CSQU3054384")
        assertEquals("Cntr Number may be wrong", number.error.toString())
    }

    @Test
    fun numberLengthSealAndTareWeightAreRequired() {
        // Seven characters, too short for a container number.
        number.setText("CSQU305")
        assertFalse(view.validateAllFields(true))
        assertEquals(view.context.getString(R.string.job_details_container_no_error), view.findViewById<TextView>(R.id.tvContainerNumberError).text.toString())
        assertEquals(view.context.getString(R.string.serial_number_required), view.findViewById<TextView>(R.id.tvSealNumberError).text.toString())
        assertEquals(view.context.getString(R.string.job_details_tare_weight_required), view.findViewById<TextView>(R.id.tvTareWeightError).text.toString())

        number.setText("CSQU3054383")
        view.findViewById<TextView>(R.id.etSealNumber).text = "SL-1"
        view.findViewById<TextView>(R.id.etTareWeight).text = "2200"
        assertTrue(view.validateAllFields(true))
    }
}
