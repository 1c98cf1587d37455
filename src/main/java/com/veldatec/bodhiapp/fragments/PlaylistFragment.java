/*
 * Shows the playlist of one course sub-content in a recycler list, with the action bar title taken
 * from the arguments. onCreateView reads the id and title, builds the adapter and derives a cache
 * file name from the id. It then renders the cached JSON and starts a network refresh only when no
 * usable cache exists. refreshList passes the fragment itself to ApiUtil.makeApiCall, along with
 * the cache file name and the playlist data type, and rerenderList swaps mValues and tells the
 * adapter to redraw.
 */
package com.veldatec.bodhiapp.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.adapters.PlaylistAdapter;
import com.veldatec.bodhiapp.items.ApiMetaData;
import com.veldatec.bodhiapp.items.ContentListViewItem;
import com.veldatec.bodhiapp.utils.ApiUtil;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.JsonDataHandler;
import com.veldatec.bodhiapp.utils.ServerApi;

import java.util.List;

public class PlaylistFragment extends RefreshBasedFragment<ContentListViewItem> {

    Integer mCourseSubContentId;  // stored locally for API reference
    String mFilename;
    PlaylistAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("track_fragment","video_fragment");

        Bundle args = getArguments();

        // A missing id becomes 0 and a missing title shows as Home; getArguments must not return
        // null here, or this line throws.
        mCourseSubContentId = args.getInt("id", 0);
        String courseSubTitle = args.getString("title", "Home");
        Functions.setActionBarTitle((AppCompatActivity)mContext, courseSubTitle);

        View view = inflater.inflate(R.layout.recycler_layout, container, /* attachToRoot: */ false);

        // The adapter must exist before renderOfflineList runs, because rerenderList notifies it.
        setupRecyclerView(view);

        // For id 42 this gives the playlist prefix followed by _42.txt, so each sub-content has
        // its own cache file; it must be set before renderOfflineList reads it.
        mFilename = Constants.FILENAME_TYPE_PLAYLIST + "_" + mCourseSubContentId + ".txt";

        if(!renderOfflineList())
            refreshList();

        return view;
    }

    public void setupRecyclerView(View view){

        initializeRecyclerView(view);
        Log.d("tracker", "here again");
        mAdapter = new PlaylistAdapter(mContext, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean renderOfflineList(){

        String offlineData = Functions.offlineDataReader(getActivity(), mFilename);

        // Returns true only when the cache is non-empty and parses into items without throwing; an
        // empty file or a parse error returns false, so the caller falls back to the network.
        if(!offlineData.contentEquals("")) {

            try {
                List<ContentListViewItem> values = JsonDataHandler.CourseVideosItemCreator(mContext, offlineData);
                rerenderList(values);
                return true;
            }
            catch(Exception e){
                e.printStackTrace();
            }

        }

        return false;
    }


    @Override
    public void rerenderList(List<ContentListViewItem> values){

        if(values==null)
            return;

        Log.d("Content Page", "Rerendering List "+values.toString());

        try {
            // The adapter was built with this fragment, and notifying it after the swap redraws
            // the list from the new values.
            mValues = values;
            mAdapter.notifyDataSetChanged();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void refreshList(){

        // When the user is not logged in, no request is made and the list keeps what it shows.
        if(!Functions.isLoggedIn(getActivity())) {
            return;
        }

        Log.d("tracker", String.valueOf(mCourseSubContentId));
        ApiUtil.makeApiCall(mContext, new ApiMetaData(ServerApi.getContents(mCourseSubContentId), mFilename, Constants.DATATYPE_PLAYLIST_ITEM), this);

        Log.d("CONTENT PAGE FRAGMENT", "Downloader Called");
    }

}
