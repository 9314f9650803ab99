/*
 * Drives the home screen: it fetches batches of user cards from the REST service, sends a yes or
 * no vote for each dismissed card and asks for a new batch after the last one. onCreate wires the
 * injected views, reads the current user's profile from the launching Intent into the static
 * mUserInfo, connects the location client and starts the first search; onConnected then geocodes
 * the last known position and uploads it. Between onResume and onPause, a Timer and a broadcast
 * receiver refresh the badge count from the server, and the static mIsInForegroundMode flag
 * decides whether a delayed search retry runs at once or waits for onResume. GCM registration, the
 * drawer menu, a one-time tutorial and periodic interstitial ads hang off the same lifecycle.
 */
package tun.app.som.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.syvazo.model.CardModel;
import com.syvazo.model.Orientations;
import com.syvazo.view.CardContainer;
import com.syvazo.view.SimpleCardStackAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tun.app.som.R;
import tun.app.som.deserializer.Converters;
import tun.app.som.dialog.SoMDialog;
import tun.app.som.model.SoNotif;
import tun.app.som.model.UserInfo;
import tun.app.som.network.RestClient;
import tun.app.som.network.ws.WsConstants;
import tun.app.som.network.ws.WsResponse;
import tun.app.som.utils.AppPrefs;
import tun.app.som.utils.BlurBuilder;
import tun.app.som.utils.Constants;
import tun.app.som.utils.Utils;

/**
 * Acts as its own click, location, Play services connection and interstitial ad listener, so every
 * button, the GoogleApiClient and the ad call back into this one instance.
 */
public class HomeActivity extends Activity implements View.OnClickListener, LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, InterstitialAdListener {

