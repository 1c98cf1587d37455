/*
 * Shows each notification item from the fragment's current list as a one-line card and passes taps
 * on it to a listener. It reuses the course_item layout and keeps only its title. The adapter
 * holds no list of its own: getItemCount and onBindViewHolder both read mFragment.getValues(), so
 * the fragment must update that list and notify the adapter before changes appear.
 */
package com.veldatec.bodhiapp.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.fragments.RefreshBasedFragment;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.viewholders.GenericViewHolder;

public class NotificationListAdapter extends RecyclerView.Adapter<GenericViewHolder> {

    private Context mContext;
    private RefreshBasedFragment<GenericListViewItem> mFragment;

    /**
     * May be null; a tap then only writes the log line.
     */
    private NotificationClickListener mListener;

    public NotificationListAdapter(Context context, RefreshBasedFragment<GenericListViewItem> fragment,  NotificationClickListener l) {
        Log.d("jslog","nadap");
        mContext = context;
        mFragment = fragment;
        mListener = l;
    }


    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.course_item, viewGroup, false);
        GenericViewHolder vh = new GenericViewHolder(view);
        return vh;
    }


    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        final GenericListViewItem data = mFragment.getValues().get(position);
        // setPadding takes pixels, so these insets do not scale with screen density.
        holder.ll.setPadding(12,12,12,12);
        holder.title.setPadding(16,24,16,24);
        Functions.setMarkdownText(mContext, holder.title, data.title);
        // The layout's description, logo and image views are hidden on every bind, so a recycled
        // holder never shows them.
        holder.description.setVisibility(View.GONE);
        holder.logo.setVisibility(View.GONE);
        holder.image.setVisibility(View.GONE);
        View.OnClickListener o = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("NotificationListAdapter", "" + data.title + " " + data.subtitle);
                if(mListener != null) {
                    mListener.onClick(data);
                }
            }
        };
        // The root and the title get the same listener, so a tap on either one reaches mListener.
        holder.rootView.setOnClickListener(o);
        holder.title.setOnClickListener(o);
    }

    @Override
    public int getItemCount() {
        return mFragment.getValues().size();
    }

    /**
     * Receives the tapped item itself, the object read from the list when the row was bound.
     */
    public interface NotificationClickListener {
        void onClick(GenericListViewItem item);
    }
}
