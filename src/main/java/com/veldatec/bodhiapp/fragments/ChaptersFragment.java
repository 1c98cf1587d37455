/*
 * Lists the chapters of one course. When the view is created it reads cached JSON from a file
 * named after the course id and shows it at once. If the user is logged in, it then asks ApiUtil
 * to fetch the course contents, passing itself and the same filename, so the cache and the refresh
 * share one key. rerenderList swaps in a new list and notifies the adapter.
 */
package com.veldatec.bodhiapp.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.adapters.ChapterListAdapter;
import com.veldatec.bodhiapp.items.ApiMetaData;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.utils.ApiUtil;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.JsonDataHandler;
import com.veldatec.bodhiapp.utils.ServerApi;

import java.util.List;

public class ChaptersFragment extends RefreshBasedFragment<GenericListViewItem> {

    int mCourseId = -1;
    ChapterListAdapter mAdapter;

    public ChaptersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d("track_fragemnt","chapters_fragment");
        View view = inflater.inflate(R.layout.recycler_layout, container, false);
        setupRecyclerView(view);
        Bundle args = getArguments();
        // A missing "id" gives 0. For example, id 42 gives FILENAME_TYPE_CHAPTER + "_42.txt", and
        // a missing id gives the "_0.txt" file.
        mCourseId = args.getInt("id", 0);
        mFilename = Constants.FILENAME_TYPE_CHAPTER + "_" + mCourseId + ".txt";
        String data = Functions.offlineDataReader(getActivity(), mFilename);
        // An empty string means there is no cached data. A parse failure is ignored, so the list
        // stays empty until the refresh.
        if (!data.contentEquals("")) {
            try {
                List<GenericListViewItem> result = JsonDataHandler.CourseContentsItemCreator(data);
                rerenderList(result);      //pre loading data
            } catch (Exception e) {
            }
        }
        if(Functions.isLoggedIn(getActivity())) refreshList();

        return view;
    }
    public void setupRecyclerView(View view){
        // initializeRecyclerView must run first because the next lines use mRecyclerView and
        // mContext.
        initializeRecyclerView(view);
        mAdapter = new ChapterListAdapter(mContext, this);
        mRecyclerView.setAdapter(mAdapter);
    }
    @Override
    public void rerenderList(List<GenericListViewItem> result) {
        // A null result leaves the list that is already shown unchanged.
        if(result == null){
            Log.d("COURSE CONTENT", "NULL RESULT RETURNED");
            return;
        }
        try{
            mValues = result;
            mAdapter.notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void refreshList() {
        // The login check is repeated here because refreshList can also be called from outside
        // onCreateView.
        if(!Functions.isLoggedIn(getActivity()))
            return;
        ApiMetaData meta = new ApiMetaData(
                ServerApi.getCourseContents(mCourseId),
                mFilename,
                Constants.DATATYPE_CHAPTER
        );
        ApiUtil.makeApiCall(mContext, meta, this);
        Log.d("COURSE CONTENT FRAGMENT", "Downloader Called");
    }
}
