/*
 * Caches a progress row's title, its two score texts and a contents container for a RecyclerView
 * adapter. It uses the same score ids as the progress item view.
 */
package com.veldatec.bodhiapp.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldatec.bodhiapp.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView title;
    public TextView inScoreProgress;
    public TextView outScoreProgress;
    public LinearLayout contents;

    public ProgressViewHolder(View v) {
        super(v);
        // Keeps the whole row view for callers that act on the entire item.
        rootView = v;
        title = v.findViewById(R.id.title);
        inScoreProgress = v.findViewById(R.id.in_video_score);
        outScoreProgress = v.findViewById(R.id.out_video_score);
        contents = v.findViewById(R.id.contents);
    }
}
