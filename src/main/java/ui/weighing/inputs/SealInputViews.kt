/*
 * Groups the nullable views of one container's seal entry: input, error, label, value, plus input
 * and edit view groups.
 */
package ui.weighing.inputs

import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group

class SealInputViews(
    val containerId: Int,
    val sealInput: EditText?,
    val errorView: TextView?,
    val inputLabel: TextView?,
    val valueView: AppCompatTextView?,
    val inputGroup: Group?,
    val editGroup: Group?,
)
