/*
 * Binds the content items of the selected chapter from the fragment's live values, putting a local
 * resource into the logo view. Tapping any row stores it in the static CourseActivity.mContentItem
 * and has the activity refresh its fragment, so the context must be a CourseActivity.
 */
package com.veldatec.bodhiapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.activities.CourseActivity;
import com.veldatec.bodhiapp.fragments.RefreshBasedFragment;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.utils.ServerApi;
import com.veldatec.bodhiapp.viewholders.ContentViewHolder;

public class ContentListAdapter extends RecyclerView.Adapter<ContentViewHolder> {

    private Context mContext;
    private RefreshBasedFragment<GenericListViewItem> mFragment;

    public ContentListAdapter(Context mContext, RefreshBasedFragment<GenericListViewItem> mFragment) {
        this.mContext = mContext;
        this.mFragment = mFragment;
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_item, parent, false);
        ContentViewHolder vh = new ContentViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {
        final GenericListViewItem data = mFragment.getValues().get(position);
        holder.title.setText(data.title);
        holder.description.setText(data.subtitle);

        // subtitle must be non-null here, since isEmpty is called on it directly; an empty one
        // falls back to the title.
        if (data.subtitle.isEmpty() )
            holder.description.setText(data.title);

        if (data.image_url != null && !data.image_url.isEmpty())
            Picasso.get()
                    .load(ServerApi.getMedia() + data.image_url)
                    .into(holder.image);
        holder.image.setVisibility(View.GONE);

        // A local resource id, when present, is shown in the logo view rather than the image view.
        if (data.img_res != null)
            holder.logo.setImageResource(data.img_res);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the chapter list, there is no id check, so every row is selectable.
                CourseActivity.mContentItem = data;
                ((CourseActivity) mContext).refreshFragment();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFragment.getValues().size();
    }
}
