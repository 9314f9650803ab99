/*
 * Displays the account data of the user held in HomeActivity's static mUserInfo and lets the user
 * log out or unregister after a confirmation dialog. onCreate binds the views and makes this
 * activity their click listener, and onClick routes each tap to a dialog or to InfoActivity. A
 * confirmed choice records an analytics event, shows the progress view and calls the REST service
 * asynchronously. The callback hides the progress view, ends the Facebook login on success, and
 * finishes the activity in both outcomes. onStart and onStop report visibility to Google
 * Analytics.
 */
package tun.app.som.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tun.app.som.R;
import tun.app.som.network.RestClient;
import tun.app.som.utils.Utils;

/**
 * Shows the signed-in user's account and offers logout and unregister. Either one ends with
 * RESULT_OK only when the server call succeeds.
 */
public class AccountActivity extends Activity implements View.OnClickListener {


    /**
     * Clickable views are kept as fields because onClick identifies the tapped view by reference
     * against them.
     */
    private TextView txtLogOut;
    private TextView txtMail;
    private TextView txtUserName;
    private TextView txtRegisterDate;


    private TextView txtUnregister ;
    private ImageButton mBtnSettings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set View
        setContentView(R.layout.activity_account);

        // Obtain the shared Tracker instance.
        AppMain application = (AppMain) getApplication();
        application.getTracker(AppMain.TrackerName.APP_TRACKER);

        txtMail = (TextView) findViewById(R.id.account_email);
        txtUserName = (TextView) findViewById(R.id.account_user_name);
        txtRegisterDate = (TextView) findViewById(R.id.account_date_register);
        txtLogOut = (TextView) findViewById(R.id.account_log_out);
        txtLogOut.setOnClickListener(this);
        txtUnregister = (TextView) findViewById(R.id.account_unregister);
        txtUnregister.setOnClickListener(this);

        // The settings button opens the information screen rather than a settings screen.
        mBtnSettings = (ImageButton) findViewById(R.id.home_butt_setings);
        mBtnSettings.setOnClickListener(this);

        // Show Account
        initAccount();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // See Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // See Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Each branch compares the view by identity, so only the three views wired in onCreate trigger
     * anything; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == txtLogOut) {
            showAlertLogOut();
        }

        if (v == txtUnregister) {
            showAlertUnregister();

        }

        if (v  == mBtnSettings) {
            Intent intent = new Intent(this,InfoActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Reads the static user held by HomeActivity; if it is null, every text view keeps its layout
     * default. The register time is parsed with Long.valueOf, so it must be a numeric string, or a
     * NumberFormatException is thrown here.
     */
    private void initAccount() {
        if (HomeActivity.mUserInfo != null) {
            txtUserName.setText(HomeActivity.mUserInfo.getUsername());
            txtMail.setText(HomeActivity.mUserInfo.getEmail());

            String timeStamp =HomeActivity.mUserInfo.getRegisterTime();
            if (timeStamp != null){

                // The pattern gives output like 05 Mar 2015 14:30, in the device's time zone as
                // converted by Utils.
                String date = Utils.getDateCurrentTimeZone(Long.valueOf(timeStamp), "dd MMM yyyy HH:mm");
                txtRegisterDate.setText(date);
            }
        }
    }

    /**
     * Confirmation step before logging out. Both buttons close the dialog, and only Yes goes on to
     * logOutUser.
     */
    private void showAlertLogOut() {
        // Add the buttons
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_logout_message).setTitle(
                R.string.Logout);
        builder.setPositiveButton(R.string.Yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        logOutUser();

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

    /**
     * Same confirmation flow as showAlertLogOut, but Yes leads to unregisterUser.
     */
    private void showAlertUnregister() {
        // Add the buttons
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_unregister_message).setTitle(
                R.string.unregister);
        builder.setPositiveButton(R.string.Yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        unregisterUser();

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

    /**
     * Records an UNREGISTER analytics event first, so it is sent even if the server call then
     * fails. Then it calls the unregister endpoint, and the activity stays open with the progress
     * view shown until the callback runs.
     */
    private void unregisterUser(){
        AppMain appMain = (AppMain) getApplication();
        Tracker t = appMain.getTracker(AppMain.TrackerName.APP_TRACKER);
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory("UNREGISTER")
                .setLabel("UNREGISTER")
                .build());


        findViewById(R.id.home_progress).setVisibility(View.VISIBLE);
        RestClient restClient = new RestClient(this);
        restClient.getApiService().unregister(new Callback<JsonObject>() {

            @Override
            public void success(JsonObject json, Response response) {
                // The body may be null, so it is logged only when present.
                if(json != null) {
                    Log.d("Retour WS : ", json.toString());
                }
                findViewById(R.id.home_progress).setVisibility(View.INVISIBLE);
                // The Facebook login is cleared only after the server confirms, so a failed call
                // leaves it in place.
                callFacebookLogout(AccountActivity.this);
                // RESULT_OK tells the caller that the user left.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure no result is set, so the caller receives the default RESULT_CANCELED
                // and can treat the user as still signed in.
                Log.d("Retour WS : ", retrofitError.toString());
                findViewById(R.id.home_progress).setVisibility(View.INVISIBLE);
                finish();
            }
        });
    }

    /**
     * Mirrors unregisterUser with a LOGOUT event and the logout endpoint. The success and failure
     * handling is identical, including the result codes.
     */
    private void logOutUser() {

        AppMain appMain = (AppMain) getApplication();
        Tracker t = appMain.getTracker(AppMain.TrackerName.APP_TRACKER);
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory("LOGOUT")
                .setLabel("LOGOUT")
                .build());


        findViewById(R.id.home_progress).setVisibility(View.VISIBLE);
        RestClient restClient = new RestClient(this);
        restClient.getApiService().logout(new Callback<JsonObject>() {

            @Override
            public void success(JsonObject json, Response response) {
                if(json != null) {
                    Log.d("Retour WS : ", json.toString());
                }
                findViewById(R.id.home_progress).setVisibility(View.INVISIBLE);
                callFacebookLogout(AccountActivity.this);
                // As in unregisterUser, RESULT_OK here marks that the session ended.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("Retour WS : ", retrofitError.toString());
                findViewById(R.id.home_progress).setVisibility(View.INVISIBLE);
                finish();
            }
        });



    }

    /**
     * Static so it can be called without an activity instance. It clears the Facebook SDK login
     * through LoginManager's shared instance.
     */
    public static void callFacebookLogout(Context context) {
        LoginManager.getInstance().logOut();
    }
}
