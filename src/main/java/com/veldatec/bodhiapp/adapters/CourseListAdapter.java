/*
 * Binds the course catalogue from the owning fragment's live values, showing a remote or local
 * image per course. Tapping a course that has an id starts CourseActivity with its title, id and
 * the whole item as extras. The item is passed through the Intent, so GenericListViewItem has to
 * be Serializable or Parcelable for that putExtra call to compile.
 */
package com.veldatec.bodhiapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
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

public class CourseListAdapter extends RecyclerView.Adapter<GenericViewHolder> {

    private Context mContext;
    private RefreshBasedFragment<GenericListViewItem> mFragment;

    public CourseListAdapter(Context mContext, RefreshBasedFragment<GenericListViewItem> mFragment) {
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
        // The logo is hidden on every course row.
        holder.logo.setVisibility(View.GONE);

        // A missing or empty subtitle falls back to the title.
        if (data.subtitle == null || data.subtitle.isEmpty())
            holder.description.setText(data.title);

        // Images resolve against ServerApi.BASE_URL, so changing the host in settings also changes
        // where course images load from. With no image the view is hidden; a recycled holder shows
        // it again.
        holder.image.setVisibility(View.VISIBLE);
        if (data.image_url != null && !data.image_url.isEmpty())
            Picasso.get()
                    .load(ServerApi.BASE_URL + data.image_url)
                    .into(holder.image);
        else if (data.img_res != null)
            holder.image.setImageResource(data.img_res);
        else
            holder.image.setVisibility(View.GONE);


        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged before the id check, so taps on rows without an id are logged too.
                Log.d("clicktest", "clicked on a course");
                // Rows without an id are not opened.
                if (data.id != null) {
                    Intent intent = new Intent(mContext, CourseActivity.class);
                    intent.putExtra("title", data.title);
                    intent.putExtra("id", data.id);
                    // The full item travels with the Intent, so CourseActivity can read it without
                    // looking it up again.
                    intent.putExtra("item", data);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFragment.getValues().size();
    }
}
