/*
 * Default dismiss handler that sets NewJobDetailsActivity's broadcast-refresh flag to true.
 */
package com.zenlenix.hcs.view.activity

interface NoVehicleDialogCallback : NoVehicleAssignedDialog.DismissListener {
    override fun onDismiss() {
        NewJobDetailsActivity.setBroadcastRefresh(true)
    }
}
