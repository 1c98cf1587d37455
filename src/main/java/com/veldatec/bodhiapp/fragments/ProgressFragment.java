/*
 * Shows per-course progress groups in a recycler list. onCreateView builds the adapter, derives a
 * cache file name from the course id and renders any cached progress JSON. It then requests fresh
 * data whenever the user is logged in, even if the cache was already shown. refreshList sends the
 * course-progress request through ApiUtil.makeApiCall with the same file name and the progress
 * data type, passing the fragment itself.
 */
package com.veldatec.bodhiapp.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.adapters.ProgressAdapter;
import com.veldatec.bodhiapp.items.ApiMetaData;
import com.veldatec.bodhiapp.items.ProgressData;
import com.veldatec.bodhiapp.utils.ApiUtil;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.JsonDataHandler;
import com.veldatec.bodhiapp.utils.ServerApi;

import java.util.List;

public class ProgressFragment extends RefreshBasedFragment<ProgressData.ProgressGroupItem> {

    ProgressAdapter mAdapter;
    /**
     * Holds -1 only until onCreateView, where a missing id argument becomes 0.
     */
    int mCourseId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.recycler_layout, container, /* attachToRoot: */ false);
        // Set up first, so the adapter exists before any cached data is rendered.
        setupRecyclerView(view);

        Bundle args = getArguments();
        mCourseId = args.getInt("id", 0);

        // For course id 7 this is the progress prefix followed by _7.txt; refreshList passes the
        // same name with its request.
        mFilename = Constants.FILENAME_TYPE_PROGRESS + "_" + mCourseId + ".txt";
        String offlineData = Functions.offlineDataReader(getActivity(), mFilename);

        if(!offlineData.contentEquals("")) {

            try {
                ProgressData data = JsonDataHandler.CourseProgressData(offlineData);
                // Only the groups list is shown; a parse failure is ignored and leaves the list as
                // it was.
                rerenderList(data.groups);
            } catch(Exception e){
                // Do Nothing
            }
        }

        if(Functions.isLoggedIn(getActivity())) {
            refreshList();
        }

        return view;
    }

    public void setupRecyclerView(View view) {
        initializeRecyclerView(view);

        mAdapter = new ProgressAdapter(mContext, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void rerenderList(List<ProgressData.ProgressGroupItem> values){

        // A null list leaves the current items in place.
        if (values == null) {
            Log.d("PROGRESS FRAGMENT", "NULL RESULT RETURNED");
            return;
        }

        try {
            mValues = values;
            mAdapter.notifyDataSetChanged();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void refreshList(){

        if(!Functions.isLoggedIn(getActivity())) {
            return;
        }

        ApiUtil.makeApiCall(mContext, new ApiMetaData(ServerApi.getCourseProgress(mCourseId), mFilename, Constants.DATATYPE_PROGRESS), this);
        Log.d("PROGRESS FRAGMENT", "Downloader Called");
    }
}
