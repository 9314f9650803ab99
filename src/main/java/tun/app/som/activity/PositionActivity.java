/*
 * Lets the user set a location by moving a map or by taking a GPS fix, and sends that location to
 * a web service. Every camera move runs a Geocoder lookup on a background executor, and its
 * locality updates the label and mFinalTarget on the main thread. Pressing back sends mFinalTarget
 * as a map pick and closes the screen. The locate button builds a new location client, checks the
 * location settings and starts high-accuracy updates. Each connection, settings approval and
 * update rereads the last known location, moves the camera and sends it as GPS. The static
 * HomeActivity.mUserInfo supplies the starting city and coordinates and receives each sent city.
 */
package tun.app.som.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tun.app.som.R;
import tun.app.som.deserializer.Converters;
import tun.app.som.network.RestClient;
import tun.app.som.network.ws.WsResponse;
import tun.app.som.utils.Constants;

public class PositionActivity extends FragmentActivity implements
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraChangeListener,
        View.OnClickListener, LocationListener, GoogleApiClient.ConnectionCallbacks
{

    private GoogleMap map;
    /**
     * This holds the last map position whose lookup found a locality. The back key sends it when
     * it is non-null, and it is cleared whenever nothing should be sent.
     */
    private LatLng mFinalTarget;
    /**
     * This is the position of the latest GPS fix, kept so the geocoder callback can tell the
     * camera move caused by that fix apart from a user's pick.
     */
    private LatLng mGpsTarget;
    private ImageButton buttGps;
    /**
     * The client is replaced on every tap of the locate button, and onStop disconnects whichever
     * one is current at that moment.
     */
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * The update interval is in milliseconds and is passed to LocationRequest.setInterval.
     */
    private static final long INTERVAL = 500;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.activity_position);
        ((AppMain) getApplication()).getTracker(AppMain.TrackerName.APP_TRACKER);
        buttGps = (ImageButton)findViewById(R.id.pos_butt_locate); buttGps.setOnClickListener(this);
        map = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        map.setOnMarkerDragListener(this);
        map.setOnMapClickListener(this);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        // This is the fallback camera target, used when the user has no saved latitude and
        // longitude.
        LatLng markerPosition = new LatLng(48.8534100, 2.3488000);
        if (HomeActivity.mUserInfo != null) {
            if (HomeActivity.mUserInfo.getCity() != null && !HomeActivity.mUserInfo.getCity().isEmpty()) {
                ((TextView) findViewById(R.id.map_txt_posiiton)).setText(HomeActivity.mUserInfo.getCity());
            } else {
                ((TextView) findViewById(R.id.map_txt_posiiton)).setText("Paris");
            }
            // Both coordinates must be present to be used; with only one of them the fallback
            // target stays.
            if (HomeActivity.mUserInfo.getLat() != null && HomeActivity.mUserInfo.getLng() != null)
                markerPosition = new LatLng(Double.valueOf(HomeActivity.mUserInfo.getLat()), Double.valueOf(HomeActivity.mUserInfo.getLng()));
        }
        CameraPosition INIT =  new CameraPosition.Builder()
                .target(markerPosition)
                .zoom( 12.5F )        // Max 21, and sometimes till 23.
                .tilt(50)                // Limit to 90 degrees
                .build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(INIT));
        map.setOnCameraChangeListener(this);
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
        // connect is called only in createLocationRequest, so after a stop the client stays
        // disconnected until the next tap of the locate button.
        mGoogleApiClient.disconnect();
    }
    @Override
    public void onMarkerDrag(Marker arg0) {
    }

    @Override
    public void onMarkerDragEnd(Marker arg0) {
        // A finished drag is only logged and changes neither mFinalTarget nor the label.
        LatLng dragPosition = arg0.getPosition();
        double dragLat = dragPosition.latitude;
        double dragLong = dragPosition.longitude;
        Log.i("info", "on drag end :" + dragLat + " dragLong :" + dragLong);
    }

    @Override
    public void onMarkerDragStart(Marker arg0) {
    }

    @Override
    public void onMapClick(LatLng point) {
        // A tap only recentres the camera, and the resulting camera change is what triggers the
        // geocoder lookup of the tapped point.
        map.animateCamera(CameraUpdateFactory.newLatLng(point));
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        final LatLng target = cameraPosition.target;
        if (target != null) {
            // The Geocoder lookup blocks on the network, so it runs off the main thread, one
            // lookup after another.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    getGeoCoderLocation(target);
                }
            });
        }
    }

    /**
     * Label and mFinalTarget change together, on the main thread. A found locality sets both, but
     * the camera move of a GPS fix clears the target, as that fix is already sent. No address, or
     * a null locality, shows the error text and clears the target, so the back key will not save
     * it. An IOException leaves both as they were.
     */
    private void getGeoCoderLocation(final LatLng target) {
        double latitude = target.latitude;
        double longitude =  target.longitude;
        String city = null;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // With maxResults set to 1, only the first address is considered, and its locality can
            // itself be null.
            List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (listAddresses != null && listAddresses.size() > 0) {
                city = listAddresses.get(0).getLocality();
            }
            // The value is copied into a final local so the Runnable posted to the UI thread can
            // capture it.
            final String foundCity = city;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (foundCity != null) {
                        ((TextView) findViewById(R.id.map_txt_posiiton)).setText(""+foundCity);
                        // Example: a GPS fix at point P sets mGpsTarget to P and moves the camera
                        // to P. The lookup of P finds a locality, the coordinates match exactly,
                        // and mFinalTarget becomes null. A later pan to another point Q sets
                        // mFinalTarget to Q.
                        mFinalTarget = mGpsTarget != null && target.latitude == mGpsTarget.latitude
                                && target.longitude == mGpsTarget.longitude ? null : target;
                    }
                    else {
                        ((TextView) findViewById(R.id.map_txt_posiiton)).setText(""+getString(R.string.error));
                        mFinalTarget = null;
                    }
                }
            });
        } catch (IOException e) {
            Log.e("Geocoder Exception", e.getMessage());
        }
        Log.d("onCameraChange", " long : " + target.latitude + " long : " + target.longitude );
    }

    /**
     * isGps 0 marks a map pick: the screen finishes after the call whether it succeeds or fails,
     * and a failed save is told with a toast. The GPS path (1) stays open. Success also stops
     * location updates.
     */
    private void updateUserLocation(String lat, String longitude, String city, final int isGps, int isAuto) {
        // The progress view is shown before the request and hidden in both callbacks.
        findViewById(R.id.home_progress).setVisibility(View.VISIBLE);
        RestClient client = new RestClient(this, Converters.getUserInfoGsonConverter());
        // Retrofit delivers these callbacks on the main thread, so they can touch views and call
        // finish directly.
        client.getApiService().updateUserLocation(lat, longitude, city, isGps, isAuto, new Callback<WsResponse>() {
            @Override
            public void success(WsResponse wsResponse, Response response) {
                findViewById(R.id.home_progress).setVisibility(View.INVISIBLE);
                // Stopping the updates on any success ends the repeated GPS sends that
                // onLocationChanged would otherwise keep making.
                stopLocationUpdates();
                // An error in the response body is reported only for a map pick, and GPS sends
                // that fail stay silent.
                if (isGps == 0 && wsResponse.getError() != null)
                    Toast.makeText(PositionActivity.this, getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                if (isGps == 0)
                    finish();
            }

            @Override
            public void failure(RetrofitError error) {
                findViewById(R.id.home_progress).setVisibility(View.INVISIBLE);
                if (isGps == 0) {
                    Toast.makeText(PositionActivity.this, getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean response = false;
        switch (keyCode) {
            // The back key is always consumed. With a pending pick, the close is left to the
            // request's callbacks, so the screen stays open until the server answers.
            case KeyEvent.KEYCODE_BACK:
                if (mFinalTarget != null) {
                    String city = ((TextView) findViewById(R.id.map_txt_posiiton)).getText().toString();
                    updateUserLocation(String.valueOf(mFinalTarget.latitude), String.valueOf(mFinalTarget.longitude), city, 0, 0);
                    // The local city is updated at once, before the server replies, and it stays
                    // changed even if the request fails.
                    if (HomeActivity.mUserInfo != null)
                        HomeActivity.mUserInfo.setCity(city);
                }
                else
                    finish();
                response = true;
                break;
            default:
                response = super.onKeyDown(keyCode, event);
                break;
        }
        return response;
    }

    @Override
    public void onClick(View view) {
        // The GPS button is the only view registered with this listener.
        if (view == buttGps) {
            findViewById(R.id.home_progress).setVisibility(View.VISIBLE);
            createLocationRequest();
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        // A connection reads the last known location once, before any requested update arrives.
        updateLocFromGPS();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
    /**
     * Does nothing when no last location is known. Otherwise it moves the camera, sends the
     * position with isGps 1, and clears mFinalTarget so the back key does not resend an older map
     * pick, nor this fix once its camera move is looked up.
     */
    private void updateLocFromGPS() {
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (lastLocation != null) {
            LatLng markerPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            mGpsTarget = markerPosition;
            CameraPosition INIT =  new CameraPosition.Builder()
                    .target(markerPosition)
                    .zoom( 12.5F )        // Max 21, and sometimes till 23.
                    .tilt(50)                // Limit to 90 degrees
                    .build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(INIT));
            // The city stays empty when the lookup throws or returns no address, and that empty
            // string is what gets sent and stored.
            String city = "";
            Geocoder gcd = new Geocoder(this, Locale.getDefault());
            try {
                // Unlike the lookup in onCameraChange, this one runs on the thread that called
                // this method.
                List<Address> addresses = gcd.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0)
                    city=addresses.get(0).getLocality();
            } catch (IOException e) {
                Log.e("Geocoder Exception", e.getMessage());
            }
            updateUserLocation(String.valueOf(lastLocation.getLatitude()), String.valueOf(lastLocation.getLongitude()), city, 1, 0);
            if (HomeActivity.mUserInfo != null)
                HomeActivity.mUserInfo.setCity(city);
            mFinalTarget = null;
        }
    }

    protected void createLocationRequest() {
        // Each tap builds and connects a new client, replacing the previous one, whose updates
        // and connection are dropped first.
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        mGoogleApiClient.connect();
        mLocationRequest = new LocationRequest();
        // Updates are requested every 500 ms, and each update triggers another lookup and send
        // until a send succeeds.
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        // Checks settings against the high-accuracy request. SUCCESS starts location updates and
        // RESOLUTION_REQUIRED shows the system dialog. Every other status code is ignored.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Ask the user to enable location settings
                        try {
                            // The user's choice comes back in onActivityResult under this request
                            // code. A SendIntentException is swallowed, so nothing further happens
                            // in that case.
                            status.startResolutionForResult(PositionActivity.this, Constants.REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // REQUEST_CHECK_SETTINGS matches the request code passed to startResolutionForResult.
            case Constants.REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Once the user has approved the settings, the last location is read
                        // immediately and periodic updates start afterwards.
                        updateLocFromGPS();
                        startLocationUpdates();
                        break;
                }
                break;
        }
    }
    @Override
    public void onLocationChanged(Location location) {
        // The delivered location is ignored, and the last known location is reread from the client
        // and sent through the same path.
        updateLocFromGPS();
    }

    protected void startLocationUpdates() {
        // mLocationRequest must already have been built by createLocationRequest, and registering
        // this activity routes each update to onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
        findViewById(R.id.home_progress).setVisibility(View.VISIBLE);
    }
    protected void stopLocationUpdates() {
        // The guard skips the removal on a client that is not connected, as on the first tap, when
        // the client built in onCreate is still disconnected.
        if (mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
    }
}
