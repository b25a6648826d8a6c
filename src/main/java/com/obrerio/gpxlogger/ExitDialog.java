/*
 * Shows a warning that back or an outside tap cannot close, asking the user to confirm leaving. OK
 * stops recording in the hosting activity and then finishes it, while Cancel only closes the
 * dialog.
 */
package com.obrerio.gpxlogger;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class ExitDialog extends DialogFragment {
    public static ExitDialog newInstance() {
        return new ExitDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext()).setMessage(R.string.exitAlert).setTitle(R.string.warning)
                .setIcon(R.drawable.ic_warning).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    // The cast requires the host to be ActivityMain; any other hosting activity
                    // makes this click throw ClassCastException.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ActivityMain) getActivity()).stopRecording();
                        // stopRecording runs before finish so the activity can clean up first.
                        getActivity().finish();
                    }
                }).setNegativeButton(R.string.cancel, null).create();
    }
}
