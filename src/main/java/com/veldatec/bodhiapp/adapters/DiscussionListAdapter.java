/*
 * Renders discussion entries, whose meaning depends on the static DiscussionFragment.mState:
 * threads, comments or replies. Tapping a row's children count moves one level down by changing
 * mState and storing the tapped id in CourseActivity, then asks the activity to refresh its
 * fragment. Vote and spam buttons send ping requests through ApiUtil, with the fragment passed as
 * the call's handler. In threads mode content starts collapsed and tapping the title or author
 * panel toggles it.
 */
package com.veldatec.bodhiapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.activities.CourseActivity;
import com.veldatec.bodhiapp.fragments.DiscussionFragment;
import com.veldatec.bodhiapp.fragments.RefreshBasedFragment;
import com.veldatec.bodhiapp.items.ApiMetaData;
import com.veldatec.bodhiapp.items.DiscussionItem;
import com.veldatec.bodhiapp.utils.ApiUtil;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.ServerApi;
import com.veldatec.bodhiapp.viewholders.DiscussionViewHolder;

public class DiscussionListAdapter extends RecyclerView.Adapter<DiscussionViewHolder> {

    private Context mContext;
    private RefreshBasedFragment<DiscussionItem> mFragment;

    public DiscussionListAdapter(Context mContext, RefreshBasedFragment<DiscussionItem> mFragment) {
        this.mContext = mContext;
        this.mFragment = mFragment;
    }

    @Override
    public DiscussionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discussion_item, parent, false);
        DiscussionViewHolder vh = new DiscussionViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final DiscussionViewHolder holder, int position) {
        // Rows are read from the fragment on every bind, so they always reflect its current list.
        final DiscussionItem data = mFragment.getValues().get(position);

        // The title is optional and is hidden when null or empty, and shown again for a recycled
        // holder. Content is always rendered as markdown.
        if (data.title != null && !data.title.contentEquals("")) {
            holder.title.setVisibility(View.VISIBLE);
            Functions.setMarkdownText(mContext, holder.title, data.title);
        } else
            holder.title.setVisibility(View.GONE);
        Functions.setMarkdownText(mContext, holder.content, data.content);

        // When show_panel is set, all the counters must be non-null, since toString is called on
        // each.
        if (data.show_panel) {
            holder.panel.setVisibility(View.VISIBLE);
            holder.author_panel.setVisibility(View.VISIBLE);
            holder.author.setText(data.getAuthor());
            holder.created.setText(data.getCreated(mContext));
            holder.upvotes.setText(data.upvotes.toString());
            holder.downvotes.setText(data.downvotes.toString());
            holder.views.setText(data.hit_count.toString());
            holder.children.setText(data.children_count.toString());
            holder.flags.setText(data.spam_count.toString());
        } else {
            holder.panel.setVisibility(View.GONE);
            holder.author_panel.setVisibility(View.GONE);
        }

        // Returning false leaves the long press unconsumed, so the view's normal long-press
        // handling still runs.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        };

        /* --------------------------- Content Field Listeners --------------------------- */
        View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.content.getVisibility() == View.GONE)
                    holder.content.setVisibility(View.VISIBLE);
                else
                    holder.content.setVisibility(View.GONE);
            }
        };

        // Each tap descends one level: from threads it stores the thread id and shows comments,
        // and from comments it stores the comment id and shows replies. In replies mode the state
        // stays the same, but the fragment is still refreshed.
        View.OnClickListener childrenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DiscussionFragment.mState == DiscussionFragment.MODE_DISCUSSIONS) {
                    DiscussionFragment.mState = DiscussionFragment.MODE_COMMENTS;
                    CourseActivity.mThreadId = data.id;
                } else if (DiscussionFragment.mState == DiscussionFragment.MODE_COMMENTS) {
                    DiscussionFragment.mState = DiscussionFragment.MODE_REPLIES;
                    CourseActivity.mCommentId = data.id;
                }
                ((CourseActivity) mContext).refreshFragment();
            }
        };

        // Only in threads mode is content collapsed at bind time and made togglable from the title
        // and author panel.
        if (DiscussionFragment.mState == DiscussionFragment.MODE_DISCUSSIONS) {
            holder.title.setOnLongClickListener(longClickListener);
            holder.content.setOnLongClickListener(longClickListener);
            holder.author_panel.setOnLongClickListener(longClickListener);
            holder.title.setOnClickListener(toggleListener);
            holder.author_panel.setOnClickListener(toggleListener);
            holder.content.setVisibility(View.GONE);
        }

        holder.upvotes_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upvote is sent as a ping-type request for this item's id; ApiUtil gets the
                // fragment so it can act on the reply.
                ApiUtil.makeApiCall(mContext,
                        new ApiMetaData(ServerApi.sendUpvote(data.id), null, Constants.DATATYPE_PING),
                        mFragment
                );
            }
        });

        holder.downvotes_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The downvote is sent the same way as the upvote, through the downvote endpoint.
                ApiUtil.makeApiCall(mContext,
                        new ApiMetaData(ServerApi.sendDownvote(data.id), null, Constants.DATATYPE_PING),
                        mFragment
                );
            }
        });

        holder.spam_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spam flag is sent the same way, through the spam endpoint.
                ApiUtil.makeApiCall(mContext,
                        new ApiMetaData(ServerApi.sendSpam(data.id), null, Constants.DATATYPE_PING),
                        mFragment
                );
            }
        });

        holder.children_layout.setOnClickListener(childrenListener);

        // The tag view is hidden when there are no tags and shown again for a recycled holder.
        if (data.tags != null && !data.tags.isEmpty()) {
            holder.tags.setVisibility(View.VISIBLE);
            holder.tags.setTags(data.getTags());
        } else
            holder.tags.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mFragment.getValues().size();
    }
}
