/*
 * Builds and runs the app's side navigation drawer. setup must be given the DrawerLayout before
 * setupListView is called, because setupListView looks up the header and list inside that layout.
 * setupListView fills four rows whose order fixes the indexes that navigationDrawerClickListener
 * maps to actions: the courses home, settings, a dialog of downloaded videos, and the login
 * screen. The containing activity must implement OnFragmentInteractionListener, or attaching
 * fails.
 */
package com.veldatec.bodhiapp.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.activities.LoginActivity;
import com.veldatec.bodhiapp.activities.MainActivity;
import com.veldatec.bodhiapp.activities.SettingsActivity;
import com.veldatec.bodhiapp.database.DBHandlerDownloadedFiles;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.lvadapters.LVAdapterDownloadedVideos;
import com.veldatec.bodhiapp.lvadapters.LVAdapterDrawer;
import com.veldatec.bodhiapp.utils.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation drawer {@link Fragment}.
 * Activities that contain this fragment must implement the
 * {@link FragmentNavigation.OnFragmentInteractionListener} interface.
 */
public class FragmentNavigation extends Fragment {

    /**
     * Set by setupListView, and null until then or when the layout has no drawer list.
     */
    public ListView lv = null;
    public DrawerLayout mDrawerLayout;
    /**
     * setupListView appends to this list and never clears it, so a second call adds four more rows
     * after the first four.
     */
    private List<GenericListViewItem> drawerListview = new ArrayList<>();
    private ActionBarDrawerToggle mDrawerToggle;
    private View rootView;
    /**
     * Taken in onCreate. The downloaded-videos dialog uses this field rather than the context
     * passed to the click handler.
     */
    Context mContext;

    private OnFragmentInteractionListener mListener;

    public FragmentNavigation() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment with empty arguments.
     * The parameters are not used.
     */
    public static FragmentNavigation newInstance(String param1, String param2) {
        FragmentNavigation fragment = new FragmentNavigation();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_navigation, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time, with a message naming the activity, when the activity lacks
            // the interface.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Marker interface that activities containing this fragment must implement.
     */
    public interface OnFragmentInteractionListener {
    }

    public void setup(DrawerLayout mDrawerLayout){

        this.mDrawerLayout = mDrawerLayout;
        // The open and close callbacks only call super. The toggle is registered as the drawer's
        // listener below.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        )
        {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    public ListView setupListView(){
        // Row order fixes the handled indexes: 0 is Home, 1 is settings, 2 is offline videos and 3
        // is login or logout.
        drawerListview.add(new GenericListViewItem(R.drawable.drawer_lv_courses, "Home"));
        drawerListview.add(new GenericListViewItem(R.drawable.drawer_lv_settings, "App Settings"));
        drawerListview.add(new GenericListViewItem(R.drawable.drawer_lv_info, "Offline Videos"));

        // Only the label depends on login state; both labels land on index 3.
        if ( !Functions.isLoggedIn(getActivity()) ) {
            drawerListview.add(new GenericListViewItem(R.drawable.drawer_lv_logout, "Login"));
        } else {
            drawerListview.add(new GenericListViewItem(R.drawable.drawer_lv_logout, "Logout"));
        }

        GenericListViewItem list[] = new GenericListViewItem[drawerListview.size()];
        drawerListview.toArray(list);

        LVAdapterDrawer lvAdapterDrawer = new LVAdapterDrawer(getActivity(), list);

        final RelativeLayout rl = mDrawerLayout.findViewById(R.id.drawer_title);

        // Logged-out users see the header in the offline status color; otherwise the header keeps
        // the layout's color.
        if( !Functions.isLoggedIn(getActivity()) ){
            rl.setBackgroundColor(getResources().getColor(R.color.statusbar_offline));
        }

        // setOnClickListener marks the header clickable, so taps on it are consumed here and do
        // nothing.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TextView details = rl.findViewById(R.id.details);
        details.setText(Functions.loadSharedPreference(getActivity(), "USERNAME"));

        lv = mDrawerLayout.findViewById(R.id.drawer_listview);

        // Returns null when the layout has no drawer list, so callers must check the result.
        if( lv != null ){
            lv.setAdapter(lvAdapterDrawer);
        }
        return lv;
    }

    public void navigationDrawerClickListener(final Context context, final int index, final boolean isOnline ){

            Fragment fragment = null;
            Intent intent = null;

            // Offline, Home starts MainActivity; online, it sets a CoursesFragment, which is
            // swapped in below.
            if( index == 0 ){
                if( isOnline == false ){
                    context.startActivity( new Intent(context, MainActivity.class) );

                } else {
                    fragment = new CoursesFragment();
                }
            } else if( index == 1 ){

                intent = new Intent(context, SettingsActivity.class);
                context.startActivity( intent );

            } else if( index == 2 ){
                // Shows title and file name pairs from the downloaded-files database in a dialog
                // while the drawer stays open.
                Dialog dialog = Functions.getTransparentDialog(mContext, R.layout.list_fragment_layout);
                ListView lv = dialog.findViewById(R.id.content_lv);

                DBHandlerDownloadedFiles db = new DBHandlerDownloadedFiles(mContext);
                List videos = db.getAllTitleFilenamePair();
                lv.setAdapter(new LVAdapterDownloadedVideos(mContext, videos));

                dialog.show();
            } else if( index == 3 ){
                // Clears AUTOLOGIN, opens the login screen and finishes the current activity,
                // which therefore must be an AppCompatActivity. The same happens for both the
                // Login and Logout labels.
                Functions.saveSharedPreference(context, "AUTOLOGIN", "");
                context.startActivity( new Intent(context, LoginActivity.class) );
                ((AppCompatActivity) context).finish();
            }

            // Only the online Home case sets a fragment, so only that case replaces page_fragment
            // and closes the drawer.
            if( fragment != null ){
                AppCompatActivity activity = (AppCompatActivity) context;
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.page_fragment, fragment).commit();
                mDrawerLayout.closeDrawers();
            }
    }
}
