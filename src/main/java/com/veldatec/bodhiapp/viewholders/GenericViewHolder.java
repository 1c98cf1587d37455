/*
 * Holds the common card views of a list row: title, subtitle text, card image, logo and a
 * container. Subclasses add their own lookups after this constructor has run.
 */
package com.veldatec.bodhiapp.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldatec.bodhiapp.R;

public class GenericViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView title;
    public TextView description;
    public ImageView image;
    public ImageView logo;
    public LinearLayout ll;

    public GenericViewHolder(View v) {
        super(v);
        rootView = v;
        title = v.findViewById(R.id.title);
        // The description field is bound to the subtitle id.
        description = v.findViewById(R.id.subtitle);
        image = v.findViewById(R.id.card_image);
        logo = v.findViewById(R.id.logo_image);
        ll = v.findViewById(R.id.ll);
    }
}
