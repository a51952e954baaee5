package ui.weighing.inputs

import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group

/**
 * Seal number views for the container identified by containerId, with separate input and edit
 * groups.
 */
class SealInputViews(
    val containerId: Int,
    val etSealNumber: EditText,
    val tvSealError: TextView,
    val tvSealInputLabel: TextView,
    val sealNoUpdated: AppCompatTextView,
    val sealNumberInputGp: Group,
    val sealNumberEditGp: Group,
)
