/*
 * Spinner adapter whose rows show a label from the string array next to the icon at the same
 * position in the TypedArray. The closed spinner and its drop-down list both use the same row
 * built by one method.
 */
package com.obrerio.gpxlogger;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class IconSpinnerAdapter extends ArrayAdapter<String> {
    private final TypedArray icons;

    public IconSpinnerAdapter(Context context, int textViewResourceId, String[] spinnerData,
                              TypedArray icons) {
        super(context, textViewResourceId, spinnerData);
        this.icons = icons;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    /**
     * A new spinner_icon row is inflated on every call, and convertView is not reused. A position
     * with no icon resource yields resource id 0.
     */
    private View buildView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.spinner_icon, parent, false);

        TextView textView = view.findViewById(R.id.spinnerText);
        String text = getItem(position);
        textView.setText(text);

        ImageView img = view.findViewById(R.id.spinnerImage);
        img.setImageResource(icons.getResourceId(position, 0));

        return view;
    }
}
