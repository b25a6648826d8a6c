/*
 * Shows a ViewCompass in an alert dialog with two toggles: one turns heading tracking on or off,
 * the other turns marker distance scaling on or off. The points, mode and transparency flag go
 * into the fragment's argument bundle in newInstance and are read back in onCreateDialog. The
 * compass starts in onResume and stops in onPause. A host that implements ResumeListener is told
 * each time the dialog resumes.
 */
package com.obrerio.compass;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.obrerio.compass.ViewCompass.CompassPoint;
import com.obrerio.compass.ViewCompass.Mode;

import java.util.ArrayList;

public class CompassDialog extends DialogFragment implements
        CompoundButton.OnCheckedChangeListener {
    private ViewCompass compassView;
    private ToggleButton trackToggle;
    private ToggleButton scaleToggle;
    private boolean transparent;
    private ResumeListener listener = null;

    public static CompassDialog newInstance(final ArrayList<CompassPoint> points,
                                            final Mode mode,
                                            final boolean transparent) {
        CompassDialog frag = new CompassDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("points", points);
        // The mode is stored by its ordinal and decoded with Mode.values(), so reordering the enum
        // changes what stored arguments mean.
        args.putInt("mode", mode.ordinal());
        args.putBoolean("transparent", transparent);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.vc_compass, null);
        compassView = (ViewCompass) view.findViewById(R.id.vc_compass);
        compassView.setMode(Mode.values()[getArguments().getInt("mode")]);
        // compassView is assigned just above, so the null check in setPoints passes and the points
        // reach the view.
        setPoints(getArguments().<CompassPoint>getParcelableArrayList("points"));

        trackToggle = (ToggleButton) view.findViewById(R.id.vc_toggleTrack);
        // The listener is attached before setChecked so that, if the checked state changes,
        // onCheckedChanged passes true to setTrack or setScaleDistance.
        trackToggle.setOnCheckedChangeListener(this);
        trackToggle.setChecked(true);
        scaleToggle = (ToggleButton) view.findViewById(R.id.vc_toggleScale);
        scaleToggle.setOnCheckedChangeListener(this);
        scaleToggle.setChecked(true);

        // A transparent dialog hides both toggles, and the visibility setters also test this
        // field, so later calls with true keep them hidden.
        transparent = getArguments().getBoolean("transparent");
        if (transparent) {
            setTrackVisible(false);
            setScaleVisible(false);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (transparent) {
            // Clears the background of the dialog's window so only the compass drawing shows.
            getDialog().getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ResumeListener leaves listener null, and onResume
            // then skips the callback.
            listener = (ResumeListener) context;
        } catch (ClassCastException e) {
            // Ignored
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton,
                                 final boolean isChecked) {
        // Any button other than the track toggle is treated as the scale toggle.
        if (compoundButton.getId() == R.id.vc_toggleTrack) {
            compassView.setTrack(isChecked);
        } else {
            compassView.setScaleDistance(isChecked);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enables the view's sources for its mode and starts its redraw loop; onPause releases
        // them.
        compassView.start();

        if (listener != null) {
            listener.onResumed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        compassView.stop();
    }

    public void setPoints(final ArrayList<CompassPoint> points) {
        if (compassView != null) {
            compassView.setPoints(points);
        }
    }

    public void setTrackVisible(final boolean visible) {
        // trackToggle is assigned in onCreateDialog, which must have run first; the toggle shows
        // only when asked and the dialog is not transparent.
        trackToggle.setVisibility(visible && !transparent
                ? View.VISIBLE : View.GONE);
    }

    public void setScaleVisible(final boolean visible) {
        scaleToggle.setVisibility(visible && !transparent
                ? View.VISIBLE : View.GONE);
    }
}
