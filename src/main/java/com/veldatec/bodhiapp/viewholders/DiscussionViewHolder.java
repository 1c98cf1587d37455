/*
 * Caches the child views of one discussion row so a RecyclerView adapter can fill them without
 * repeating lookups. The constructor finds each child once by id in the inflated row. Whoever
 * binds the row then reads and writes the public fields directly.
 */
package com.veldatec.bodhiapp.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldatec.bodhiapp.R;

import me.gujun.android.taggroup.TagGroup;

public class DiscussionViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView title;
    public TextView content;
    public TextView author;
    public TextView created;
    public TagGroup tags;
    public TextView views;
    public TextView upvotes;
    public TextView downvotes;
    public TextView children;
    public TextView flags;
    public LinearLayout panel;
    public LinearLayout author_panel;
    public LinearLayout upvotes_layout;
    public LinearLayout downvotes_layout;
    public LinearLayout spam_layout;
    public LinearLayout children_layout;

    public DiscussionViewHolder(View v) {
        super(v);
        // Keeps the whole row so callers can attach listeners to it or change it as one unit.
        rootView = v;
        title = v.findViewById(R.id.title);
        content = v.findViewById(R.id.content);
        author = v.findViewById(R.id.author);
        created = v.findViewById(R.id.created);
        // This is a TagGroup widget, so the layout must declare that view type under this id or
        // the assignment fails with a cast error.
        tags = v.findViewById(R.id.tags);
        views = v.findViewById(R.id.views);
        upvotes = v.findViewById(R.id.upvotes);
        downvotes = v.findViewById(R.id.downvotes);
        children = v.findViewById(R.id.children);
        flags = v.findViewById(R.id.flags);
        panel = v.findViewById(R.id.panel);
        author_panel = v.findViewById(R.id.author_panel);
        // The field names are plural but the ids are singular (upvote_layout, downvote_layout), so
        // match the ids when editing the layout.
        upvotes_layout = v.findViewById(R.id.upvote_layout);
        downvotes_layout = v.findViewById(R.id.downvote_layout);
        spam_layout = v.findViewById(R.id.spam_layout);
        children_layout = v.findViewById(R.id.children_layout);
    }
}
