package com.obrerio.gpxlogger;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v7.app.b;

/**
 * Confirmation before quitting; it is not cancellable by back or an outside tap.
 */
public class ExitDialog extends l {
    public static ExitDialog newInstance() {
        return new ExitDialog();
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        return new b.a(j()).b(R.string.exitAlert).a(R.string.warning)
                .c(R.drawable.ic_warning).a(false).a(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ActivityMain) k()).onExit();
                        // onExit runs before finish so the activity can clean up first.
                        k().finish();
                    }
                }).b(R.string.cancel, null).b();
    }
}
