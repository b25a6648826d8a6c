/*
 * Lets the user name and describe a waypoint before it is added. The Waypoint travels in the
 * fragment arguments, and the name field is prefilled with the point's formatted time. OK copies
 * both fields onto that Waypoint and hands it to the hosting ActivityMain, while Cancel discards
 * the input.
 */
package com.obrerio.gpxlogger;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.text.DateFormat;
import java.util.Date;

public class PoiDialog extends DialogFragment {
    private EditText poiName;
    private EditText poiDesc;

    public static PoiDialog newInstance(Waypoint poi) {
        PoiDialog dialog = new PoiDialog();

        Bundle bundle = new Bundle();
        // Kept in the arguments Bundle rather than a field, so it is restored if the framework
        // recreates the fragment.
        bundle.putParcelable("poi", poi);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Waypoint poi = (Waypoint) getArguments().getParcelable("poi");

        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View view = inflater.inflate(R.layout.add_poi, null);
        poiName = (EditText) view.findViewById(R.id.editPoiName);
        poiDesc = (EditText) view.findViewById(R.id.editPoiDesc);

        Date date = new Date(poi.getLocation().getTime());
        // The date part is in MEDIUM style and the time part in LONG style, in the default locale.
        // setSelectAllOnFocus lets typing replace this default name at once.
        String time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.LONG).format(date);
        poiName.setText(time);
        poiName.setSelectAllOnFocus(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.add_poi))
                .setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        poi.setName(poiName.getText().toString());
                        poi.setDescription(poiDesc.getText().toString());
                        ((ActivityMain) getActivity()).addWaypoint(poi);
                    }
                }).setNegativeButton(R.string.cancel, null);

        return builder.create();

    }
}
