/*
 * Shows the notifications of one course, taken from the "id" argument, in a recycler list.
 * onCreateView first shows any cached file for that course. Then, for a logged-in user,
 * refreshList asks ApiUtil for fresh data, passing this fragment and the same file name. Taps on
 * items go to the NotificationClickListener handed to the adapter.
 */
package com.veldatec.bodhiapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.activities.CourseActivity;
import com.veldatec.bodhiapp.adapters.NotificationListAdapter;
import com.veldatec.bodhiapp.items.ApiMetaData;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.utils.ApiUtil;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.JsonDataHandler;
import com.veldatec.bodhiapp.utils.ServerApi;

import java.util.List;

public class NotificationFragment extends RefreshBasedFragment<GenericListViewItem> {
    NotificationListAdapter mAdapter;
    int mCourseId = 0;
    NotificationListAdapter.NotificationClickListener mListener;

    public NotificationFragment(NotificationListAdapter.NotificationClickListener listener){
        mListener = listener;
    }

    /**
     * For the system, which re-creates a saved fragment with no arguments; the listener is then
     * taken from the CourseActivity it attaches to.
     */
    public NotificationFragment(){
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so the listener is in place when the adapter is
        // built. With no listener given, the context must be a CourseActivity, or the cast throws.
        if (mListener == null)
            mListener = ((CourseActivity) context).mNotificationListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_layout, container, false);
        setupRecycleView(view);

        Bundle extras = this.getArguments();
        if(extras != null){
            mCourseId = extras.getInt("id", 0);
        }

        // For example, course 12 gives FILENAME_TYPE_NOTIFICATION + "_12.txt", so the id must be
        // read first.
        mFilename = Constants.FILENAME_TYPE_NOTIFICATION + "_" + mCourseId + ".txt";

        String offlineResult = Functions.offlineDataReader(getActivity(), mFilename);
        if( !offlineResult.contentEquals("") ){
            Log.d("jslog", "in try");
            try {
                List<GenericListViewItem> result = JsonDataHandler.NotificationItemCreator(offlineResult);
                this.rerenderList(result);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        if( Functions.isLoggedIn(getActivity()) == true ){
            refreshList();
        }

        return view;
    }

    public void setupRecycleView(View view){
        initializeRecyclerView(view);

        mAdapter = new NotificationListAdapter(mContext, this, mListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void rerenderList(List<GenericListViewItem> mValues) {
        // A null result keeps the current list, and an empty list is shown as it is, with no
        // placeholder item.
        if( mValues == null){
            Log.d("jslog", "null list");
            Log.d("Course_notification", "null result returned");
            return;
        }


        try {
            this.mValues = mValues;
            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void refreshList() {
        // Logged-out users get no fetch and keep whatever cached list was shown.
        if( Functions.isLoggedIn(getActivity()) == false ){
            return;
        }

        Log.d("jslog", "about to make call");

        ApiMetaData info = new ApiMetaData(ServerApi.getCourseNotifications(mCourseId), mFilename, Constants.DATATYPE_NOTIFICATION);
        ApiUtil.makeApiCall(mContext, info, this);


        Log.d("course_notif_fragment", "Downloader called");
    }

}
