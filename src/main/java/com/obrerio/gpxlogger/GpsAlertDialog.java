/*
 * Shows the alertGps warning. OK opens the system location source settings screen so the user can
 * change location providers, and Cancel only closes the dialog.
 */
package com.obrerio.gpxlogger;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class GpsAlertDialog extends DialogFragment {
    public static GpsAlertDialog newInstance() {
        return new GpsAlertDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setCancelable(false) stops the dialog being dismissed by back or an outside tap.
        return new AlertDialog.Builder(getContext()).setMessage(R.string.alertGps).setTitle(R.string.warning)
                .setIcon(R.drawable.ic_warning).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent action targets the platform's location source settings
                        // screen, and it is started from this fragment when OK is pressed.
                        Intent panel = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(panel);
                    }
                }).setNegativeButton(R.string.cancel, null).create();
    }
}
