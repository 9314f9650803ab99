/*
 * Shows the user's match conversations and keeps the list current by merging results from the
 * getMatch web service. Every fetch goes through getMatch, and mUpdateListPosition decides where
 * the results land. Newer entries, queried after the top item's date, go on top and replace stale
 * copies; older entries, queried before the bottom item's date, are appended. Newer fetches come
 * from swipe-to-refresh, a chat push broadcast, a repeating timer while the activity is resumed,
 * and returning from a chat. Older pages load when a fling reaches the list end, and tapping a row
 * opens ChatActivity with that user's profile.
 */
package tun.app.som.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tun.app.som.R;
import tun.app.som.adapter.ListAllMessagesAdapter;
import tun.app.som.deserializer.Converters;
import tun.app.som.dialog.SoMDialog;
import tun.app.som.model.SoMUser;
import tun.app.som.network.RestClient;
import tun.app.som.network.ws.WsConstants;
import tun.app.som.network.ws.WsResponse;
import tun.app.som.utils.Constants;

public class AllMessagesActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    @InjectView(R.id.all_msg_listview)
    ListView listViewMsgs;

    @InjectView(R.id.all_msg_progress)
    ProgressBar progressBar;

    /**
     * Backing list shared with the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<SoMUser> mListUser;
    private ListAllMessagesAdapter mAdapter;
    private final String TAG = getClass().getName();
    private SwipeRefreshLayout swipeLayout;

    /**
     * -1 means the next request's response is appended as an older page. Any other value means the
     * response is prepended and existing entries with the same id are removed. Each request keeps
     * the value it was sent with, and every caller of getMatch sets it first.
     */
    private int mUpdateListPosition = 0;

    private Timer mTimerBackGround ;


    /**
     * On a chat push, fetches entries newer than the top item. With an empty list it does nothing,
     * since there is no date to query after.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(ChatActivity.class.getName(), "*********onReceive Push********");

            mUpdateListPosition = 0;
            if (mListUser != null && mListUser.size() != 0){
                getMatch(mListUser.get(0).getDate(),"0");
            }

            Log.d(ChatActivity.class.getName(), "*********onReceive Push********");

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_messages);
        // Must run after setContentView so the injected list view and progress bar can be found.
        ButterKnife.inject(this);

        // Obtain the shared Tracker instance.
        AppMain application = (AppMain) getApplication();
        application.getTracker(AppMain.TrackerName.APP_TRACKER);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mListUser = new ArrayList<SoMUser>();
        // The adapter has to exist before the first getMatch, whose callback calls
        // notifyDataSetChanged.
        initListMsgs();

        mUpdateListPosition = 0;
        // Initial load with both date bounds "0", meaning neither bound is set. With position 0
        // the results are prepended into the empty list.
        getMatch("0","0");
    }


    @Override
    protected void onStart() {
        super.onStart();
        // See Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mMessageReceiver, new IntentFilter(
                getString(R.string.gcm_receiver_action_name_chat)));


        // Poll for newer matches every 30 seconds while visible
        mTimerBackGround = new Timer();
        mTimerBackGround.schedule(new TimerTask() {
            @Override
            public void run() {
                AllMessagesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUpdateListPosition = 0;
                        if (mListUser != null && mListUser.size() != 0){
                            getMatch(mListUser.get(0).getDate(),"0");
                        }
                    }
                });
            }
        },0,Constants.TIMER_CHECK_NOTIF);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops polling while the activity is hidden. The field is nulled so that onResume always
        // creates a fresh Timer, since a cancelled Timer cannot be scheduled again.
        if (mTimerBackGround != null) {
            mTimerBackGround.cancel();
            mTimerBackGround.purge();
            mTimerBackGround = null;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregister since the activity is not visible
        unregisterReceiver(mMessageReceiver);
        // See Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void initListMsgs() {
        // Set Adapter
        mAdapter = new ListAllMessagesAdapter(this,mListUser);
        listViewMsgs.setAdapter(mAdapter);

        // Set Listener
        listViewMsgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only @Expose fields are serialized, and nulls are written explicitly, so
                // ChatActivity receives every exposed key.
                Gson gson = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .serializeNulls()
                        .create();
                String jsonMus = gson.toJson(mListUser.get(position).getUser());

                Intent intent = new Intent(AllMessagesActivity.this,ChatActivity.class);
                intent.putExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE,jsonMus);
                // Passes on the caller's own user id when this activity was started with one.
                if (getIntent() != null && getIntent().getStringExtra(Constants.INTENT_EXTRA_ME_ID) != null) {
                    intent.putExtra(Constants.INTENT_EXTRA_ME_ID, getIntent().getStringExtra(Constants.INTENT_EXTRA_ME_ID));
                }
                // REQUEST_CHAT is checked in onActivityResult to refresh after the chat
                // closes.
                startActivityForResult(intent, Constants.REQUEST_CHAT);

            }
        });

        listViewMsgs.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Remembers the last scroll state so onScroll can tell a fling from slow dragging or
            // layout passes.
            private int lastScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.lastScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 10 plus 8 visible gives 18, which equals a total of 18,
                // so the end is in view.
                int lastItem = firstVisibleItem + visibleItemCount;
                // verif scroll list
                if (lastItem == totalItemCount) {
                    // A visible progress bar means a getMatch request is still running. Skipping
                    // here avoids requesting the same older page again on every scroll callback.
                    if (progressBar.getVisibility() !=  View.VISIBLE) {
                        if (mListUser != null && mListUser.size() > 0 && this.lastScrollState == SCROLL_STATE_FLING) {

                            // Get All Messages
                            mUpdateListPosition = -1;
                            // Queries entries dated before the bottom item, with "0" leaving the
                            // after-bound unset.
                            getMatch("0", mListUser.get(mListUser.size() - 1).getDate());
                        }
                    }

                }
            }
        });

    }


    private void getMatch(String dateAfter, String dateBefore) {

        progressBar.setVisibility(View.VISIBLE);
        // The mode is copied into a final local, so a later change to the field cannot alter where
        // this request's results are placed.
        final int updateListPosition = mUpdateListPosition;

        RestClient restClient = new RestClient(this,Converters.getSoMUserGsonConverter(this));
        restClient.getApiService().getMatch(dateAfter, dateBefore, new Callback<WsResponse>() {

            @Override
            public void success(WsResponse wsResponse, Response response) {

                progressBar.setVisibility(View.INVISIBLE);

                // An error response still falls through to the data handling below. The dialog
                // text is empty unless the code is the connection error.
                if (wsResponse.getError() != null) {
                    String errMsg = "";
                    if (wsResponse.getError().getCode().equals(WsConstants.WS_ERROR_CODE_ERROR_CONNECTION)) {
                        errMsg = getString(R.string.error_connection);
                    }

                    SoMDialog.dialogErrorConnection(AllMessagesActivity.this, errMsg, getString(R.string.ok));

                }

                if (wsResponse.getData() != null) {
                    ArrayList<SoMUser> listSoMUsers = (ArrayList<SoMUser>) wsResponse.getData();
                    if (listSoMUsers != null && listSoMUsers.size() != 0) {
                        // Example: list [A(id1), B(id2)] and response [B'(id2), C(id3)]. B is
                        // removed and the response is inserted at index 0, giving [B', C, A].
                        if (updateListPosition != -1) {

                            // Replace existing entries by their updated versions at the top
                            List<SoMUser> listToRemove = new ArrayList<SoMUser>();
                            // Entries to drop are collected first and removed afterward, so the
                            // loop never changes the list it is iterating.
                            for (int i = 0; i < mListUser.size(); i++){
                                SoMUser user = mListUser.get(i);
                                for (int j = 0; j < listSoMUsers.size(); j++){
                                    SoMUser mu = listSoMUsers.get(j);
                                    if (user.getId().equals(mu.getId())){
                                        listToRemove.add(user);
                                    }
                                }
                            }

                            mListUser.removeAll(listToRemove);
                            mListUser.addAll(0,listSoMUsers);
                        }else {
                            mListUser.addAll(listSoMUsers);
                        }
                    }
                    // Runs whenever data is present, even if the page was empty.
                    mAdapter.notifyDataSetChanged();

                }
                // Reached on every successful response, so the swipe spinner always stops.
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                progressBar.setVisibility(View.INVISIBLE);
                swipeLayout.setRefreshing(false);

                Log.d("failure", "" + retrofitError.toString());
            }
        });


    }

    @Override
    public void onRefresh() {

        // With an empty list there is no top date to query after, so the spinner is stopped at
        // once instead of waiting for a callback.
        mUpdateListPosition = 0;
        if (mListUser != null && mListUser.size() != 0){
            getMatch(mListUser.get(0).getDate(),"0");
        } else {
            swipeLayout.setRefreshing(false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes on any result code, so a chat that was just read or answered moves to the top
        // even if ChatActivity set no result.
        if (requestCode == Constants.REQUEST_CHAT) {
            mUpdateListPosition = 0;
            if (mListUser != null && mListUser.size() != 0){
                getMatch(mListUser.get(0).getDate(),"0");
            }
        }

    }

}
