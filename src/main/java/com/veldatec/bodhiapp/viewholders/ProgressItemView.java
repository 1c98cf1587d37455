/*
 * A LinearLayout that inflates its progress-row layout into itself and exposes a title and two
 * score text views. Every constructor calls init, so the child views exist whether the view is
 * built in code or from XML. setData then fills all three texts in one call.
 */
package com.veldatec.bodhiapp.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldatec.bodhiapp.R;

public class ProgressItemView extends LinearLayout {

    public TextView mTitle;
    public TextView mInScoreProgress;
    public TextView mOutScoreProgress;

    public ProgressItemView(Context context) {
        super(context);
        init(context);
    }

    public ProgressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true adds the inflated children to this layout and
        // returns this view, so the lookups below search its own children.
        View v = inflater.inflate(R.layout.progress_content_item, this, true);
        mTitle = v.findViewById(R.id.title);
        mInScoreProgress = v.findViewById(R.id.in_video_score);
        mOutScoreProgress = v.findViewById(R.id.out_video_score);
    }

    /**
     * Shows the strings exactly as given, so callers must format the scores before passing them.
     */
    public void setData(String title, String inProgress, String outProgress){
        mTitle.setText(title);
        mInScoreProgress.setText(inProgress);
        mOutScoreProgress.setText(outProgress);
    }
}
