/*
 * Logs the user in with Facebook, then trades the Facebook token with the app's server for a user
 * profile and opens HomeActivity with it. onCreate initialises the Facebook SDK and calls initFb.
 * initFb wires the login button's callbacks, and it also reuses an unexpired token that is already
 * stored. Either path leads to sendFacebookToken, which posts the token through RestClient. Its
 * success handler passes the profile to getServerVersion, which asks the server whether this app
 * version must be updated. If so, the user is sent to the store; if not, the profile is serialized
 * to JSON and HomeActivity is started. Login outcomes are sent as analytics events, and activity
 * start and stop are reported to GoogleAnalytics.
 */
package tun.app.som.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tun.app.som.R;
import tun.app.som.deserializer.Converters;
import tun.app.som.dialog.SoMDialog;
import tun.app.som.model.UserInfo;
import tun.app.som.network.RestClient;
import tun.app.som.network.ws.WsConstants;
import tun.app.som.network.ws.WsResponse;
import tun.app.som.utils.Constants;

public class LoginActivity extends Activity {

    private LoginButton loginBtn;

    private CallbackManager callbackManager;

    private ImageView imgInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView because the layout contains the Facebook
        // LoginButton, which depends on the SDK being ready.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);

        // Get tracker.
        ((AppMain) getApplication())
                .getTracker(AppMain.TrackerName.APP_TRACKER);
        imgInfo = (ImageView) findViewById(R.id.login_img_info);
        imgInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        InfoActivity.class);
                startActivity(intent);
            }
        });
        initFb();
    }

    private void initFb() {

        loginBtn = (LoginButton) findViewById(R.id.fb_login_button);

        // user_photos is requested here because FbGridPicturesActivity refuses to load album
        // photos without it.
        loginBtn.setReadPermissions(Arrays.asList("public_profile",
                "user_photos", "email"));
        // callbackManager must exist before any login result comes back, because onActivityResult
        // forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        loginBtn.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The raw token string, not the AccessToken object, is what the server
                        // receives.
                        sendFacebookToken(loginResult.getAccessToken()
                                .getToken());
                        Tracker t = ((AppMain) getApplication())
                                .getTracker(AppMain.TrackerName.APP_TRACKER);
                        t.send(new HitBuilders.EventBuilder().setCategory("LOGIN").setAction("LOGIN_OK").build());
                    }

                    @Override
                    public void onCancel() {

                        // Get tracker.
                        Tracker t = ((AppMain) getApplication())
                                .getTracker(AppMain.TrackerName.APP_TRACKER);
                        t.send(new HitBuilders.EventBuilder().setCategory("LOGIN").setAction("LOGIN_FAIL").build());

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Get tracker.
                        Tracker t = ((AppMain) getApplication())
                                .getTracker(AppMain.TrackerName.APP_TRACKER);

                        t.send(new HitBuilders.EventBuilder().setCategory("LOGIN").setAction("LOGIN_FAIL").build());

                    }
                });

        // A user who is still logged in skips the button: a stored, unexpired token is sent to the
        // server straight away.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null && !accessToken.isExpired()) {
            sendFacebookToken(accessToken.getToken());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login flow returns through this method. Forwarding the result here is what
        // makes the LoginButton callbacks in initFb run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }

    private void sendFacebookToken(String fbToken) {
        // The spinner is shown before the network call, and every callback path below hides it
        // again.
        findViewById(R.id.login_progress).setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<String, String>();
        params.put("TOKEN_FACEBOOK", fbToken);

        // This client uses the user-info Gson converter, so the data of a WsResponse is
        // deserialized as a UserInfo, which the cast below relies on.
        RestClient client = new RestClient(LoginActivity.this,
                Converters.getUserInfoGsonConverter());

        client.getApiService().connectUser(fbToken, new Callback<WsResponse>() {

            @Override
            public void failure(RetrofitError error) {
                findViewById(R.id.login_progress).setVisibility(View.GONE);
            }

            @Override
            public void success(WsResponse wsRep, Response response) {

                findViewById(R.id.login_progress).setVisibility(View.GONE);

                String errMsg = "";

                if (wsRep.getError() != null) {
                    // Only the connection error code gets a specific message; any other error code
                    // shows the dialog with an empty message.
                    if (wsRep.getError().getCode()
                            .equals(WsConstants.WS_ERROR_CODE_ERROR_CONNECTION))
                        errMsg = getString(R.string.error_connection);

                    SoMDialog.dialogErrorConnection(LoginActivity.this, errMsg,
                            getString(R.string.ok));
                }

                // An answer with neither a profile nor an error goes on too, to the branch below.
                if (wsRep.getData() != null || wsRep.getError() == null) {
                    // The data is expected to be a UserInfo because of the converter passed to
                    // RestClient above.
                    UserInfo oMuslim = (UserInfo) wsRep.getData();

                    // A missing profile logs the user out of Facebook, so the next attempt starts
                    // from the login button.
                    if (oMuslim == null) {
                        Toast.makeText(LoginActivity.this,
                                getString(R.string.error_connection),
                                Toast.LENGTH_SHORT).show();

                        LoginManager.getInstance().logOut();
                    }
                    // This is also called with a null profile. In that case only the version check
                    // runs, and HomeActivity is not opened.
                    getServerVersion(oMuslim);
                }
            }
        });

    }

    private void getServerVersion(final UserInfo userInfo) {

        // This client uses RestClient's default converter, since the version answer is read as a
        // raw JsonObject.
        RestClient restC = new RestClient(this);

        // The server gets the platform name and this build's version string from resources.
        restC.getApiService().getAppVersion("android",
                getString(R.string.app_version),
                new Callback<JsonObject>() {

                    @Override
                    public void failure(RetrofitError error) {
                        findViewById(R.id.login_progress).setVisibility(
                                View.GONE);
                    }

                    @Override
                    public void success(JsonObject jsonObj, Response response) {

                        findViewById(R.id.login_progress).setVisibility(
                                View.GONE);

                        boolean isNewVersion = false;

                        // The expected shape is {"version":{"needUpdate":true}}. If the inner
                        // object or flag is missing, or has the wrong type, the exception is
                        // swallowed and isNewVersion stays false.
                        if (jsonObj.has("version")) {
                            JsonElement object = jsonObj.get("version");
                            try {
                                JsonElement jsonobj = object.getAsJsonObject()
                                        .get("needUpdate");
                                isNewVersion = jsonobj.getAsBoolean();
                            } catch (Exception e) {

                            }

                        }

                        if (isNewVersion)
                            dialogUpdate();
                        else {

                            if (userInfo != null) {
                                // go to main activity
                                Intent i = new Intent(LoginActivity.this,
                                        HomeActivity.class);

                                // Only @Expose fields are written, and nulls are kept, so the
                                // receiving activities can parse the profile with an @Expose-only
                                // Gson.
                                Gson gson = new GsonBuilder()
                                        .excludeFieldsWithoutExposeAnnotation()
                                        .serializeNulls().create();

                                String json = gson.toJson(userInfo);
                                i.putExtra(Constants.INTENT_EXTRA_SO_MUSLIM_PROFILE, json);

                                startActivity(i);

                                // LoginActivity is removed, so going back from HomeActivity does
                                // not return to the login screen.
                                finish();
                            }
                        }

                    }
                });

    }

    private void dialogUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.msg_info_new_version);

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        String appPackageName = getPackageName();
                        try {
                            // The market: scheme opens the store app. When no activity handles it,
                            // ActivityNotFoundException leads to the Google Play web page for the
                            // same package.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id="
                                            + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + appPackageName)));
                        }
                        // The activity finishes after the store is opened, so the user does not go
                        // on with the outdated version.
                        finish();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void dialogErrorConnection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.error_connection);

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @SuppressWarnings("unused")
    private void getFbHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.theappsfactory.somuslims",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash Somsulims:",
                        Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
}
