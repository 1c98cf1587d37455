/*
 * Builds the rows of the navigation drawer from an array of items. An item with an empty title
 * becomes a plain divider or heading row with no data. Any other item shows its title and icon.
 * Rows are looked up by position in the array passed at construction.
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
 * Drawer navigation listview type custom to the drawer navigations.
 */
public class LVAdapterDrawer extends ArrayAdapter<GenericListViewItem>{

    private final Context context;
    private final GenericListViewItem[] values;

    public LVAdapterDrawer(Context context, GenericListViewItem[] values) {
        super(context, R.layout.fragment_navigation_listview, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // An empty title is the marker for a separator row. Title must be non-null here, because
        // contentEquals is called on it.
        if(values[position].title.contentEquals("")){

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This layout is returned as it is, with no text or image bound to it.
            View rowView = inflater.inflate(R.layout.drawer_title_list_view, parent, false);
            return rowView;

        }
        else {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The adapter itself was created with this same layout, which ArrayAdapter uses when
            // getView is not overridden.
            View rowView = inflater.inflate(R.layout.fragment_navigation_listview, parent, false);

            TextView titleTV = rowView.findViewById(R.id.lv_title);
            ImageView imageIV = rowView.findViewById(R.id.lv_image);

            titleTV.setText(values[position].title);
            imageIV.setImageResource(values[position].img_res);

            return rowView;
        }
    }
}
