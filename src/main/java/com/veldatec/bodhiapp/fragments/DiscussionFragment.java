/*
 * Shows one list of discussion threads, comments or replies, chosen by the static mode in mState,
 * with previous and next paging buttons and an add button that opens a posting dialog.
 * onCreateView first fills the list from a text file named after the mode and mId. Then, for a
 * logged-in user, refreshList asks ApiUtil to fetch the same list, passing this fragment and that
 * file name. The static mPrev and mNext links drive the paging buttons, and the static mTags map
 * supplies the dialog's tag choices. Because mState, mPrev, mNext and mTags are static, every
 * instance shares them.
 */
package com.veldatec.bodhiapp.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.rey.material.widget.FloatingActionButton;
import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.adapters.DiscussionListAdapter;
import com.veldatec.bodhiapp.adapters.DiscussionTagAdapter;
import com.veldatec.bodhiapp.items.ApiMetaData;
import com.veldatec.bodhiapp.items.DiscussionItem;
import com.veldatec.bodhiapp.items.TagItem;
import com.veldatec.bodhiapp.utils.ApiUtil;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;
import com.veldatec.bodhiapp.utils.JsonDataHandler;
import com.veldatec.bodhiapp.utils.ServerApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscussionFragment extends RefreshBasedFragment<DiscussionItem> {

    public static final Integer MODE_DISCUSSIONS = 0;
    public static final Integer MODE_COMMENTS = 1;
    public static final Integer MODE_REPLIES = 2;
    public static final Integer MODE_TAG_CHANGE = 3;
    /**
     * Tag lists keyed by the same id as mId. getDialog reads the entry for mId and falls back to
     * an empty list when none is stored. Nothing in this class writes to the map.
     */
    public static final Map<Integer, List<TagItem>> mTags = new HashMap<>();
    /**
     * Paging links for the current list. A link counts as present only when it is non-null and not
     * the literal text "null". setupPanel resets both to null for each new view.
     */
    public static String mPrev = null, mNext = null;

    /**
     * Static, so every instance shares it. getFilename, getLink, getType and rerenderList all
     * branch on it, and getLink and getType reset it to MODE_DISCUSSIONS when it holds any other
     * value.
     */
    public static Integer mState = MODE_DISCUSSIONS;

    /**
     * Read from the "id" argument, and 0 when that is absent. It names the cache files and is the
     * parent id for every fetch and post, except tag changes, which use the item's own id.
     */
    Integer mId = 0;

    DiscussionListAdapter mAdapter;

    CardView mLowerPanel;

    LinearLayout mNavigationPanel;
    LinearLayout mPreviousButton, mNextButton;
    ImageView mPrevLogo, mNextLogo;
    TextView mPrevText, mNextText;

    FloatingActionButton mAddButton;

    /**
     * Set to this in onCreateView so the anonymous click listeners can pass the fragment to
     * ApiUtil, since inside a listener this would mean the listener.
     */
    DiscussionFragment mFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_layout, container, false);

        setupRecyclerView(view);
        setupPanel(view);
        // The panels and add button start visible and are hidden again below when no user is
        // logged in.
        displayLowerPanels(true, true);

        mFragment = this;

        Bundle extras = this.getArguments();
        if(extras != null){
            mId = extras.getInt("id", 0);
        }

        // Must run after mId is read, because the file name ends with "_" + mId.
        mFilename = getFilename();

        String offlineResult = Functions.offlineDataReader(getActivity(), mFilename);

        // Cached data is shown at once, before any network call. A parse failure is swallowed and
        // leaves the list as it was.
        if( !offlineResult.contentEquals("") ){
            try {
                List<DiscussionItem> results = JsonDataHandler.CourseDiscussionItemCreator(offlineResult, mState);
                rerenderList(results);
            } catch (Exception e){}
        }


        // Only the discussions mode uses tags, so only then is the per-id tag file parsed, with
        // any error ignored.
        if(mState.equals(MODE_DISCUSSIONS)){
            offlineResult = Functions.offlineDataReader(getActivity(), getTagFilename(mId));
            if( !offlineResult.contentEquals("") ){
                try {
                    JsonDataHandler.CourseDiscussionTagsItemCreator(offlineResult);
                } catch (Exception e){}
            }
        }

        // Logged-out users see only cached data, with no paging or add controls.
        if( Functions.isLoggedIn(getActivity()) == true ){
            refreshList();
        } else {
            displayLowerPanels(false, false);
        }
        return view;
    }

    public void setupRecyclerView(View view) {
        initializeRecyclerView(view);

        mAdapter = new DiscussionListAdapter(mContext, this);
        mRecyclerView.setAdapter(mAdapter);
    }


    public void setupPanel(View mRootView){

        // Clearing the static links keeps the paging buttons from showing links left over from an
        // earlier view before this list loads.
        mPrev = null;
        mNext = null;
        mLowerPanel = mRootView.findViewById(R.id.lower_panel);
        mNavigationPanel = mRootView.findViewById(R.id.navigation_panel);
        mPreviousButton = mRootView.findViewById(R.id.previous);
        mNextButton = mRootView.findViewById(R.id.next);
        mPrevLogo = mRootView.findViewById(R.id.prev_logo);
        mNextLogo = mRootView.findViewById(R.id.next_logo);
        mPrevText = mRootView.findViewById(R.id.prev_text);
        mNextText = mRootView.findViewById(R.id.next_text);
        mAddButton = mRootView.findViewById(R.id.add_button);

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built for the mode in effect when the button is tapped, not the
                // mode at setup time.
                getDialog(mState, null).show();
            }
        });

        View.OnClickListener nextListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Paging fetches use the discussion data type and pass the current mFilename. A
                // missing link, or one equal to "null", makes the tap do nothing.
                if( mNext != null && !mNext.contentEquals("null") ){
                    ApiMetaData info = new ApiMetaData(mNext, mFilename, Constants.DATATYPE_DISCUSSION);
                    ApiUtil.makeApiCall(mContext, info, mFragment);
                }
            }
        };

        View.OnClickListener prevListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( mPrev != null && !mPrev.contentEquals("null") ){
                    ApiMetaData info = new ApiMetaData(mPrev, mFilename, Constants.DATATYPE_DISCUSSION);
                    ApiUtil.makeApiCall(mContext, info, mFragment);
                }
            }
        };

        mNextButton.setOnClickListener(nextListener);
        mPreviousButton.setOnClickListener(prevListener);

        rerenderPanel();
    }

    /**
     * item is read only in MODE_TAG_CHANGE, so other modes may pass null. mode is compared after
     * the Integer constants are unboxed. While no tags are stored for mId the spinner is empty: a
     * new discussion is then sent without a tag, and a tag change sends nothing.
     */
    public Dialog getDialog(final int mode, final DiscussionItem item){

        final Dialog dialog = Functions.getTransparentDialog(mContext, R.layout.add_thread_dialog);

        TextView tvTitle = dialog.findViewById(R.id.dialog_title);
        final LinearLayout anonymousPanel = dialog.findViewById(R.id.anonymous_panel);
        final EditText add_title = dialog.findViewById(R.id.title);
        final EditText add_description = dialog.findViewById(R.id.description);
        final com.rey.material.widget.Switch anonymous = dialog.findViewById(R.id.anonymous);
        final Spinner spinner = dialog.findViewById(R.id.choose_tag);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView done = dialog.findViewById(R.id.done);
        List<TagItem> tags = mTags.containsKey(mId) ? mTags.get(mId) : new ArrayList<TagItem>();

        if( mode == MODE_DISCUSSIONS ){
            spinner.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
            tvTitle.setText(getString(R.string.add_discussion));

            DiscussionTagAdapter adapter = new DiscussionTagAdapter(mContext, R.layout.discussion_tag_item, tags);
            spinner.setAdapter(adapter);

        } else if( mode == MODE_COMMENTS ){
            add_title.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            add_description.setHint(getString(R.string.hint_add_comment));
            tvTitle.setText(getString(R.string.add_comment));
        } else if( mode == MODE_REPLIES ){
            add_title.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            add_description.setHint(getString(R.string.hint_add_reply));
            tvTitle.setText(getString(R.string.add_reply));
        } else if( mode == MODE_TAG_CHANGE ){
            add_title.setVisibility(View.VISIBLE);
            add_title.setText(item.title);
            add_title.setEnabled(false);
            add_description.setVisibility(View.GONE);
            anonymousPanel.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);

            DiscussionTagAdapter adapter = new DiscussionTagAdapter(mContext, R.layout.discussion_tag_item, tags);
            spinner.setAdapter(adapter);

            tvTitle.setText(getString(R.string.edit_tags));
        }

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These defaults apply when mode matches none of the four constants. The call is
                // then still sent, with an empty api string and the ping type.
                Integer dataType = Constants.DATATYPE_PING;
                String api = "";
                Map<String, Object> data = new HashMap<>();

                if( mode == MODE_DISCUSSIONS ){
                    api = ServerApi.addDiscussion(mId);
                    dataType = Constants.DATATYPE_DISCUSSION;
                    data.put("title", add_title.getText().toString());
                    data.put("content", add_description.getText().toString());
                    data.put("anonymous", anonymous.isChecked());
                    // A new thread always asks to subscribe. The tag id is added only when the
                    // spinner has a selection.
                    data.put("subscribe", true);
                    if (spinner.getSelectedItem() != null)
                        data.put("tag_id", ((TagItem)spinner.getSelectedItem()).id);
                } else if( mode == MODE_COMMENTS ){
                    api = ServerApi.addComment(mId);
                    dataType = Constants.DATATYPE_COMMENT;
                    data.put("content", add_description.getText().toString());
                    data.put("anonymous", anonymous.isChecked());
                } else if( mode == MODE_REPLIES ){
                    api = ServerApi.addReply(mId);
                    dataType = Constants.DATATYPE_REPLY;
                    data.put("content", add_description.getText().toString());
                    data.put("anonymous", anonymous.isChecked());
                } else if( mode == MODE_TAG_CHANGE ){
                    if (spinner.getSelectedItem() == null) {
                        dialog.dismiss();
                        return;
                    }
                    // A tag change targets the edited item's id rather than mId and sends the
                    // chosen tag's id under "value".
                    api = ServerApi.addTag(item.id);
                    dataType = Constants.DATATYPE_TAG;
                    data.put("value", ((TagItem)spinner.getSelectedItem()).id);
                }

                Log.d("comment_tag", "comment also calls");
                Log.d("comment_tag", api);
                Log.d("comment_tag", String.valueOf(data));
                Log.d("comment_tag", String.valueOf(dataType));

                // No file name is passed, unlike the fetches in refreshList, which pass the file
                // onCreateView reads. The dialog closes as soon as sendApiCall returns, whatever
                // the outcome.
                ApiMetaData info = new ApiMetaData(api, null, dataType);
                ApiUtil.sendApiCall(mContext, info, data);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * The two flags are independent: show toggles both the navigation row and the lower card,
     * while addButton toggles only the floating button.
     */
    public void displayLowerPanels(boolean show, boolean addButton){
        if( show == true ){
            mNavigationPanel.setVisibility(View.VISIBLE);
            mLowerPanel.setVisibility(View.VISIBLE);
        } else {
            mNavigationPanel.setVisibility(View.GONE);
            mLowerPanel.setVisibility(View.GONE);
        }

        if( addButton == true ){
            mAddButton.setVisibility(View.VISIBLE);
        } else {
            mAddButton.setVisibility(View.GONE);
        }
    }

    /**
     * A paging arrow is drawn at 0.8 alpha with normal text color when its link exists, and at 0.2
     * with hint color otherwise; for example, mNext equal to "null" dims the next arrow. This
     * needs an attached activity to look up the colors.
     */
    public void rerenderPanel(){
        if( mPrev != null && !mPrev.contentEquals("null") ){
            mPrevLogo.setAlpha(0.8f);
            mPrevText.setTextColor(getActivity().getResources().getColor(R.color.secondary_text));
        } else {
            mPrevLogo.setAlpha(0.2f);
            mPrevText.setTextColor(getActivity().getResources().getColor(R.color.hint_text));
        }

        if( mNext != null && !mNext.contentEquals("null") ){
            mNextLogo.setAlpha(0.8f);
            mNextText.setTextColor(getActivity().getResources().getColor(R.color.secondary_text));
        } else {
            mNextLogo.setAlpha(0.2f);
            mNextText.setTextColor(getActivity().getResources().getColor(R.color.hint_text));
        }
    }

    @Override
    public void rerenderList(List<DiscussionItem> mValues) {
        // A null result leaves both the list and the panel untouched. Any other result first
        // redraws the panel from the current links.
        if(mValues  == null){
            Log.d("COURSE DISCUSSION", "NULL RESULT RETURNED");
            return;
        } else {
            rerenderPanel();
        }

        try {
            // The given list is kept by reference, and when it is empty a placeholder item is
            // appended to that same list, so the caller's list grows by one. MODE_TAG_CHANGE gets
            // no placeholder.
            this.mValues = mValues;

            if( this.mValues.isEmpty() ){
                if( mState == MODE_DISCUSSIONS ){
                    this.mValues.add(DiscussionItem.getEmptyItem("No Discussions", "There are no discussions. Be the first to add a discussions"));
                }

                if( mState == MODE_COMMENTS ){
                    this.mValues.add(DiscussionItem.getEmptyItem("No Comments", "There are no comments. Be the first to add a comment to this thread"));
                }

                if( mState == MODE_REPLIES ){
                    this.mValues.add(DiscussionItem.getEmptyItem("No Replies", "There are no replies. Be the first to add a reply to this comment"));
                }
            }

            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void refreshList() {
        if( Functions.isLoggedIn(getActivity()) == false ){
            return;
        }

        // getLink is evaluated before getType and may reset mState to MODE_DISCUSSIONS. The check
        // below then sees the reset value, although mFilename was built earlier from the old mode.
        ApiMetaData info = new ApiMetaData(getLink(), mFilename, getType());
        ApiUtil.makeApiCall(mContext, info, this);

        if( mState == MODE_DISCUSSIONS ){
            // Tags are fetched together with discussions into their own per-id file, the same file
            // onCreateView reads.
            info = new ApiMetaData(ServerApi.getDiscussionTags(mId), getTagFilename(mId), Constants.DATATYPE_TAG);
            ApiUtil.makeApiCall(mContext, info, this);
        }

        Log.d("COURSE DISCUSSIONS", "Downloader Called");
    }

    private String getTagFilename(int id){
        // For example, id 5 gives FILENAME_TYPE_TAGS + "_5.txt".
        return Constants.FILENAME_TYPE_TAGS + "_" + id + ".txt";
    }

    private String getFilename(){
        String result;
        if( mState == MODE_DISCUSSIONS ){
            result = Constants.FILENAME_TYPE_DISCUSSION;
        } else if( mState == MODE_COMMENTS ){
            result = Constants.FILENAME_TYPE_COMMENTS;
        } else if ( mState == MODE_REPLIES ) {
            result = Constants.FILENAME_TYPE_REPLIES;
        } else {
            // Modes with no file type, such as MODE_TAG_CHANGE, get only the suffix, so mId 7
            // gives "_7.txt".
            result = "";
        }

        result = result + "_" + mId + ".txt";

        return result;
    }

    private String getLink(){
        if( mState == MODE_DISCUSSIONS ){
            // Discussions always load page 1; later pages come only through the mNext and mPrev
            // links.
            return ServerApi.getCourseDiscussion(mId, 1);
        } else if( mState == MODE_COMMENTS ){
            return ServerApi.getDiscussionComments(mId);
        } else if ( mState == MODE_REPLIES ){
            return ServerApi.getDiscussionReplies(mId);
        } else {
            // Resetting the static mode here changes it for every instance, and the tag fetch in
            // refreshList then follows.
            mState = MODE_DISCUSSIONS;
            return ServerApi.getCourseDiscussion(mId, 1);
        }
    }

    private Integer getType(){
        // The branches must match getLink case by case so that a fetched link and its data type
        // agree.
        if( mState == MODE_DISCUSSIONS ){
            return Constants.DATATYPE_DISCUSSION;
        } else if( mState == MODE_COMMENTS ){
            return Constants.DATATYPE_COMMENT;
        } else if ( mState == MODE_REPLIES ){
            return Constants.DATATYPE_REPLY;
        } else {
            mState = MODE_DISCUSSIONS;
            return Constants.DATATYPE_DISCUSSION;
        }
    }
}
