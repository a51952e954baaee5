// Stand-in for Google Play services location (com.google.android.gms:play-services-location):
// the part of the Play services app that watches geofences. It keeps the registered geofences with their
// PendingIntents, follows the GPS and network providers of Android's LocationManager while any are
// registered, and on each fix works out which circles the device entered or left (Location.distanceBetween).
// Each transition is sent through the geofence's PendingIntent with the extras GeofencingEvent.fromIntent
// reads. When location is switched off, every PendingIntent gets a GEOFENCE_NOT_AVAILABLE event and the
// geofences are dropped.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class GeofenceMonitor implements LocationListener {
    private static final String TAG = "GeofenceMonitor";
    static final int MAX_GEOFENCES = 100;
    static final int MAX_PENDING_INTENTS = 5;

    private static GeofenceMonitor instance;

    /** One per device LocationManager: a new one (a restarted process) starts with no geofences. */
    static synchronized GeofenceMonitor get(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.locationManager() != app.getSystemService(Context.LOCATION_SERVICE)) {
            instance = new GeofenceMonitor(app);
        }
        return instance;
    }

    private static final class Watched {
        final CircularGeofence geofence;
        final PendingIntent pendingIntent;
        final long expiresAt; // elapsedRealtime, or -1
        Boolean inside; // null until the first fix

        Watched(CircularGeofence geofence, PendingIntent pendingIntent, long expiresAt) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.expiresAt = expiresAt;
        }
    }

    private final Context context;
    /** By request id: adding a geofence with a known id replaces the earlier one. */
    private final Map<String, Watched> watched = new LinkedHashMap<>();
    private boolean listening;

    private GeofenceMonitor(Context context) {
        this.context = context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** 0, or the GeofenceStatusCodes code why nothing was added. */
    synchronized int add(GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager manager = locationManager();
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE;
        }
        Set<String> ids = new LinkedHashSet<>(watched.keySet());
        Set<PendingIntent> intents = new LinkedHashSet<>();
        for (Watched w : watched.values()) intents.add(w.pendingIntent);
        for (Geofence g : request.getGeofences()) ids.add(g.getRequestId());
        intents.add(pendingIntent);
        if (ids.size() > MAX_GEOFENCES) return GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES;
        if (intents.size() > MAX_PENDING_INTENTS) return GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS;

        long now = SystemClock.elapsedRealtime();
        ArrayList<Watched> added = new ArrayList<>();
        for (Geofence g : request.getGeofences()) {
            CircularGeofence geofence = (CircularGeofence) g;
            long expiresAt = geofence.expirationDuration < 0 ? -1 : now + geofence.expirationDuration;
            Watched w = new Watched(geofence, pendingIntent, expiresAt);
            watched.put(geofence.requestId, w);
            added.add(w);
        }
        startListening();
        // The state at registration: the initial trigger decides whether it is reported.
        Location location = FusedLocationProviderClient.newestKnownLocation(manager);
        if (location != null) {
            int initial = request.getInitialTrigger();
            for (Watched w : added) {
                w.inside = w.geofence.contains(location);
            }
            ArrayList<Watched> entered = new ArrayList<>();
            ArrayList<Watched> left = new ArrayList<>();
            for (Watched w : added) {
                // Only INITIAL_TRIGGER_ENTER and INITIAL_TRIGGER_EXIT are read;
                // INITIAL_TRIGGER_DWELL is ignored, since this stub has no dwell support.
                if (w.inside && (initial & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) entered.add(w);
                if (!w.inside && (initial & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) left.add(w);
            }
            send(Geofence.GEOFENCE_TRANSITION_ENTER, entered, location);
            send(Geofence.GEOFENCE_TRANSITION_EXIT, left, location);
        }
        return 0;
    }

    synchronized void remove(PendingIntent pendingIntent) {
        Iterator<Watched> it = watched.values().iterator();
        while (it.hasNext()) {
            if (it.next().pendingIntent.equals(pendingIntent)) it.remove();
        }
        if (watched.isEmpty()) stopListening();
    }

    private void startListening() {
        if (listening) return;
        LocationManager manager = locationManager();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(provider)) {
                // Every fix from both providers is taken at once, with zero interval and distance,
                // with none of the batching or power-saving thinning Play services applies.
                manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
            }
        }
        listening = true;
    }

    private void stopListening() {
        if (!listening) return;
        locationManager().removeUpdates(this);
        listening = false;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        long now = SystemClock.elapsedRealtime();
        ArrayList<Watched> entered = new ArrayList<>();
        ArrayList<Watched> left = new ArrayList<>();
        Iterator<Watched> it = watched.values().iterator();
        while (it.hasNext()) {
            Watched w = it.next();
            // Expiry is checked only when a fix arrives, so a lapsed geofence stays registered
            // until the next one; Play services drops it at its expiry time.
            if (w.expiresAt >= 0 && now >= w.expiresAt) {
                it.remove();
                continue;
            }
            boolean inside = w.geofence.contains(location);
            // The first fix after registration only records the state. So when no last-known
            // location existed at add time, the initial trigger is never reported, whereas Play
            // services reports it once it has a position.
            if (w.inside != null && w.inside != inside) {
                if (inside) entered.add(w);
                else left.add(w);
            }
            w.inside = inside;
        }
        send(Geofence.GEOFENCE_TRANSITION_ENTER, entered, location);
        send(Geofence.GEOFENCE_TRANSITION_EXIT, left, location);
        if (watched.isEmpty()) stopListening();
    }

    /** One intent per PendingIntent, holding all its geofences that made this transition. */
    private void send(int transition, ArrayList<Watched> changed, Location location) {
        Map<PendingIntent, ArrayList<CircularGeofence>> byIntent = new LinkedHashMap<>();
        for (Watched w : changed) {
            if ((w.geofence.transitionTypes & transition) == 0) continue;
            ArrayList<CircularGeofence> list = byIntent.get(w.pendingIntent);
            if (list == null) byIntent.put(w.pendingIntent, list = new ArrayList<>());
            list.add(w.geofence);
        }
        for (Map.Entry<PendingIntent, ArrayList<CircularGeofence>> e : byIntent.entrySet()) {
            send(e.getKey(), GeofencingEvent.transitionIntent(transition, e.getValue(), location));
        }
    }

    private void send(PendingIntent pendingIntent, Intent fillIn) {
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "PendingIntent cancelled, its geofences are dropped", e);
            remove(pendingIntent);
        }
    }

    @Override
    public synchronized void onProviderDisabled(String provider) {
        LocationManager manager = locationManager();
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return;
        Set<PendingIntent> intents = new LinkedHashSet<>();
        for (Watched w : watched.values()) intents.add(w.pendingIntent);
        watched.clear();
        stopListening();
        for (PendingIntent pendingIntent : intents) {
            send(pendingIntent, GeofencingEvent.errorIntent(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
