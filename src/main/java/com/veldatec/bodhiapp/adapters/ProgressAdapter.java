/*
 * Lists progress groups, each with a title and two scores, and expands a group in place to list
 * its concepts with their own scores. The open or closed state lives in each group's isExpanded
 * flag inside the fragment's list, so a recycled or rebound holder is redrawn to match. A tap
 * flips that flag and writes the item back into mFragment.mValues. It then rebuilds or clears the
 * holder's contents container directly, without notifying the adapter.
 */
package com.veldatec.bodhiapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.fragments.RefreshBasedFragment;
import com.veldatec.bodhiapp.items.ProgressData;
import com.veldatec.bodhiapp.viewholders.ProgressItemView;
import com.veldatec.bodhiapp.viewholders.ProgressViewHolder;

public class ProgressAdapter extends RecyclerView.Adapter<ProgressViewHolder> {

    private Context mContext;
    private RefreshBasedFragment<ProgressData.ProgressGroupItem> mFragment;

    public ProgressAdapter(Context context, RefreshBasedFragment<ProgressData.ProgressGroupItem> f) {
        mContext = context;
        mFragment = f;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.progress_item, viewGroup, false);
        ProgressViewHolder vh = new ProgressViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ProgressViewHolder holder, final int position) {
        try {
            // Any exception while binding, such as an index past the list's end, is only logged by
            // the catch below, and the holder stays partly bound.
            ProgressData.ProgressGroupItem data = mFragment.getValues().get(position);
            holder.title.setText(data.title);
            holder.outScoreProgress.setText(data.getOutVideoScore());
            holder.inScoreProgress.setText(data.getInVideoScore());
            if (data.isExpanded) {
                expandLayout(data, holder);
            } else {
                // A collapsed row is emptied as well as hidden, since a recycled holder may still
                // hold another group's concept views.
                holder.contents.removeAllViewsInLayout();
                holder.contents.setVisibility(View.GONE);
            }

            //Expand or collapse the group when the view is clicked
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the entry at the position captured at bind time, flips isExpanded and
                    // stores it back so the next bind keeps the state.
                    if (data.isExpanded) {
                        ProgressData.ProgressGroupItem lgi = mFragment.getValues().get(position);
                        lgi.isExpanded = false;
                        mFragment.mValues.set(position, lgi);

                        holder.contents.removeAllViewsInLayout();
                        holder.contents.setVisibility(View.GONE);
                    } else {
                        ProgressData.ProgressGroupItem lgi = mFragment.getValues().get(position);
                        lgi.isExpanded = true;
                        mFragment.mValues.set(position, lgi);

                        expandLayout(lgi, holder);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the container with one ProgressItemView per concept, clearing it first, so a rebound
     * holder shows only this group's concepts.
     */
    public void expandLayout(ProgressData.ProgressGroupItem data, ProgressViewHolder pvh) {
        pvh.contents.removeAllViewsInLayout();
        // An empty concepts list leaves the container empty but still visible.
        for (ProgressData.ProgressContentItem contents : data.concepts) {
            ProgressItemView pi = new ProgressItemView(mContext);
            pi.setData(contents.title, contents.getInVideoScore(), contents.getOutVideoScore());
            pvh.contents.addView(pi);
        }
        pvh.contents.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mFragment.getValues().size();
    }

}
