/*
 * Hosts one course as swipeable tabs and keeps the course's navigation state in static fields that
 * this activity and the tab fragments both read. onCreate reads the course from the launching
 * intent, then setupTabs links the tab strip and the pager in both directions. Each change of
 * state is followed by a notifyDataSetChanged, and the adapter reports every page as changed, so
 * each tab is rebuilt from the current static values. Notification clicks and the back key move
 * through that state, and onDestroy clears it, except for the course item.
 */
package com.veldatec.bodhiapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.adapters.NotificationListAdapter;
import com.veldatec.bodhiapp.fragments.AboutFragment;
import com.veldatec.bodhiapp.fragments.BlankFragment;
import com.veldatec.bodhiapp.fragments.ChaptersFragment;
import com.veldatec.bodhiapp.fragments.ContentsFragment;
import com.veldatec.bodhiapp.fragments.DiscussionFragment;
import com.veldatec.bodhiapp.fragments.NotificationFragment;
import com.veldatec.bodhiapp.fragments.PlaylistFragment;
import com.veldatec.bodhiapp.fragments.ProgressFragment;
import com.veldatec.bodhiapp.items.GenericListViewItem;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.Utils;

import net.yanzm.mth.MaterialTabHost;

public class CourseActivity extends AppCompatActivity {

	Context mContext;

	/**
	 * Static so that fragments can read and set them without a reference to this activity; in the
	 * content tab a non-null mContentItem wins over mChapterItem, which wins over the course's
	 * chapter list.
	 */
	public static GenericListViewItem mCourseItem;
	public static GenericListViewItem mChapterItem;
	public static GenericListViewItem mContentItem;
	/**
	 * Read by the discussion tab only when DiscussionFragment.mState matches: mCommentId in
	 * replies mode, mThreadId in comments mode.
	 */
	public static Integer mThreadId, mCommentId;

	MaterialTabHost mTabHost;
	ViewPager mPager;
	PagerAdapter mPagerAdapter;
	String mCourseTitle;
	Integer mCourseId;
	/**
	 * Pager indices of the tabs; getItem also uses 0 for about and 3 for progress, so these must
	 * stay in step with the order of R.array.course_tabs.
	 */
	Integer CONTENT_POSITION = 1,
			DISCUSSION_POSITION = 2,
			NOTIFICATION_POSITION = 4;

