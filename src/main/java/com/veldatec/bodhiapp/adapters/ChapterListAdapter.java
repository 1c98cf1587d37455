/*
 * Binds the chapter list of a course screen, reading rows live from the owning fragment's values,
 * so the item count and bound data always match what the fragment currently holds. Tapping a
 * chapter that has an id stores it in the static CourseActivity.mChapterItem and asks the activity
 * to refresh its fragment, so the context must be a CourseActivity.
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
import com.veldatec.bodhiapp.viewholders.GenericViewHolder;

public class ChapterListAdapter extends RecyclerView.Adapter<GenericViewHolder> {

    /**
     * Cast to CourseActivity on click, so this adapter only works when hosted by that activity.
     */
    private Context mContext;
    private RefreshBasedFragment<GenericListViewItem> mFragment;

    public ChapterListAdapter(Context mContext, RefreshBasedFragment<GenericListViewItem> mFragment) {
        this.mContext = mContext;
        this.mFragment = mFragment;
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_item, parent, false);
        GenericViewHolder vh = new GenericViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        final GenericListViewItem data = mFragment.getValues().get(position);
        holder.title.setText(data.title);
        holder.description.setText(data.subtitle);
        // The logo is hidden on every row of this list.
        holder.logo.setVisibility(View.GONE);

        // A missing or empty subtitle falls back to the title, so the description line is never
        // blank.
        if (data.subtitle == null || data.subtitle.isEmpty())
            holder.description.setText(data.title);

        // A remote image, resolved against ServerApi.getMedia(), takes priority over a local
        // resource. With neither, the image view is hidden; a recycled holder shows it again.
        holder.image.setVisibility(View.VISIBLE);
        if (data.image_url != null && !data.image_url.isEmpty())
            Picasso.get()
                    .load(ServerApi.getMedia() + data.image_url)
                    .into(holder.image);
        else if (data.img_res != null)
            holder.image.setImageResource(data.img_res);
        else
            holder.image.setVisibility(View.GONE);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without an id ignore taps, so no chapter is selected and no refresh
                // happens.
                if (data.id != null) {
                    CourseActivity.mChapterItem = data;
                    ((CourseActivity) mContext).refreshFragment();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFragment.getValues().size();
    }
}
