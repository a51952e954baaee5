/*
 * Groups the nullable views of one container's tare weight entry: input, error, shown value, and
 * the input and edit view groups.
 */
package ui.weighing.inputs

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group

class TareWeightInputViews(
    val containerId: Int,
    val tareWeightInput: AppCompatEditText?,
    val errorView: AppCompatTextView?,
    val valueView: AppCompatTextView?,
    val inputGroup: Group?,
    val editGroup: Group?,
)
