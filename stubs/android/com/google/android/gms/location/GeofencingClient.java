// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// GeofencingClient. The geofences and their PendingIntents are kept by GeofenceMonitor, which follows
// Android's LocationManager and sends the PendingIntent on each transition (see GeofencingEvent).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GeofencingClient {
    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Fails with an ApiException carrying a GeofenceStatusCodes code. */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        int status = GeofenceMonitor.get(context).add(request, pendingIntent);
        if (status != 0) return Tasks.forException(new ApiException(new Status(status)));
        return Tasks.forResult(null);
    }

    /** Drops every geofence registered with this PendingIntent. */
    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        GeofenceMonitor.get(context).remove(pendingIntent);
        return Tasks.forResult(null);
    }
}
