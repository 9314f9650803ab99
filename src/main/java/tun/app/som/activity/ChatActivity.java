/*
 * Shows one conversation and only ever grows it at the end. onCreate reads the partner, binds
 * MessagesAdapter to mListMsgs and starts the first fetch. Later fetches come from a successful
 * send, or from mMessageReceiver while the screen is resumed. Every fetch goes through
 * getNewerMessages, which asks for messages dated after the last one held and appends them;
 * mIsLoading and mReloadPending, cleared again in loadEnded, make fetches run one after another.
 * Delete-match and report-abuse each pass through a dialog before their request, and every request
 * shows progressBar until its callback runs.
 */
package tun.app.som.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tun.app.som.R;
import tun.app.som.adapter.MessagesAdapter;
import tun.app.som.deserializer.Converters;
import tun.app.som.dialog.SoMDialog;
import tun.app.som.model.SoMessage;
import tun.app.som.model.UserInfo;
import tun.app.som.network.RestClient;
import tun.app.som.network.ws.WsConstants;
import tun.app.som.network.ws.WsResponse;
import tun.app.som.utils.Constants;

/**
 * Thread with one partner, oldest message at the top. Needs a "SO_MUSLIM_PROFILE" extra (the
 * partner's UserInfo as JSON) and reads "ME_ID" (the signed-in user's id) to tell received
 * messages from sent ones. Newer messages are fetched after a send and on the chat push
 * broadcast. The options menu deletes the match (RESULT_OK, then the screen closes) or reports
 * the partner for abuse.
 */
public class ChatActivity extends Activity {

    /**
     * True while this screen is in front; GcmIntentService then forwards pushes to it as the
     * gcm_receiver_action_name_chat broadcast.
     */
    public static boolean mChatActivityIsForeground;

    private ListView listViewMsgs;
    private EditText editMessage;
    private ImageButton buttSend;
    private ProgressBar progressBar;

    private UserInfo mPartnerInfo;
    private String mMeId;
    private List<SoMessage> mListMsgs;
    private MessagesAdapter mAdapter;
    /**
     * Full name of the runtime class, used only as the log tag for pushes.
     */
    private final String TAG = getClass().getName();

    /**
     * A load runs at a time. A reload asked for meanwhile is remembered and started when the
     * running one ends, so the same messages are never appended twice.
     */
    private boolean mIsLoading = false;
    private boolean mReloadPending = false;

