/*
 * Builds the about box: onCreateDialog inflates the about layout, appends a small version line
 * below the name text, fills the eula text view from the raw eula resource through
 * AppUtils.readRawResource, and wraps the view in an AlertDialog whose OK button has no listener,
 * so pressing it simply dismisses the dialog.
 */
package com.obrerio.gpxlogger;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

@SuppressWarnings("PMD.VariableNamingConventionsCheck")
public class AboutDialog extends DialogFragment {
	
	public static AboutDialog
	newInstance() {
		return new AboutDialog();
	}

	@Override
	public Dialog
	onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.about, null);
		TextView tvName = (TextView) view.findViewById(R.id.name);
		TextView tvEULA = (TextView) view.findViewById(R.id.eula);
        
        tvName.append(Html.fromHtml("<br/><small>v1.7.2</small>"));
		tvEULA.setText(AppUtils.readRawResource(getContext(), R.raw.eula));

		return new AlertDialog.Builder(getActivity())
				.setView(view)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
