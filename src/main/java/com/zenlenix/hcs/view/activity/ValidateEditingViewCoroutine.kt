/*
 * Returns validateAll(true) from the activity's jobDetailContainer view as JobDetailsActivity's
 * editing-view check.
 */
package com.zenlenix.hcs.view.activity

import com.zenlenix.hcs.ui.widget.JobDetailContainerView
import io.zenlenix.thailand.dms.prod.R.id as ViewIds

internal fun JobDetailsActivity.validateEditingView(): Boolean =
    findViewById<JobDetailContainerView>(ViewIds.jobDetailContainer).validateAll(true)
