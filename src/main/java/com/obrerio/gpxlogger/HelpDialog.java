package com.obrerio.gpxlogger;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v7.app.b;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the raw help resource as HTML with tappable links.
 */
public class HelpDialog extends l {
    public static HelpDialog newInstance() {
        return new HelpDialog();
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        LayoutInflater inflater = k().getLayoutInflater();

        final View view = inflater.inflate(R.layout.help, null);

        TextView text = (TextView) view.findViewById(R.id.helpText);
        // Links only respond to taps once the view is clickable and has LinkMovementMethod set.
        text.setClickable(true);
        text.setText(Html.fromHtml(AppUtils.readRawResource(j(), R.raw.help)));
        text.setMovementMethod(LinkMovementMethod.getInstance());

        b.a builder = new b.a(k()).b(view).a(R.string.ok, null);

        return builder.b();
    }
}
