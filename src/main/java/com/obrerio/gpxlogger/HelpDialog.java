/*
 * Builds a help dialog whose text comes from the raw help resource rendered as HTML, with its
 * links made tappable; OK only closes it.
 */
package com.obrerio.gpxlogger;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class HelpDialog extends DialogFragment {
    public static HelpDialog newInstance() {
        return new HelpDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // No parent is passed because the AlertDialog supplies the container once the view is set
        // on the builder.
        final View view = inflater.inflate(R.layout.help, null);

        TextView text = (TextView) view.findViewById(R.id.helpText);
        text.setClickable(true);
        text.setText(Html.fromHtml(AppUtils.readRawResource(getContext(), R.raw.help)));
        // Without LinkMovementMethod, the links produced by fromHtml would show but not respond to
        // taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view).setPositiveButton(R.string.ok, null);

        return builder.create();
    }
}
