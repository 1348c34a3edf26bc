package org.mitarex.avesha.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Lists IDescription items by their description, in array order. The layout is a TextView or
 * holds one with the id android.R.id.text1.
 */
public class DescriptionAdapter extends ArrayAdapter<IDescription> {

    private final int layout;

    public DescriptionAdapter(Context context, int layout, IDescription[] items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
        text.setText(getItem(position).getDescription());
        return view;
    }
}
