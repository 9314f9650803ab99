/*
 * Shows a match between the current user and another profile, then offers to open a chat or close
 * the screen. onCreate inflates the layout, binds the views and parses the other profile from a
 * JSON intent extra in initUserInfo. Names and pictures are filled in only when parsing produced a
 * profile. The current user's name and pictures come from the static HomeActivity.mUserInfo, which
 * initMatchView dereferences without a null check, so it must be set before this screen opens.
 * Sending serializes the match again and passes it to ChatActivity along with the current user's
 * id.
 */
package tun.app.som.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import tun.app.som.R;
import tun.app.som.model.UserInfo;
import tun.app.som.utils.Constants;

public class MatchActivity extends Activity {

    @InjectView(R.id.match_self_profile)
    CircularImageView imgSelf;

    @InjectView(R.id.match_self_name)
    TextView txtSelfName;

    @InjectView(R.id.match_user_profile)
    CircularImageView imgMatch;

    @InjectView(R.id.match_user_name)
    TextView txtMatchName;

    @InjectView(R.id.match_butt_send_msg)
    Button buttSendMsg;

    @InjectView(R.id.match_butt_close)
    Button buttClose;

    private UserInfo mMatchInfo;
    private final String TAG = getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_match);
        // Injection has to follow setContentView so that the ids resolve against the inflated
        // popup_match layout.
        ButterKnife.inject(this);
        initUserInfo();
        // finish inside initUserInfo does not stop onCreate, so this check is what keeps
        // initMatchView from dereferencing a null profile.
        if (mMatchInfo != null) {
            initMatchView();
        }
    }

    private void initUserInfo() {
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE) != null) {
            String jsonMusl = intent.getStringExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE);
            // Only fields carrying Gson's Expose annotation are read from the JSON, and the others
            // keep their default values.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            mMatchInfo = gson.fromJson(jsonMusl, UserInfo.class);
        }
        if (mMatchInfo == null) {
            finish();
        }
        else {
            Log.d(TAG, "" + mMatchInfo.toString());
        }
    }

    /**
     * For each user it picks the wall picture's url if it is non-empty, otherwise the first entry
     * of the pictures list, otherwise nothing. A chosen url is prefixed with the ws_url_img string
     * and loaded by Picasso, which falls back to icon_nopicture on error. Example: an empty wall
     * url and a list holding "a.jpg" and "b.jpg" load ws_url_img + "a.jpg".
     */
    private void initMatchView() {
        String urlPic = "";
        if (mMatchInfo.getPicturesWall() != null && mMatchInfo.getPicturesWall().getUrl() != null && !mMatchInfo.getPicturesWall().getUrl().isEmpty()) {
            urlPic = mMatchInfo.getPicturesWall().getUrl();
        } else if (mMatchInfo.getPicturesUrl() != null && mMatchInfo.getPicturesUrl().size() != 0) {
            urlPic = mMatchInfo.getPicturesUrl().get(0).getUrl();
        }
        // urlPic can be null here when the first list entry carries no url, and this check covers
        // that case.
        if (urlPic != null && !urlPic.isEmpty()) {
            urlPic = getString(R.string.ws_url_img) + urlPic;
            Picasso.with(this)
                    .load(urlPic)
                    .error(R.drawable.icon_nopicture)
                    .into(imgMatch);
        }
        txtMatchName.setText(mMatchInfo.getUsername());
        txtSelfName.setText(HomeActivity.mUserInfo.getUsername());
        // The reset stops the match's url from being reused for the current user when neither of
        // that user's sources yields one.
        urlPic = "";
        if (HomeActivity.mUserInfo.getPicturesWall() != null && HomeActivity.mUserInfo.getPicturesWall().getUrl() != null && !HomeActivity.mUserInfo.getPicturesWall().getUrl().isEmpty()) {
            urlPic = HomeActivity.mUserInfo.getPicturesWall().getUrl();
        } else if (HomeActivity.mUserInfo.getPicturesUrl() != null && HomeActivity.mUserInfo.getPicturesUrl().size() != 0) {
            urlPic = HomeActivity.mUserInfo.getPicturesUrl().get(0).getUrl();
        }
        if (urlPic != null && !urlPic.isEmpty()) {
            String url = getString(R.string.ws_url_img) + urlPic;
            Picasso.with(this)
                    .load(url)
                    .error(R.drawable.icon_nopicture)
                    .into(imgSelf);
        }
    }
    @OnClick(R.id.match_butt_send_msg)
    public void sendMsg(View v) {
        // A match without an id skips the chat, but the screen still closes.
        if (mMatchInfo.getId() != null) {
            // serializeNulls writes exposed fields that are null as explicit JSON nulls, so
            // ChatActivity receives every exposed key.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .serializeNulls()
                    .create();
            String jsonMatch = gson.toJson(mMatchInfo);
            Intent intent = new Intent(this , ChatActivity.class);
            intent.putExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE, jsonMatch);
            intent.putExtra(Constants.INTENT_EXTRA_ME_ID, HomeActivity.mUserInfo.getId());
            startActivity(intent);
        }
        finish();
    }

    @OnClick(R.id.match_butt_close)
    public void closeMatch() {
        finish();
    }

}
