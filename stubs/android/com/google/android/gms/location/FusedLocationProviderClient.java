// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// FusedLocationProviderClient over Android's LocationManager. Updates come from the GPS and network
// providers (network only below PRIORITY_HIGH_ACCURACY), are thinned to the request's fastest interval
// and smallest displacement, and reach the callback as LocationResults on the request's looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    /** One registration per callback for the whole process, as with the Play services app. */
    private static final Map<LocationCallback, Updates> UPDATES = new HashMap<>();

    private final Context context;

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The most recent fix any provider knows of, or null. */
    public Task<Location> getLastLocation() {
        // The returned task is already complete and holds the newest last-known fix of the enabled
        // providers; Play services completes it later from its own fused estimate.
        return Tasks.forResult(newestKnownLocation(locationManager()));
    }

    static Location newestKnownLocation(LocationManager manager) {
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null
                    || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos()
                    || (location.getElapsedRealtimeNanos() == newest.getElapsedRealtimeNanos()
                        && location.getTime() > newest.getTime()))) {
                newest = location;
            }
        }
        return newest;
    }

    /** Registering a callback again replaces its earlier request. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (looper == null) looper = Looper.myLooper();
        if (looper == null) throw new IllegalStateException("no Looper on this thread and none given");
        LocationManager manager = locationManager();
        synchronized (UPDATES) {
            Updates old = UPDATES.remove(callback);
            if (old != null) old.stop();
            Updates updates = new Updates(manager, request, callback);
            UPDATES.put(callback, updates);
            updates.start(looper);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (UPDATES) {
            Updates old = UPDATES.remove(callback);
            if (old != null) old.stop();
        }
        return Tasks.forResult(null);
    }

    private static final class Updates implements LocationListener {
        private final LocationManager manager;
        private final LocationRequest request;
        private final LocationCallback callback;
        private Location lastDelivered;
        private long lastDeliveredAt;
        private boolean stopped;

        Updates(LocationManager manager, LocationRequest request, LocationCallback callback) {
            this.manager = manager;
            this.request = request;
            this.callback = callback;
        }

        void start(Looper looper) {
            List<String> providers = new ArrayList<>();
            // Only PRIORITY_HIGH_ACCURACY adds GPS; every other priority, PRIORITY_NO_POWER
            // included, actively requests network fixes, where Play services would give no-power
            // requests only fixes it already has.
            if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            providers.add(LocationManager.NETWORK_PROVIDER);
            List<String> existing = manager.getAllProviders();
            for (String provider : providers) {
                if (existing.contains(provider)) {
                    manager.requestLocationUpdates(provider, request.getInterval(),
                            request.getSmallestDisplacement(), this, looper);
                }
            }
        }

        void stop() {
            stopped = true;
            manager.removeUpdates(this);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (stopped) return;
            long now = SystemClock.elapsedRealtime();
            if (lastDelivered != null) {
                if (now - lastDeliveredAt < request.getFastestInterval()) return;
                if (lastDelivered.distanceTo(location) < request.getSmallestDisplacement()) return;
            }
            lastDelivered = location;
            lastDeliveredAt = now;
            // Each result holds a single location, and updates go on until removed; Play services
            // batches results when a max wait time is set and stops after the request's number of
            // updates, neither of which happens here.
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