    /**
     * Filled by ButterKnife.inject in onCreate; the fields stay package-private so the injector
     * can assign them, and they are null before inject runs.
     */
    @InjectView(R.id.layoutview)
    CardContainer mCardContainer;
    @InjectView(R.id.home_butt_like)
    ImageButton mBtnLike;
    @InjectView(R.id.home_butt_unlike)
    ImageButton mBtnUnLike;
    @InjectView(R.id.home_butt_setings)
    ImageButton mBtnSettings;
    @InjectView(R.id.home_butt_msg)
    ImageButton mBtnMsgs;
    @InjectView(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @InjectView(R.id.menu_details)
    LinearLayout menuLayoutDetails;
    @InjectView(R.id.menu_position)
    LinearLayout menuLayoutPosition;
    @InjectView(R.id.menu_search)
    LinearLayout menuLayoutSearch;
    @InjectView(R.id.menu_photo)
    LinearLayout menuLayoutFbPhoto;
    @InjectView(R.id.menu_invit)
    LinearLayout menuLayoutInvit;
    @InjectView(R.id.menu_account)
    TextView menuAccount;
    @InjectView(R.id.home_badge)
    TextView mBadge;
    @InjectView(R.id.home_notif)
    TextView txtNotif;
    @InjectView(R.id.home_txt_invit)
    TextView txt_invit;
    @InjectView(R.id.home_position)
    TextView txtPosition;

    /**
     * Full class name, used as the log tag for ad errors.
     */
    private final String TAG = getClass().getName();

    /**
     * Repeating notification poll; created in onResume, cancelled and dropped in onPause so a
     * paused screen stops polling.
     */
    private Timer mTimerBackGround;

    /**
     * Static, true from onResume to onPause; retrySearchLater reads it when its delay expires to
     * decide whether to search now or defer to onResume.
     */
    public static boolean mIsInForegroundMode;

    /**
     * GCM client, set in onCreate only when Play services are available.
     */
    GoogleCloudMessaging gcm;

    /**
     * Assigned in launchSearchCards rather than directly in onCreate; onResume and onStop
     * dereference it, so launchSearchCards must run before them.
     */
    private RippleBackground rippleBackground;
    private CircularImageView rippleCenterImg;

    /**
     * Replaced by a fresh adapter for every batch in updateCards.
     */
    private SimpleCardStackAdapter mCardAdapter;
    /**
     * Votes counted for the current batch; launchSearchCards resets it to 0.
     */
    private int mNbrLikedCards = 0;
    /**
     * Index of the last card in the batch (size minus one), set when a batch arrives; countVote
     * compares mNbrLikedCards against it.
     */
    private int mNbrTotalCards = 0;
    /**
     * True when a search retry came while this screen was in the background; onResume runs it.
     */
    private boolean mSearchPending = false;
    /**
     * Static and shared: initUserInfo fills it from the Intent, updateUserLocation replaces it
     * with the server's copy, and onDestroy clears it.
     */
    public static UserInfo mUserInfo;

    /**
     * Built and first connected in createLocationRequest; onStop disconnects it and onRestart
     * connects it again.
     */
    GoogleApiClient mGoogleApiClient;

    /**
     * Desired update interval of 10 s (1000 ms times 10); FASTEST_INTERVAL caps the rate at one
     * update every 5 s.
     */
    private static final long INTERVAL = 1000 * 10;
    private static final long FASTEST_INTERVAL = 1000 * 5;

    LocationRequest mLocationRequest;
    /**
     * Overwritten by sendLocation with the fused provider's last location, even right after
     * onLocationChanged stores a new one.
     */
    Location mLastLocation;

    /**
     * GCM registration ID; loaded from preferences in onCreate and replaced by
     * registerInBackground on its background thread.
     */
    String mRegid;
    private boolean isFirst = true;
    AtomicInteger msgId = new AtomicInteger();

    /**
     * Created only when loadInterstitialAd reaches its threshold; onAdLoaded shows it.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Must run before initUserInfo and the listener setup, which dereference the injected
        // views.
        ButterKnife.inject(this);

        ((AppMain) getApplication()).getTracker(AppMain.TrackerName.APP_TRACKER);

        // Writes to txtPosition, so it needs the views injected above.
        initUserInfo();
        // Builds and connects mGoogleApiClient, which onStop and onRestart assume is non-null.
        createLocationRequest();

        // Starting adapter; updateCards swaps in a new one when the first batch arrives.
        mCardAdapter = new SimpleCardStackAdapter(this);
        mCardContainer.setOrientation(Orientations.Orientation.Ordered);

        mBtnLike.setOnClickListener(this);
        mBtnUnLike.setOnClickListener(this);
        mBtnSettings.setOnClickListener(this);
        mBtnMsgs.setOnClickListener(this);
        txtNotif.setOnClickListener(this);
        txt_invit.setOnClickListener(this);
        menuLayoutDetails.setOnClickListener(this);
        menuLayoutPosition.setOnClickListener(this);
        menuLayoutSearch.setOnClickListener(this);
        menuLayoutFbPhoto.setOnClickListener(this);
        menuAccount.setOnClickListener(this);
        menuLayoutInvit.setOnClickListener(this);
        txtPosition.setOnClickListener(this);

        // Also assigns rippleBackground, which onResume uses next, and sends the first getUsers
        // request.
        launchSearchCards();

        initDrawerMenu();

        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            // Reads the stored ID, empty if none or if the app version changed;
            // registerInBackground below runs either way and replaces it.
            mRegid = getRegistrationId(this);

            registerInBackground();
        }

        // *************************************************************************
        // ****************************** Show Tuto Screen *************************
        AppPrefs prefs = new AppPrefs(getApplicationContext());
        // The flag is set right after TutoActivity starts, so the tutorial opens only on the first
        // launch that reaches this point.
        if (prefs.getTutoState() == false) {
            Intent intent = new Intent(this, TutoActivity.class);
            startActivity(intent);
            prefs.setTutoState(true);
        }
        // *************************************************************************
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with reportActivityStop in onStop so analytics sees the screen's visible span.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Connects again the client disconnected in onStop; onConnected sends the location.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnect the client.
        mGoogleApiClient.disconnect();
        // Stops the search animation while hidden; onResume starts it again.
        rippleBackground.stopRippleAnimation();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Null-checked because mUserInfo is static and cleared in onDestroy; the label is
        // re-evaluated since updateUserLocation may have replaced the profile while the screen was
        // hidden.
        if (mUserInfo != null && mUserInfo.getCity() != null && !mUserInfo.getCity().isEmpty()) {
            txtPosition.setText(mUserInfo.getCity());
            txtPosition.setVisibility(View.VISIBLE);
        } else {
            txtPosition.setVisibility(View.GONE);
        }

        // The app-level flag stays true while this screen lives; onDestroy sets it back to false.
        AppMain.IsAppLaunched = true;
        mIsInForegroundMode = true;
        rippleBackground.startRippleAnimation();

        // Runs a search that retrySearchLater deferred while the screen was paused; the flag is
        // cleared first so the search runs once.
        if (mSearchPending) {
            mSearchPending = false;
            launchSearchCards();
        }

        // The direct call and the timer's zero initial delay both fetch the counts on resume;
        // afterwards the poll repeats every TIMER_CHECK_NOTIF milliseconds.
        getAllNotif();
        mTimerBackGround = new Timer();
        mTimerBackGround.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so the request and its badge updates
                // are posted to the UI thread.
                HomeActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        getAllNotif();
                    }
                });
            }
        }, 0, Constants.TIMER_CHECK_NOTIF);
        // Paired with unregisterReceiver in onPause, so push broadcasts for this action reach the
        // screen only while it is resumed.
        registerReceiver(mMessageReceiver, new IntentFilter(getString(R.string.gcm_receiver_action_name_home)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The retries in getUsers read this static flag. A paused activity stops relaunching the
        // search after an empty batch or a network failure, and onResume relaunches it.
        mIsInForegroundMode = false;
        unregisterReceiver(mMessageReceiver);

        // A cancelled java.util.Timer cannot be rescheduled, so the field is dropped here and
        // onResume builds a new one each time.
        if (mTimerBackGround != null) {
            mTimerBackGround.cancel();
            mTimerBackGround.purge();
            mTimerBackGround = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static profile; any later reader of HomeActivity.mUserInfo sees null
        // until another instance sets it.
        mUserInfo = null;
        AppMain.IsAppLaunched = false;
    }

    // ***************************************************************************
    // ************************** Reception Push *********************************
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(ChatActivity.class.getName(), "*********onReceive Push********");
            // Refreshes the badge from the server on every push, whether or not the extra carries
            // a notification.
            getAllNotif();

            SoNotif notif = null;
            // Only fields marked with Gson's Expose annotation are read; a missing extra leaves
            // notif null and the banner untouched.
            if (intent != null && intent.getStringExtra(Constants.INTENT_EXTRA_SO_MUSLIM_NOTIF) != null) {
                String jsonNotif = intent.getStringExtra(Constants.INTENT_EXTRA_SO_MUSLIM_NOTIF);
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                notif = gson.fromJson(jsonNotif, SoNotif.class);
            }

            if (notif != null) {
                txtNotif.setText("" + notif.getMessage());
                txtNotif.setVisibility(View.VISIBLE);
                // A MATCH type puts the match icon left of the banner text; other types leave the
                // current drawable in place.
                if (notif.getType() != null && notif.getType().equals("MATCH")) {
                    txtNotif.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_new_match, 0, 0, 0);
                }
            }
            Log.d(ChatActivity.class.getName(), "*********onReceive Push********");
        }
    };

    // InterstitialAd ***********************************************************/
    private void loadInterstitialAd() {

        AppPrefs prefs = new AppPrefs(getApplicationContext());
        // The counter is persisted in AppPrefs, so it carries across launches: once it reaches
        // NBR_ADS_HOME it is reset to 0 and an ad is requested, otherwise it is incremented. Runs
        // after each vote the server accepts.
        if (prefs.getNbrAdsHome() >= Constants.NBR_ADS_HOME) {
            prefs.setNbrAdshomeIncrement(0);
            // Instantiate an InterstitialAd object.
            interstitialAd = new InterstitialAd(this, getString(R.string.fb_pub_id));

            // Set a listener to get notified on changes or when the user interact with the ad.
            interstitialAd.setAdListener(this);

            // Call loadAd to make the ad request.
            interstitialAd.loadAd();
        } else {
            prefs.incrementNbrAdsHome();
        }
    }

    private void initUserInfo() {

        // With no profile extra, the static value from an earlier instance is kept; if that is
        // null too, an empty UserInfo is used so later getters have an object to call.
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE) != null) {
            String jsonMusl = intent.getStringExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE);
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            mUserInfo = gson.fromJson(jsonMusl, UserInfo.class);
        }

        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }

        // Hides the city label when no city is known; onResume evaluates this again.
        if (mUserInfo.getCity() != null && !mUserInfo.getCity().isEmpty()) {
            txtPosition.setText(mUserInfo.getCity());
        } else {
            txtPosition.setVisibility(View.GONE);
        }
    }

    // ***************************************************************************
    // ************************ Gestion Cards ***********************************

    private void updateCards(final List<UserInfo> listOfMuslims) {
        Resources r = getResources();
        // Starts a fresh adapter, so cards left from the previous batch are dropped once the new
        // adapter is set on the container.
        mCardAdapter = new SimpleCardStackAdapter(this);
        for (int i = 0; i < listOfMuslims.size(); i++) {
            final UserInfo muslim = listOfMuslims.get(i);

            CardModel cardMus = new CardModel();
            cardMus.setTitle(muslim.getUsername());

            // Users without wall pictures get the no-picture drawable.
            if (muslim.getPicturesWall() != null) {
                cardMus.setCardImageDrawable(muslim.getPictureWallDrawable());
            } else {
                cardMus.setCardImageDrawable(r.getDrawable(R.drawable.icon_nopicture));
            }

            // Only the gender string "0" marks a card as not a girl; null or any other value
            // counts as a girl.
            if (muslim.getGender() != null && muslim.getGender().equals("0")) {
                cardMus.setIsGirl(false);
            } else {
                cardMus.setIsGirl(true);
            }

            // For example username "name" with age 27 gives "name,27"; an age of 0 is taken as
            // unknown and left out.
            String desc = muslim.getUsername();
            if (muslim.getAge() != 0) {
                desc += "," + muslim.getAge();
            }
            cardMus.setDescription(desc);

            cardMus.setCardLikeImageDrawable(r.getDrawable(R.drawable.camera));

            // Each listener captures its own muslim, so a dismissed card votes for the user it
            // shows: Y for like, N for dislike.
            cardMus.setOnCardDimissedListener(new CardModel.OnCardDimissedListener() {

                @Override
                public void onLike() {
                    sendUserLikes(Integer.valueOf(muslim.getId()), "Y");
                }

                @Override
                public void onDislike() {
                    sendUserLikes(Integer.valueOf(muslim.getId()), "N");
                }
            });

            // Special : attach muslim
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
            // The full profile travels as JSON inside an Intent the card holds, under the same
            // extra key initUserInfo reads, for SoMuslimProfileActivity.
            String jsonMus = gson.toJson(muslim);
            Intent intent = new Intent(this, SoMuslimProfileActivity.class);
            intent.putExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE, jsonMus);
            cardMus.setSoMuslim(intent);

            mCardAdapter.add(cardMus);
        }

        mCardContainer.setAdapter(mCardAdapter);

        // Switches from the search animation to the card deck and hides the progress view.
        findViewById(R.id.home_layout_search).setVisibility(View.GONE);
        findViewById(R.id.home_layout_cards).setVisibility(View.VISIBLE);
        findViewById(R.id.home_progress).setVisibility(View.GONE);
    }

    private void launchSearchCards() {

        // Shows the ripple search view in place of the deck while a batch is fetched.
        findViewById(R.id.home_layout_cards).setVisibility(View.GONE);
        findViewById(R.id.home_layout_search).setVisibility(View.VISIBLE);
        rippleBackground = (RippleBackground) findViewById(R.id.content);
        rippleBackground.startRippleAnimation();
        rippleCenterImg = (CircularImageView) findViewById(R.id.centerImage);
        // Tapping the centre image restarts the ripple animation.
        rippleCenterImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rippleBackground.stopRippleAnimation();
                rippleBackground.startRippleAnimation();
            }
        });

        // The count restarts with each batch; sendUserLikes compares it with mNbrTotalCards.
        mNbrLikedCards = 0;

        // Asks the server for 5 users per batch.
        getUsers(5);
    }

    private void getUsers(int nbrUser) {

        findViewById(R.id.home_progress).setVisibility(View.GONE);

        // Retrofit runs the request off the UI thread and, on Android, calls back on the main
        // thread, so the callbacks can touch views directly.
        RestClient client = new RestClient(this, Converters.getNewUserGsonConverter(this));
        client.getApiService().getUsers(nbrUser, new Callback<WsResponse>() {

            @Override
            public void success(WsResponse wsResponse, Response response) {
                // Error and data are handled independently, so one response can show the dialog
                // and still deliver cards. Only the connection error code gets a message text;
                // other codes show the dialog with an empty message.
                if (wsResponse.getError() != null) {
                    String errMsg = "";

                    if (wsResponse.getError().getCode().equals(WsConstants.WS_ERROR_CODE_ERROR_CONNECTION)) {
                        errMsg = getString(R.string.error_connection);
                    }
                    SoMDialog.dialogErrorConnection(HomeActivity.this, errMsg, getString(R.string.ok));
                }

                if (wsResponse.getData() != null) {
                    ArrayList<UserInfo> listUSers = (ArrayList<UserInfo>) wsResponse.getData();

                    // An empty batch retries every 5 s while the screen is in front, like the
                    // failure path below.
                    if (listUSers == null || listUSers.size() == 0) {
                        // No users yet: search again in 5 seconds
                        retrySearchLater();

                    } else {
                        // Stores the last index, not the count: a batch of 5 gives 4, and
                        // countVote starts a new search on the 5th vote.
                        mNbrTotalCards = listUSers.size() - 1;
                        updateCards(listUSers);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                findViewById(R.id.home_progress).setVisibility(View.GONE);

                // A network failure retries after the same delay as an empty batch.
                retrySearchLater();
            }
        });
    }

    /**
     * Searches again TIMER_SEARCH_PROFILES later if the screen is then in front; otherwise the
     * search waits for onResume.
     */
    private void retrySearchLater() {
        // One-shot Timer per retry; the foreground flag is checked on the UI thread when the delay
        // expires, not when the retry is scheduled.
        Timer myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                HomeActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mIsInForegroundMode == true) {
                            launchSearchCards();
                        } else {
                            // Deferred: onResume sees the flag and starts the search then.
                            mSearchPending = true;
                        }
                    }
                });
            }
        }, Constants.TIMER_SEARCH_PROFILES);
    }

    /**
     * Posts one vote (Y or N) for idUser. A response without an "error" key counts the vote, may
     * load an ad and checks for a new match; a response with one shows only the connection dialog
     * and the vote is not counted.
     */
    private void sendUserLikes(int idUser, String state) {

        findViewById(R.id.home_progress).setVisibility(View.GONE);

        RestClient client = new RestClient(this, Converters.getNewUserGsonConverter(this));
        client.getApiService().sendUserLike(idUser, state, new Callback<JsonObject>() {

            @Override
            public void success(JsonObject json, Response response) {
                findViewById(R.id.home_progress).setVisibility(View.GONE);

                if (json.has("error")) {
                    String errMsg = getString(R.string.error_connection);
                    SoMDialog.dialogErrorConnection(HomeActivity.this, errMsg, getString(R.string.ok));
                } else {
                    countVote();

                    loadInterstitialAd();
                    getNewMatch(); // GET New match
                }
            }

            @Override
            public void failure(RetrofitError error) {
                findViewById(R.id.home_progress).setVisibility(View.GONE);
                // The card has left the deck all the same, so it is counted.
                countVote();
            }
        });
    }

    /**
     * Counts a card that has left the deck; after the last one, a new batch is asked for.
     */
    private void countVote() {
        // Trace for a batch of 5 (mNbrTotalCards 4): votes 1 to 4 raise the count from 0 to 4; the
        // 5th finds 4 < 4 false and starts a new search, which resets the count to 0.
        if (mNbrLikedCards < mNbrTotalCards) {
            mNbrLikedCards++;
        } else {
            launchSearchCards();
        }
    }

    /**
     * Asks the server for new matches after an accepted vote; a non-empty list opens MatchActivity
     * for its first entry and adds the list size to the badge.
     */
    private void getNewMatch() {

        findViewById(R.id.home_progress).setVisibility(View.GONE);

        RestClient client = new RestClient(this, Converters.getNewUserGsonConverter(this));
        client.getApiService().getNewMatch(new Callback<WsResponse>() {

            @Override
            public void success(WsResponse wsResponse, Response response) {
                findViewById(R.id.home_progress).setVisibility(View.GONE);

                if (wsResponse.getError() != null) {
                    String errMsg = "";

                    if (wsResponse.getError().getCode().equals(WsConstants.WS_ERROR_CODE_ERROR_CONNECTION)) {
                        errMsg = getString(R.string.error_connection);
                    }
                    SoMDialog.dialogErrorConnection(HomeActivity.this, errMsg, getString(R.string.ok));
                }

                if (wsResponse.getData() != null) {

                    List<UserInfo> listMatchs = (List<UserInfo>) wsResponse.getData();

                    // C'est un nouveau match
                    if (listMatchs != null && listMatchs.size() != 0) {

                        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
                        // Only the first match is opened; any others only add to the badge count.
                        String userMatch = gson.toJson(listMatchs.get(0));

                        Intent intent = new Intent(HomeActivity.this, MatchActivity.class);
                        intent.putExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE, userMatch);
                        startActivity(intent);

                        int totalNotif = 0;
                        totalNotif += listMatchs.size();
                        // The badge text holds the last total, so "2" plus one new match gives
                        // "3"; empty text, as left by the messages button, counts as 0.
                        if (!mBadge.getText().toString().isEmpty()) {
                            totalNotif += Integer.valueOf(mBadge.getText().toString()).intValue();
                        }

                        if (totalNotif != 0) {
                            mBadge.setText("" + totalNotif);
                            mBadge.setVisibility(View.VISIBLE);
                        } else {
                            mBadge.setVisibility(View.GONE);
                        }
                    }
                }

            }

            @Override
            public void failure(RetrofitError error) {
                findViewById(R.id.home_progress).setVisibility(View.GONE);
                findViewById(R.id.home_badge).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Polls the unread counts: the badge total is MessagesNbr plus MatchNbr, each added only when
     * present. For example 2 and 1 show "3", a total of 0 hides the badge, and a failure hides it
     * too.
     */
    private void getAllNotif() {

        findViewById(R.id.home_progress).setVisibility(View.GONE);

        RestClient client = new RestClient(this, Converters.getNewUserGsonConverter(this));
        client.getApiService().getAllNotif(new Callback<JsonObject>() {

            @Override
            public void success(JsonObject json, Response response) {
                findViewById(R.id.home_progress).setVisibility(View.GONE);

                int totalNotif = 0;
                // A null body leaves the badge as it was.
                if (json != null) {
                    if (json.has("MessagesNbr")) {
                        totalNotif += json.get("MessagesNbr").getAsInt();
                    }
                    if (json.has("MatchNbr")) {
                        totalNotif += json.get("MatchNbr").getAsInt();
                    }

                    if (totalNotif != 0) {
                        mBadge.setText("" + totalNotif);
                        mBadge.setVisibility(View.VISIBLE);
                    } else {
                        mBadge.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                findViewById(R.id.home_progress).setVisibility(View.GONE);
                findViewById(R.id.home_badge).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Each branch compares the clicked view by identity; the messages and invite branches each
        // accept two views.
        if (v == mBtnLike) {
            // The top card leaves the deck; when offline, the search screen is shown again at
            // once, which also resets the vote count.
            mCardContainer.removeTopCard(true);
            if (!Utils.isOnline(this)) {
                launchSearchCards();
            }

            // Logs the vote as an analytics event whose category and label are both LIKE_YES.
            Tracker t = ((AppMain) getApplication()).getTracker(AppMain.TrackerName.APP_TRACKER);
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("LIKE_YES")
                    .setLabel("LIKE_YES")
                    .build());
        }

        if (v == mBtnUnLike) {
            mCardContainer.removeTopCard(false);
            if (!Utils.isOnline(this)) {
                launchSearchCards();
            }

            Tracker t = ((AppMain) getApplication()).getTracker(AppMain.TrackerName.APP_TRACKER);
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("LIKE_NO")
                    .setLabel("LIKE_NO")
                    .build());
        }

        if (v == mBtnSettings) {
            // Opens the drawer from the left edge.
            mDrawer.openDrawer(Gravity.LEFT);
        }

        if (v == mBtnMsgs || v == txtNotif) {
            // Clears the badge text too, so getNewMatch next counts from zero rather than adding
            // to the old total.
            mBadge.setVisibility(View.GONE);
            txtNotif.setVisibility(View.GONE);
            mBadge.setText("");

            Intent intent = new Intent(this, AllMessagesActivity.class);
            // Passes the current user's id, read from the static profile.
            intent.putExtra(Constants.INTENT_EXTRA_ME_ID, mUserInfo.getId());
            startActivity(intent);
        }

        if (v == menuLayoutDetails) {
            Intent intent = new Intent(this, DetailsActivity.class);
            startActivity(intent);
        }

        if (v == menuLayoutPosition) {
            Intent intent = new Intent(this, PositionActivity.class);
            startActivity(intent);
        }

        if (v == menuAccount) {
            Intent intent = new Intent(this, AccountActivity.class);
            // A RESULT_OK from this request finishes this screen and opens login (see
            // onActivityResult, REQUEST_ACCOUNT_PREF).
            startActivityForResult(intent, Constants.REQUEST_ACCOUNT_PREF);
        }

        if (v == menuLayoutSearch) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        }

        if (v == menuLayoutFbPhoto) {
            Intent intent = new Intent(this, ProfilePictureActivity.class);
            // A RESULT_OK from this request (REQUEST_PROFILE_PIC) rebuilds the drawer so the new
            // picture is shown.
            startActivityForResult(intent, Constants.REQUEST_PROFILE_PIC);
        }

        // The menu entry and the home text link share the Facebook invite; nothing happens when
        // the invite dialog cannot be shown.
        if (v == menuLayoutInvit || v == txt_invit) {

            if (AppInviteDialog.canShow()) {
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl(getString(R.string.fb_invite_appLinkUrl))
                        .setPreviewImageUrl(getString(R.string.fb_invite_previewImageUrl))
                        .build();
                AppInviteDialog.show(this, content);
            }
        }

        if (v == txtPosition) {
            Intent intent = new Intent(this, PositionActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Fills the drawer header with the username, a blurred header image and the main profile
     * picture; onActivityResult calls it again after a new picture is chosen.
     */
    private void initDrawerMenu() {

        TextView userTitle = (TextView) findViewById(R.id.menu_title_txt);
        if (mUserInfo != null && mUserInfo.getUsername() != null) {
            userTitle.setText(mUserInfo.getUsername());
        }
        final ImageView profileImgView = (ImageView) findViewById(R.id.menu_profile_img);

        final ImageView imgView = (ImageView) findViewById(R.id.menu_header_img);
        // Blurring waits for a layout pass, when the image view has a size, and the listener then
        // removes itself so each call blurs once.
        imgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                Bitmap image = BlurBuilder.blur(imgView);
                imgView.setImageBitmap(image);
                // removeGlobalOnLayoutListener is the pre-Jelly Bean name of the same removal
                // call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    imgView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    imgView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        if (mUserInfo != null) {
            String urlMainPic = mUserInfo.getMainProfilePicture();

            if (urlMainPic != null && !urlMainPic.isEmpty()) {
                // The stored value is a path, so the base image URL resource is prefixed; a null
                // or empty path loads nothing.
                urlMainPic = getString(R.string.ws_url_img) + urlMainPic;

                Picasso picasso = Picasso.with(this);

                picasso.setLoggingEnabled(true);
                picasso.setIndicatorsEnabled(false);

                // The same picture goes into the drawer avatar and the ripple's centre image, with
                // the launcher icon as placeholder.
                picasso.load(urlMainPic).placeholder(R.drawable.ic_launcher).into(profileImgView);

                picasso.load(urlMainPic).placeholder(R.drawable.ic_launcher).into((ImageView) findViewById(R.id.centerImage));
            }
        }
    }

    /**
     * Uploads position and city. When the response carries data, the server's profile replaces the
     * static mUserInfo and the city label is refreshed; every success callback then stops
     * continuous location updates.
     */
    private void updateUserLocation(String lat, String longitude, String city, int isGps, int isAuto) {

        findViewById(R.id.home_progress).setVisibility(View.GONE);

        // Uses the UserInfo converter, unlike the other calls, and the data is cast to a single
        // UserInfo below.
        RestClient client = new RestClient(this, Converters.getUserInfoGsonConverter());
        client.getApiService().updateUserLocation(lat, longitude, city, isGps, isAuto, new Callback<WsResponse>() {

            @Override
            public void success(WsResponse wsResponse, Response response) {

                if (wsResponse.getError() != null) {
                    String errMsg = "";

                    if (wsResponse.getError().getCode().equals(WsConstants.WS_ERROR_CODE_ERROR_CONNECTION)) {
                        errMsg = getString(R.string.error_connection);
                    }
                    SoMDialog.dialogErrorConnection(HomeActivity.this, errMsg, getString(R.string.ok));
                }

                if (wsResponse.getData() != null) {
                    mUserInfo = (UserInfo) wsResponse.getData();

                    if (mUserInfo.getCity() != null && !mUserInfo.getCity().isEmpty()) {
                        txtPosition.setText(mUserInfo.getCity());
                        txtPosition.setVisibility(View.VISIBLE);
                    } else {
                        txtPosition.setVisibility(View.GONE);
                    }
                }

                // INVISIBLE rather than GONE, so the progress view keeps its layout space.
                findViewById(R.id.home_progress).setVisibility(View.INVISIBLE);
                stopLocationUpdates();
            }

            @Override
            public void failure(RetrofitError error) {
                findViewById(R.id.home_progress).setVisibility(View.INVISIBLE);
            }
        });
    }

    // MAP
    @Override
    public void onConnected(Bundle bundle) {
        // Runs after every successful connect, from onCreate and after onRestart, so each return
        // to the screen uploads the last known location.
        sendLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // The stored location is replaced inside sendLocation by the fused provider's last
        // location.
        mLastLocation = location;
        sendLocation();
    }

    /**
     * connect() is asynchronous. onConnected then sends one location, and continuous updates start
     * only after the settings dialog returns RESULT_OK (REQUEST_CHECK_SETTINGS).
     */
    protected void createLocationRequest() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();

        mLocationRequest = new LocationRequest();
        // Applies only once startLocationUpdates runs: updates every 10 s, never faster than every
        // 5 s, at high accuracy.
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        // Checks whether the device settings satisfy mLocationRequest; the callback decides
        // whether to prompt the user.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied.
                        // But could be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(HomeActivity.this, Constants.REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                            break;
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied.
                        // However, we have no way
                        // to fix the settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    private void sendLocation() {
        // Fetches the fused provider's last known location; when it is null nothing is sent.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();

            String city = "";

            // Reverse-geocodes to one address in the device locale; on IOException or no result
            // the city stays empty, and getLocality itself may return null.
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(
                        latitude,
                        longitude,
                        // Get just a single address.
                        1);

                if (addresses != null && addresses.size() > 0) {
                    city = addresses.get(0).getLocality();
                }
            } catch (IOException ioException) {
                // Catch network or other I/O problems.
            }

            // Both trailing flags are 1, and the coordinates go out as decimal strings from
            // String.valueOf.
            updateUserLocation(String.valueOf(latitude), String.valueOf(longitude), city, 1, 1);
        }
    }

    protected void startLocationUpdates() {
        // The request needs a connected client; when disconnected it is skipped.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }
    }

    protected void stopLocationUpdates() {
        // Removal is skipped while the client is disconnected.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        switch (requestCode) {
            case Constants.REQUEST_CHECK_SETTINGS:
                // Make sure the request was successful
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The user accepted the settings dialog shown from createLocationRequest,
                        // so continuous updates begin.
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;

            case Constants.REQUEST_PROFILE_PIC:
                // Make sure the request was successful
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        initDrawerMenu();
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;

            case Constants.REQUEST_ACCOUNT_PREF:
                // Make sure the request was successful
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // finish comes first so this screen leaves the back stack and back from
                        // login does not return here.
                        finish();
                        startActivity(new Intent(this, LoginActivity.class));
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // A recoverable error shows the Play Services dialog under PLAY_SERVICES_RESOLUTION_REQUEST.
        // onActivityResult has no case for it, so its result is ignored. A non-recoverable error
        // closes the screen. Either way, GCM registration is skipped.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        Constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's global context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.PROPERTY_REG_ID, regId);
        editor.putInt(Constants.PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, which suits the background thread of registerInBackground.
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p/>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(Constants.PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(Constants.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A missing stored version defaults to Integer.MIN_VALUE, so it mismatches any positive
        // versionCode and forces a new registration.
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p/>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        // doInBackground blocks on gcm.register off the UI thread; on IOException the ID is
        // neither sent nor stored.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {

                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(HomeActivity.this);
                    }
                    // The project id string resource is passed as the sender ID.
                    mRegid = gcm.register(getString(R.string.gcm_project_id));
                    msg = "Device registered, registration ID=" + mRegid;

                    // Send the regID to the backend and persist it.
                    sendRegistrationIdToBackend();
                    // Stored with the current versionCode so getRegistrationId can detect an app
                    // update.
                    storeRegistrationId(HomeActivity.this, mRegid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // Looks up this app's own package; the checked exception is rethrown as a
        // RuntimeException.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        // The registration ID is persisted in shared preferences.
        return getSharedPreferences(HomeActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Sends the registration ID to the backend, so it can send push messages to this device.
     */
    private void sendRegistrationIdToBackend() {
        RestClient client = new RestClient(this, Converters.getNewUserGsonConverter(this));
        // Sends the token with the platform "android"; both callbacks are empty, so the outcome is
        // not acted on here.
        client.getApiService().updateNotifToken(mRegid, "android", new Callback<JsonObject>() {

            @Override
            public void success(JsonObject s, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Interstitial ad displayed callback
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Interstitial ad dismissed callback
    }

    /**
     * Only errors are logged; the screen carries on without an ad.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        // Ad error callback
        Log.e(TAG, adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Show the ad when it's done loading.
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Ad clicked callback
    }
}
