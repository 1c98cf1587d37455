/*
 * Builds the main screen once signed in or out. It sets the action bar and nav bar through
 * Functions, wires the navigation drawer fragment's list so that each tap goes to
 * navigationDrawerClickListener, and puts a CoursesFragment in page_fragment on a first start.
 * When a user is signed in, it also asks DBHandlerQuestion to send the pending quiz answers.
 */
package com.veldatec.bodhiapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.database.DBHandlerQuestion;
import com.veldatec.bodhiapp.fragments.CoursesFragment;
import com.veldatec.bodhiapp.fragments.FragmentNavigation;
import com.veldatec.bodhiapp.utils.Functions;

/**
 * Main screen: the course list in page_fragment and the navigation drawer beside it.
 */
public class MainActivity extends AppCompatActivity implements FragmentNavigation.OnFragmentInteractionListener {

    /**
     * Next notification id for a download; each DownloadFile takes one.
     */
    public static int NOTIFICATION_NUMBER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Functions.setActionBar(this);
        Functions.setUpNavBar(this);

        // The drawer fragment is looked up only after setContentView has inflated activity_main,
        // and setup needs the drawer_layout view from that same layout.
        final FragmentNavigation navigation = (FragmentNavigation) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation);
        navigation.setup(findViewById(R.id.drawer_layout));
        ListView lv = navigation.setupListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sign-in state is read at each tap rather than once in onCreate, so the drawer
                // follows a sign-in or sign-out made while this screen is open.
                navigation.navigationDrawerClickListener(MainActivity.this, position, Functions.isLoggedIn(MainActivity.this));
            }
        });

        // On re-creation the fragment manager restores the fragment already in page_fragment, so
        // replacing it again would throw away that restored fragment and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.page_fragment, new CoursesFragment()).commit();
        }

        // Quiz answers saved while offline go to the server once signed in.
        if (Functions.isLoggedIn(this)) {
            new DBHandlerQuestion(this).submitPendingQuizzes();
        }
    }
}
