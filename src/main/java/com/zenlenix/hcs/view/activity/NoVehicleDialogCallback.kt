package com.zenlenix.hcs.view.activity

class NoVehicleDialogCallback : NoVehicleAssignedDialog.Listener {
    override fun onNoVehicleConfirmed() {
        // This only flags NewJobDetailsActivity for a refresh, and nothing else happens here.
        NewJobDetailsActivity.setBroadcastRefresh(true)
    }
}
