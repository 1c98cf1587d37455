/*
 * Extends the generic card holder with a tick-mark image, looked up by id in the same row view.
 */
package com.veldatec.bodhiapp.viewholders;

import android.view.View;
import android.widget.ImageView;

import com.veldatec.bodhiapp.R;

public class ContentViewHolder extends GenericViewHolder {
    public ImageView tickmark;

    public ContentViewHolder(View v) {
        super(v);
        tickmark = v.findViewById(R.id.lv_tickmark);
    }
}
