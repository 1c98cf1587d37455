/*
 * Supplies TagItem rows to an AdapterView such as a spinner, using one custom layout for both the
 * closed view and the dropdown. Both go through getCustomView, which inflates a new row for each
 * call and sets its text from the tag's title.
 */
package com.veldatec.bodhiapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.items.TagItem;

import java.util.List;

public class DiscussionTagAdapter extends ArrayAdapter<TagItem> {
    Context mContext;
    List<TagItem> mTags;

    public DiscussionTagAdapter(Context context, int resource, List<TagItem> list) {
        // R.id.title is passed as the text view id that the base ArrayAdapter would use; the
        // resource argument is given to the base class, but getCustomView always inflates
        // discussion_tag_item.
        super(context, resource, R.id.title,list);
        mContext = context;
        // The same list the base class holds is kept here so getCustomView can index it by
        // position.
        mTags = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) { return getCustomView(position, convertView, parent); }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {return getCustomView(position, convertView, parent);}

    public View getCustomView(int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is not reused.
        View row = inflater.inflate(R.layout.discussion_tag_item, parent, false);
        TextView title = row.findViewById(R.id.title);
        title.setText(mTags.get(position).title);
        return row;
    }
}
