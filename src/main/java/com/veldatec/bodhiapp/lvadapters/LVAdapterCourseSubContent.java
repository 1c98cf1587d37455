/*
 * Fills each list row with an item's title, subtitle and icon resource, taken from the array given
 * at construction. The array is indexed directly by row position, so it must match the list's size
 * and order.
 */
package com.veldatec.bodhiapp.lvadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.items.GenericListViewItem;

/**
 * Generic listview type which shows heading and subtitle with an image icon.
 */
public class LVAdapterCourseSubContent extends ArrayAdapter<GenericListViewItem> {

    private final Context context;
    private final GenericListViewItem[] values;

    public LVAdapterCourseSubContent(Context context, GenericListViewItem[] values) {
        super(context, R.layout.content_list_view_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call and convertView is not reused, so no state from an
        // earlier row can carry over.
        View rowView = inflater.inflate(R.layout.content_list_view_item, parent, false);

        TextView headingTV = rowView.findViewById(R.id.heading);
        TextView subtitleTV = rowView.findViewById(R.id.subtitle);
        ImageView logoIV = rowView.findViewById(R.id.lv_logo);

        // img_res must be a valid drawable resource id, or setImageResource cannot load an image.
        headingTV.setText(values[position].title);
        subtitleTV.setText(values[position].subtitle);
        logoIV.setImageResource(values[position].img_res);

        return rowView;
    }
}
