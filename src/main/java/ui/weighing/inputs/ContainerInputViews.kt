package ui.weighing.inputs

import android.widget.AutoCompleteTextView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group

/**
 * Container number views for the container identified by containerId; driverToReportContainer may
 * be null.
 */
class ContainerInputViews(
    val containerId: Int,
    val etContainerNumber: AutoCompleteTextView,
    val tvContainerError: TextView,
    val driverToReportContainer: Boolean?,
    val containerNoUpdated: AppCompatTextView,
    val containerNumberInputGp: Group,
    val containerNumberEditGp: Group,
)
