/*
 * Lists the sub-contents of one content item. Cached JSON, stored in a file named after the
 * content id, is parsed with CourseSubContentItemCreator and shown first. If the user is logged
 * in, ApiUtil is then asked to fetch fresh data under the same filename, with this fragment passed
 * along. rerenderList replaces mValues and notifies the ContentListAdapter.
 */
package com.veldatec.bodhiapp.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.adapters.ContentListAdapter;
import com.veldatec.bodhiapp.items.ApiMetaData;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.utils.ApiUtil;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.JsonDataHandler;
import com.veldatec.bodhiapp.utils.ServerApi;

import java.util.List;

public class ContentsFragment extends RefreshBasedFragment<GenericListViewItem> {
    int mContentId = -1;
    String mFilename;
    ContentListAdapter mAdapter;

    public ContentsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d("track_fragment","ContentsFragment");
        View view = inflater.inflate(R.layout.recycler_layout, container, false);
        setupRecyclerView(view);
        Bundle args = getArguments();
        // A missing "id" gives 0. For example, id 7 gives FILENAME_TYPE_CONTENT + "_7.txt".
        mContentId = args.getInt("id", 0);
        mFilename = Constants.FILENAME_TYPE_CONTENT + "_" + mContentId + ".txt";
        String data = Functions.offlineDataReader(getActivity(), mFilename);

        // An empty string means there is no cache. A parse error is printed and the list stays
        // empty until the refresh.
        if(!data.contentEquals("")){
            try {
                List<GenericListViewItem> result = JsonDataHandler.CourseSubContentItemCreator(data);
                rerenderList(result);      //pre loading data
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(Functions.isLoggedIn(getActivity())) refreshList();

        return view;
    }
    public void setupRecyclerView(View view){
        // initializeRecyclerView is called before the adapter is built, because both of the
        // following lines depend on what it prepares.
        initializeRecyclerView(view);
        mAdapter = new ContentListAdapter(mContext, this);
        mRecyclerView.setAdapter(mAdapter);
    }
    @Override
    public void rerenderList(List<GenericListViewItem> result) {
        // A null result keeps the list that is already shown.
        if (result == null) {
            Log.d("COURSE SUBCONTENT", "NULL RESULT RETURNED");
            return;
        }
        try {
            mValues = result;
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void refreshList() {
        // Nothing is requested when logged out, so only cached data stays visible.
        if(!Functions.isLoggedIn(getActivity()))
            return;
        ApiMetaData meta = new ApiMetaData(
                ServerApi.getCourseSubContent(mContentId),
                mFilename,
                Constants.DATATYPE_CONTENT
        );
        ApiUtil.makeApiCall(mContext, meta, this);
        Log.d("COURSE SUBCONTENT", "Downloader Called");
    }
}
