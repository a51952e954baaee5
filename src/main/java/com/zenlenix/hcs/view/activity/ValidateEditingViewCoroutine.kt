package com.zenlenix.hcs.view.activity

import com.zenlenix.hcs.ui.widget.JobDetailContainerView
import ids.ViewIds

internal fun JobDetailsActivity.validateEditingView(): Boolean =
    findViewById<JobDetailContainerView>(ViewIds.jobDetailContainer).validateAll(true)
