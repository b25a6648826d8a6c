/*
 * Asks for confirmation and, on OK, sends the GPS provider a series of extra commands through
 * LocationManager: first delete_aiding_data, then force_xtra_injection and force_time_injection.
 * Cancel dismisses the dialog.
 */
package com.obrerio.gpxlogger;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class ResetGpsDialog extends DialogFragment {

    public static ResetGpsDialog newInstance() {
        return new ResetGpsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.resetGPS_).setMessage(R.string.resetMessage)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The LocationManager is looked up from the hosting activity each time
                            // OK is pressed.
                            LocationManager service = (LocationManager) getActivity()
                                    .getSystemService(
                                            Context.LOCATION_SERVICE);
                            // The command names are plain strings passed to sendExtraCommand. The
                            // first call gets null extras, and the next two share one empty
                            // Bundle, sent in this order.
                            service.sendExtraCommand("gps",
                                    "delete_aiding_data", null);

                            Bundle extras = new Bundle();
                            service.sendExtraCommand("gps",
                                    "force_xtra_injection", extras);
                            service.sendExtraCommand("gps",
                                    "force_time_injection", extras);
                        } catch (SecurityException e) {
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
        return builder.create();
    }

}
