/*
 * Lists every course. It reads one fixed cache file and shows its parsed contents at once,
 * refreshes from the server when the user is logged in, and sets the action bar title. The server
 * request passes the same filename and this fragment to ApiUtil, and rerenderList replaces the
 * data and notifies the CourseListAdapter.
 */
package com.veldatec.bodhiapp.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.adapters.CourseListAdapter;
import com.veldatec.bodhiapp.items.ApiMetaData;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.utils.ApiUtil;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.JsonDataHandler;
import com.veldatec.bodhiapp.utils.ServerApi;

import java.util.List;

public class CoursesFragment extends RefreshBasedFragment<GenericListViewItem> {
    CourseListAdapter mAdapter;

    public CoursesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.recycler_layout, container, false);
        setupRecyclerView(view);
        // There is no course id here, so all courses share the single FILENAME_TYPE_COURSE +
        // ".txt" file.
        mFilename = Constants.FILENAME_TYPE_COURSE + ".txt";
        String data = Functions.offlineDataReader(getActivity(), mFilename);
        // An empty cache is skipped, and a parse failure is ignored without a message.
        if (!data.contentEquals("")) {
            try {
                rerenderList(JsonDataHandler.CourseViewItemCreator(data));
            } catch (Exception e) {
            }
        }
        if(Functions.isLoggedIn(getActivity())) refreshList();
        Functions.setActionBarTitle((AppCompatActivity)getActivity(), "BodhiTree Courses");
        setupRecyclerView(view);
        return view;
    }
    public void setupRecyclerView(View view){
        initializeRecyclerView(view);
        mAdapter = new CourseListAdapter(mContext, this);
        mRecyclerView.setAdapter(mAdapter);
    }
    @Override
    public void rerenderList(final List<GenericListViewItem> result) {
        // A null result keeps the current list.
        if (result == null)
            return;
        try {
            mValues = result;
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void refreshList() {
        // When logged out, only the cached list is shown.
        if(!Functions.isLoggedIn(getActivity()))
            return;
        ApiMetaData meta = new ApiMetaData (
                ServerApi.getCourseware(),
                mFilename,
                Constants.DATATYPE_COURSE
        );
        ApiUtil.makeApiCall(mContext, meta, this);
        Log.d("COURSE LIST FRAGMENT", "Downloader Called");
    }
}