	/**
	 * Handed to the notification tab, and taken back by one that the system re-creates.
	 */
	public final NotificationListAdapter.NotificationClickListener mNotificationListener = new NotificationListAdapter.NotificationClickListener() {
		@Override
		public void onClick(GenericListViewItem item) {
			// go to discussion
			if(item.title.toLowerCase().startsWith("thread:")){
				// With both ids null, getItem falls through to the course-wide discussion list and
				// resets the fragment's mode to it.
				mCommentId = null;
				mThreadId = null;
				mPager.setCurrentItem(DISCUSSION_POSITION, true);
				refreshFragment();
			}
			//go to concept
			else if(item.title.toLowerCase().startsWith("concept published:")||
					item.title.toLowerCase().startsWith("quiz:") ||
					item.title.toLowerCase().startsWith("document:") ||
					item.title.toLowerCase().startsWith("video:")
					){
				// Clearing the chapter makes back on the content tab return to the notifications
				// tab rather than to a chapter's contents.
				mChapterItem = null;
				mContentItem = new GenericListViewItem(item.title);
				// The subtitle must hold "/concept/" followed only by the id: for "x/concept/42"
				// the second split part is "42", so the id is 42; without the marker there is no
				// index 1 and the line throws.
				mContentItem.id = Integer.parseInt(item.subtitle.split("/concept/")[1]);
				mPager.setCurrentItem(CONTENT_POSITION, true);
				// The rebuild is what turns the content page into a PlaylistFragment for the new
				// item.
				refreshFragment();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbed_layout);

		mContext = this;

		MaterialTabHost tabHost = findViewById(R.id.materialTabHost);
		tabHost.setType(MaterialTabHost.Type.FullScreenWidth);

		// Without extras these fields are not set, and mCourseItem keeps whatever it last held,
		// since onDestroy does not clear it.
		if (getIntent().getExtras() != null) {
			mCourseTitle = getIntent().getExtras().getString("title");
			mCourseId = getIntent().getExtras().getInt("id");
			mCourseItem = (GenericListViewItem) getIntent().getExtras()
					.getSerializable("item");
		}

		Functions.setActionBar(this);
		Functions.setUpNavBar(this);
		Functions.setActionBarTitle(this, mCourseTitle);
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

		// setupTabs assigns mPager, so it must run before the pager is moved; opening on
		// CONTENT_POSITION without animation shows the chapter list unless static state selects a
		// chapter or concept.
		setupTabs();
		mPager.setCurrentItem(CONTENT_POSITION);
	}

	public void setupTabs() {
		// Initiate Views
		mTabHost = findViewById(R.id.materialTabHost);

		// Set Tab Colours
		if(!Functions.isLoggedIn(mContext)){
			// The tab strip takes the offline action bar colour when no user is logged in.
			mTabHost.getTabWidget().setBackgroundColor(Utils.getColor(this,R.color.actionbar_offline));
		}
		else mTabHost.getTabWidget().setBackgroundColor(Utils.getColor(this,R.color.actionbar));

		// Initiate ViewPager and PagerAdapter
		mPager = findViewById(R.id.viewPager);

		// The adapter gets the support fragment manager, so the pages are managed together with
		// this activity's other fragments.
		mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

		mPager.setAdapter(mPagerAdapter);
		// The tab host listens to page changes, so swiping moves the tab indicator; the tab
		// listener below drives the pager the other way.
		mPager.addOnPageChangeListener(mTabHost);

		// Add tabs for ViewPagerAdapter
		for (int i = 0; i < mPagerAdapter.getCount(); i++) {
			// Labels come from the same array that getCount measures, so the tab count and the
			// page count agree.
			mTabHost.addTab(getResources().getStringArray(R.array.course_tabs)[i]);
		}

		mTabHost.setOnTabChangeListener(new MaterialTabHost.OnTabChangeListener() {
			@Override
			public void onTabSelected(int position) {
				mPager.setCurrentItem(position, true);
			}
		});

	}

	// Sometimes a fragment needs to reload in different configuration.
	// For this, notify the pagerAdapter
	public void refreshFragment() {
		mPagerAdapter.notifyDataSetChanged();
	}

	// Adapter to set fragments in viewPager
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			// Only the visible page is moved to the resumed state; neighbouring pages stay
			// started, so work tied to onResume runs for the current tab alone.
			super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			Bundle args = null;

			if (position == 0) {
				fragment = new AboutFragment();
				args = new Bundle();
				args.putSerializable("item", mCourseItem);
				fragment.setArguments(args);
			} else if (position == CONTENT_POSITION) {
				args = new Bundle();
				// The order decides the screen: a selected concept shows its playlist, else a
				// selected chapter shows its contents, else the course's chapters.
				if (mContentItem != null) {
					fragment = new PlaylistFragment();
					args.putInt("id", mContentItem.id);
					args.putSerializable("item", mContentItem);
				} else if (mChapterItem != null) {
					fragment = new ContentsFragment();
					args.putInt("id", mChapterItem.id);
					args.putSerializable("item", mChapterItem);
				} else {
					fragment = new ChaptersFragment();
					args.putInt("id", mCourseItem.id);
					args.putSerializable("item", mCourseItem);
				}
				fragment.setArguments(args);
			} else if (position == DISCUSSION_POSITION) {
				args = new Bundle();
				fragment = new DiscussionFragment();
				// An id is used only if the fragment's static mode matches; otherwise the course
				// id is passed and the mode is forced back to the discussion list, so a stale id
				// never shows in the wrong mode.
				if (mCommentId != null
						&& DiscussionFragment.mState
								.equals(DiscussionFragment.MODE_REPLIES))
					args.putInt("id", mCommentId);
				else if (mThreadId != null
						&& DiscussionFragment.mState
								.equals(DiscussionFragment.MODE_COMMENTS))
					args.putInt("id", mThreadId);
				else {
					args.putInt("id", mCourseItem.id);
					DiscussionFragment.mState = DiscussionFragment.MODE_DISCUSSIONS;
				}
				fragment.setArguments(args);
			} else if (position == 3) {
				args = new Bundle();
				fragment = new ProgressFragment();
				args.putInt("id", mCourseItem.id);
				fragment.setArguments(args);
			} else if (position == NOTIFICATION_POSITION) {
				args = new Bundle();

				// The listener goes to the constructor here; the field's own comment covers a tab
				// the system re-creates.
				fragment = new NotificationFragment(mNotificationListener);

				args.putInt("id", mCourseItem.id);
				fragment.setArguments(args);
			} else {
				// Any position past the named tabs, if course_tabs has more entries, gets an empty
				// page.
				fragment = new BlankFragment();
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// The page count follows the tab label array, so adding a label adds a page, which
			// gets a BlankFragment unless getItem handles it.
			return getResources().getStringArray(R.array.course_tabs).length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page through
			// getItem; this is how refreshFragment and onBackPressed apply a new static state.
			return PagerAdapter.POSITION_NONE;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_course, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Up finishes the activity and settings opens its screen; both checks still fall through
		// to the super call.
		if (android.R.id.home == id) {
			finish();
		}
		if (R.id.action_settings == id) {
			startActivity(new Intent(mContext, SettingsActivity.class));
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back steps out one level at a time: on the discussion tab, from replies to comments to
		// the discussion list; on the content tab, a concept from a notification returns to
		// notifications, a concept in a chapter to its contents, a chapter to the chapter list;
		// anything else finishes.
		if (mPager.getCurrentItem() == DISCUSSION_POSITION
				&& DiscussionFragment.mState.equals(DiscussionFragment.MODE_REPLIES)) {
			DiscussionFragment.mState = DiscussionFragment.MODE_COMMENTS;
			mPagerAdapter.notifyDataSetChanged();
		} else if (mPager.getCurrentItem() == DISCUSSION_POSITION
				&& DiscussionFragment.mState.equals(DiscussionFragment.MODE_COMMENTS)) {
			DiscussionFragment.mState = DiscussionFragment.MODE_DISCUSSIONS;
			mPagerAdapter.notifyDataSetChanged();
		} else if (mPager.getCurrentItem() == CONTENT_POSITION
				&& mContentItem != null && mChapterItem == null) {
			// A content item with no chapter was set by a notification click, so back clears it
			// and returns to the notifications tab.
			mContentItem = null;
			mPager.setCurrentItem(NOTIFICATION_POSITION,true);
			mPagerAdapter.notifyDataSetChanged();
		} else if (mPager.getCurrentItem() == CONTENT_POSITION
				&& mContentItem != null) {
			mContentItem = null;
			mPagerAdapter.notifyDataSetChanged();
		} else if (mPager.getCurrentItem() == CONTENT_POSITION
				&& mChapterItem != null) {
			mChapterItem = null;
			mPagerAdapter.notifyDataSetChanged();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Static state outlives the activity, so it is cleared for the next course; mCourseItem
		// stays set, and with no thread or comment id getItem resets the discussion mode.
		mChapterItem = null;
		mContentItem = null;
		mThreadId = null;
		mCommentId = null;
	}
}
