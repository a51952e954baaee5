/*
 * Carries one Boolean flag; @Keep stops code shrinking from removing or renaming the class.
 */
package com.zenlenix.hcs.entity.request

import androidx.annotation.Keep

@Keep
class NewUpdateShiftBody(
    val isChangedToOnShift: Boolean
)