    /**
     * Registered with no handler, so it runs on the main thread and can touch mIsLoading and the
     * views directly. Each broadcast asks for one more fetch; one that lands during a running
     * fetch only sets mReloadPending.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "*********onReceive Push********");
            getNewerMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        listViewMsgs = (ListView) findViewById(R.id.chat_listview);
        editMessage = (EditText) findViewById(R.id.chat_edit_message);
        buttSend = (ImageButton) findViewById(R.id.chat_butt_send);
        progressBar = (ProgressBar) findViewById(R.id.chat_progress);

        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE) != null) {
            // With excludeFieldsWithoutExposeAnnotation, Gson fills only the UserInfo fields
            // marked @Expose; any other field keeps its default.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            mPartnerInfo = gson.fromJson(intent.getStringExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE), UserInfo.class);
            // mMeId is read only in this branch and stays null if the extra is missing; it is
            // handed to MessagesAdapter as it is.
            mMeId = intent.getStringExtra(Constants.INTENT_EXTRA_ME_ID);
        }
        // Without a partner there is no thread to show.
        if (mPartnerInfo == null) {
            finish();
            // finish() does not end onCreate, so this return keeps the rest of it from calling
            // getUsername on the null mPartnerInfo.
            return;
        }

        setTitle(mPartnerInfo.getUsername());

        // The list is created once and afterwards only appended to, each time followed by
        // notifyDataSetChanged on mAdapter, so the adapter and the fetch code keep working on this
        // same object.
        mListMsgs = new ArrayList<SoMessage>();
        mAdapter = new MessagesAdapter(this, mListMsgs, mMeId);
        listViewMsgs.setAdapter(mAdapter);

        buttSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = editMessage.getText().toString();
                // Input made only of whitespace, such as three spaces, is refused with an alert;
                // any other text is sent untrimmed, exactly as typed.
                if (message.trim().isEmpty()) {
                    SoMDialog.dialogErrorConnection(ChatActivity.this, getString(R.string.Message_empty), getString(R.string.ok));
                } else {
                    sendMessage(message);
                }
            }
        });

        // Initial load: the list is empty, so both bounds are "0".
        getNewerMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mChatActivityIsForeground = true;
        // Registered here and unregistered in onPause, so the pair stays balanced.
        registerReceiver(mMessageReceiver, new IntentFilter(
                getString(R.string.gcm_receiver_action_name_chat)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before unregistering, so from here on GcmIntentService stops turning pushes into
        // the broadcast that no receiver here would catch.
        mChatActivityIsForeground = false;
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items only open a dialog; the network requests start from the dialog buttons.
        if (item.getItemId() == R.id.chat_menu_delete_match) {
            dialogDeleteMatch();
            return true;
        }
        if (item.getItemId() == R.id.chat_menu_report_abuse) {
            dialogReportAbuse();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the messages dated after the newest one shown ("0" when none is shown) and appends
     * them, so the thread stays oldest first.
     */
    private void getNewerMessages() {

        if (mIsLoading) {
            mReloadPending = true;
            return;
        }
        mIsLoading = true;
        // Clearing the flag here is enough: this fetch starts after every earlier reload request,
        // so it already covers them.
        mReloadPending = false;

        String dateAfter = "0";
        // The list is oldest first, so its last element carries the newest date; that string goes
        // to the server unchanged as the lower bound.
        if (mListMsgs.size() != 0) {
            dateAfter = mListMsgs.get(mListMsgs.size() - 1).getDate();
        }

        progressBar.setVisibility(View.VISIBLE);

        // A new client per call, built with the SoMessage converter; the cast of getData() to
        // ArrayList<SoMessage> below relies on it.
        RestClient restClient = new RestClient(this, Converters.getSoMessagesGsonConverter(this));
        restClient.getApiService().getMessages(dateAfter, "0", mPartnerInfo.getId(), new Callback<WsResponse>() {

            @Override
            public void success(WsResponse wsResponse, Response response) {

                progressBar.setVisibility(View.INVISIBLE);

                // An error does not stop the method. For a code other than the connection one,
                // errMsg stays empty and the alert shows only its OK button; any data in the same
                // response is still appended.
                if (wsResponse.getError() != null) {
                    String errMsg = "";
                    if (wsResponse.getError().getCode().equals(WsConstants.WS_ERROR_CODE_ERROR_CONNECTION)) {
                        errMsg = getString(R.string.error_connection);
                    }
                    SoMDialog.dialogErrorConnection(ChatActivity.this, errMsg, getString(R.string.ok));
                }

                if (wsResponse.getData() != null) {
                    ArrayList<SoMessage> listMessages = (ArrayList<SoMessage>) wsResponse.getData();
                    // An empty list changes nothing and leaves the scroll position alone;
                    // otherwise the view scrolls to the last row, the newest message.
                    if (listMessages.size() != 0) {
                        mListMsgs.addAll(listMessages);
                        mAdapter.notifyDataSetChanged();
                        listViewMsgs.setSelection(mListMsgs.size() - 1);
                    }
                }

                // loadEnded must run on every path, failure included. If mIsLoading stayed true,
                // each later fetch would only set mReloadPending and the thread would stop
                // updating.
                loadEnded();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                progressBar.setVisibility(View.INVISIBLE);
                Log.d("failure", "" + retrofitError.toString());
                loadEnded();
            }
        });
    }

    /**
     * Example: a push arrives during the first fetch, so mReloadPending is set. That fetch appends
     * five messages, and this method then starts a fetch after the fifth one's date, so those five
     * are not requested again.
     */
    private void loadEnded() {
        mIsLoading = false;
        if (mReloadPending) {
            getNewerMessages();
        }
    }

