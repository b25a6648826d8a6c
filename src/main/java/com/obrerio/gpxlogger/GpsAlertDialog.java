package com.obrerio.gpxlogger;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.b.l;
import android.support.v7.app.b;

/**
 * Non-cancellable warning; OK opens the system location source settings so the user can turn
 * location on.
 */
public class GpsAlertDialog extends l {
    public static GpsAlertDialog newInstance() {
        return new GpsAlertDialog();
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        // a(false) stops the dialog being dismissed by back or an outside tap.
        return new b.a(j()).b(R.string.alertGps).a(R.string.warning)
                .c(R.drawable.ic_warning).a(false).a(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent panel = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        a(panel);
                    }
                }).b(R.string.cancel, null).b();
    }
}
