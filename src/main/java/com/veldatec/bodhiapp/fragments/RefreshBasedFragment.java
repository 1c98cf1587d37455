package com.veldatec.bodhiapp.fragments;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldatec.bodhiapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list screens: a RecyclerView inside a pull-to-refresh, the list its adapter reads,
 * and the cache file the list is stored under.
 */
public abstract class RefreshBasedFragment<T> extends Fragment {

    public List<T> mValues = new ArrayList<>();
    protected String mFilename;
    protected Context mContext;
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Looks up the recycler_layout views; a pull on the list calls refreshList.
     */
    public void initializeRecyclerView(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
    }

    public List<T> getValues() {
        return mValues;
    }

    public void stopRefreshIndicator() {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows the list from its cache file; false when there is nothing to show this way.
     */
    public boolean renderOfflineList() {
        return false;
    }

    public abstract void rerenderList(List<T> values);

    public abstract void refreshList();
}