    private void sendMessage(String message) {
        // The button stays disabled while the request runs, so a second tap cannot send the
        // message twice.
        progressBar.setVisibility(View.VISIBLE);
        buttSend.setEnabled(false);

        // No converter is given, since the reply is read as a raw JsonObject.
        RestClient restClient = new RestClient(this);
        // Text only: the image field goes out empty.
        restClient.getApiService().sendMessage(message, "", mPartnerInfo.getId(), new Callback<JsonObject>() {

            @Override
            public void success(JsonObject json, Response response) {
                progressBar.setVisibility(View.INVISIBLE);
                buttSend.setEnabled(true);

                // Only the presence of an "error" key counts as failure, whatever its value; a
                // null body is treated as success.
                if (json != null && json.has("error")) {
                    SoMDialog.dialogErrorConnection(ChatActivity.this, getString(R.string.error_connection), getString(R.string.ok));
                } else {
                    // The input is cleared only after the server has accepted the text.
                    editMessage.setText("");
                    // The sent message comes back from the server with its date.
                    getNewerMessages();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // The typed text is kept so the user can send again.
                progressBar.setVisibility(View.INVISIBLE);
                buttSend.setEnabled(true);
                Log.d("failure", "" + retrofitError.toString());
            }
        });
    }

    private void deleteMatch() {
        progressBar.setVisibility(View.VISIBLE);

        RestClient restClient = new RestClient(this);
        // The match is identified by the partner's id alone.
        restClient.getApiService().deleteMatch(mPartnerInfo.getId(), new Callback<JsonObject>() {

            @Override
            public void success(JsonObject json, Response response) {
                progressBar.setVisibility(View.INVISIBLE);

                if (json != null && json.has("error")) {
                    SoMDialog.dialogErrorConnection(ChatActivity.this, getString(R.string.error_connection), getString(R.string.ok));
                } else {
                    // The match is gone: the caller (REQUEST_CHAT) refreshes its list.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure no result is set and the screen stays open, so the user can try again
                // from the menu.
                progressBar.setVisibility(View.INVISIBLE);
                Log.d("failure", "" + retrofitError.toString());
            }
        });
    }

    /**
     * caseAbuse is the 1-based position of the chosen entry in the chat_abuse_cases array.
     */
    private void sendAbuse(int caseAbuse) {
        progressBar.setVisibility(View.VISIBLE);

        RestClient restClient = new RestClient(this);
        restClient.getApiService().sendAbus(mPartnerInfo.getId(), caseAbuse, new Callback<JsonObject>() {

            @Override
            public void success(JsonObject json, Response response) {
                progressBar.setVisibility(View.INVISIBLE);

                if (json != null && json.has("error")) {
                    SoMDialog.dialogErrorConnection(ChatActivity.this, getString(R.string.error_connection), getString(R.string.ok));
                } else {
                    // The same one-button alert confirms that the report was sent.
                    SoMDialog.dialogErrorConnection(ChatActivity.this, getString(R.string.chat_report_abuse_sent), getString(R.string.ok));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                progressBar.setVisibility(View.INVISIBLE);
                Log.d("failure", "" + retrofitError.toString());
            }
        });
    }

    private void dialogDeleteMatch() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.chat_alert_delete_match_message).setTitle(
                R.string.chat_menu_delete_match);
        builder.setPositiveButton(R.string.Yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The confirmation closes first; deleteMatch then shows progressBar and
                        // closes this screen only on success.
                        dialog.cancel();
                        deleteMatch();
                    }
                });
        builder.setNegativeButton(R.string.No,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void dialogReportAbuse() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.chat_report_abuse_title);
        // Tapping an entry sends the report at once; only the negative button leaves without
        // sending.
        builder.setItems(R.array.chat_abuse_cases,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // which counts from 0, so the first entry sends 1 and the third sends 3.
                        sendAbuse(which + 1);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
