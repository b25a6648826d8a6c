/*
 * Reacts to a broadcast by starting ServiceGps when the startOnBoot setting is on. The extras
 * carry a booted flag and the minimum time, minimum distance and save directory read from
 * AppSettings.
 */
package com.obrerio.gpxlogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Boot extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final AppSettings settings = new AppSettings(context);
        // When the setting is off, the broadcast is ignored and nothing is started.
        if (settings.startOnBoot) {
            final Bundle extras = new Bundle();
            extras.putBoolean("booted", true);
            extras.putFloat("minTime", settings.minTime);
            extras.putFloat("minDistance", settings.minDistance);
            extras.putString("saveDirectory", settings.saveDirectory);
            Intent serviceIntent = new Intent(context, ServiceGps.class);
            serviceIntent.putExtras(extras);
            context.startService(serviceIntent);
        }
    }

}
