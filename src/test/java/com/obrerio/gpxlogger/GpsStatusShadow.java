package com.obrerio.gpxlogger;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's GPS: Robolectric refuses GpsStatus listeners above API 30, while Android still serves
 * them to apps that target API 28, as this one does, by turning each GnssStatus into a satellite
 * status event and filling GpsStatus from the last GnssStatus. This shadow does the same, and
 * keeps the extra commands sent to the providers.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
    private final Map<GpsStatus.Listener, GnssStatus.Callback> transports = new HashMap<>();
    private GnssStatus lastStatus;
    final List<String> commands = new ArrayList<>();

    @Implementation
    protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
        GnssStatus.Callback transport = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                lastStatus = status;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        };
        transports.put(listener, transport);
        return registerGnssStatusCallback(transport, new Handler(Looper.getMainLooper()));
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        GnssStatus gnssStatus = lastStatus != null ? lastStatus : new GnssStatus.Builder().build();
        return ReflectionHelpers.callStaticMethod(GpsStatus.class, "create",
                ClassParameter.from(GnssStatus.class, gnssStatus), ClassParameter.from(int.class, 0));
    }

    @Implementation
    protected boolean sendExtraCommand(String provider, String command, Bundle extras) {
        commands.add(provider + " " + command);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        GnssStatus.Callback transport = transports.remove(listener);
        if (transport != null) {
            unregisterGnssStatusCallback(transport);
        }
    }
}
