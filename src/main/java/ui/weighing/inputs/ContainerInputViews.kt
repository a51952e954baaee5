package ui.weighing.inputs

import android.widget.AutoCompleteTextView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group

/**
 * Container number views for the container identified by containerId; driverToReport may
 * be null.
 */
class ContainerInputViews(
    val containerId: Int,
    val numberInput: AutoCompleteTextView?,
    val errorView: TextView?,
    val driverToReport: Boolean?,
    val valueView: AppCompatTextView?,
    val inputGroup: Group?,
    val editGroup: Group?,
)
