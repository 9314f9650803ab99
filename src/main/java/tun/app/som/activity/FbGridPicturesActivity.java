/*
 * Lets the user pick one photo from a Facebook album and hands its name and source link back to
 * the activity that started it. onCreate reads the album id and name from the launching intent,
 * then checks the current access token and its user_photos permission. Without that permission it
 * shows an explanation dialog. Otherwise facebookGetProfilePictures asks the Graph API for the
 * album's photos in the background and parses the response's data array into FbPicture objects.
 * updateGridProfilePictures shows them in a three-column grid, and tapping a cell sets RESULT_OK
 * with the picture's extras and finishes.
 */
package tun.app.som.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tun.app.som.R;
import tun.app.som.adapter.GridPicturesAdapter;
import tun.app.som.dialog.MyAlertDialogFragment;
import tun.app.som.model.FbAlbum;
import tun.app.som.model.FbPicture;
import tun.app.som.utils.Constants;

public class FbGridPicturesActivity extends FragmentActivity {

    /**
     * getClass().getName() gives the fully qualified class name, which is used as the log tag for
     * each Log.d call below.
     */
    private final String TAG = getClass().getName();

    @InjectView(R.id.fb_album_grid_view)
    GridView gridViewPictures;

    @InjectView(R.id.fb_album_progress)
    ProgressBar progressBar;

    @InjectView(R.id.grid_pic_title)
    TextView txtTitle;

    /**
     * Set from the launching intent in onCreate, then read by facebookGetProfilePictures to build
     * the request path.
     */
    private String mAlbumId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fb_grid_pictures);

        // This must follow setContentView, because the three @InjectView fields are looked up in
        // the layout just inflated; txtTitle is used a few lines below.
        ButterKnife.inject(this);

        Intent intent = getIntent();
        String albumId = intent.getStringExtra(Constants.INTENT_EXTRA_ALBUM_ID);
        String albumName = intent.getStringExtra(Constants.INTENT_EXTRA_ALBUM_NAME);

        // Without an album id there is nothing to request, so the activity is finished.
        if (albumId != null)
            mAlbumId = albumId;
        else {
            finish();
            setResult(RESULT_CANCELED);
        }

        if (albumName != null)
            txtTitle.setText(albumName);

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // With no token, or an expired one, no request is made, so the grid stays empty and the
        // progress bar stays visible.
        if (accessToken == null || accessToken.isExpired()) {
            return;
        }

        // The album's photos are requested only when the token was granted user_photos; a null
        // permission set counts as not granted.
        if (accessToken.getPermissions() == null
                || !accessToken.getPermissions().contains("user_photos")) {
            showDialog();
        } else {
            // The user id is passed along, but the request path is built from mAlbumId alone.
            facebookGetProfilePictures(accessToken.getUserId(), accessToken);
        }
    }

    private void updateGridProfilePictures(
            final ArrayList<FbPicture> listPictures) {

        GridPicturesAdapter gridFbPictureAdapter = new GridPicturesAdapter(
                getApplicationContext(), listPictures);

        gridViewPictures.setAdapter(gridFbPictureAdapter);

        // The column count is set in code, so each row holds three pictures whatever the layout
        // declares.
        gridViewPictures.setNumColumns(3);

        gridViewPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {

                // position indexes the same list the adapter was built from, so a cell always maps
                // to the picture it shows.
                FbPicture fbPic = listPictures.get(position);

                Intent data = new Intent();
                data.putExtra(Constants.INTENT_EXTRA_PIC_NAME, fbPic.getName());
                data.putExtra(Constants.INTENT_EXTRA_PIC_LINK, fbPic.getSource());

                // The caller receives INTENT_EXTRA_PIC_NAME and INTENT_EXTRA_PIC_LINK in its
                // onActivityResult. The link is the picture's source field.
                setResult(RESULT_OK, data);
                finish();
            }
        });

    }

    private void showDialog() {
        // The dialog is built from the no-permission title and message string resources and shown
        // under the fragment tag "dialog".
        DialogFragment newFragment = MyAlertDialogFragment.newInstance(
                R.string.nopermission_title, R.string.nopermission_message);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    private void facebookGetProfilePictures(String fbId,
                                            final AccessToken token) {
        // The path is relative to the album: for album id 123 it becomes "123/photos". The
        // callback runs once the asynchronous request started at the end of this method completes.
        GraphRequest request = new GraphRequest(token, mAlbumId + "/photos",
                null, HttpMethod.GET, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                Log.d(TAG, response.toString());

                // When the response has no JSON body, nothing is parsed and the progress bar stays
                // visible.
                if (response.getJSONObject() != null) {
                    JSONObject json = response.getJSONObject();
                    Gson gson = new Gson();
                    ArrayList<FbPicture> pictures = new ArrayList<FbPicture>();

                    try {
                        // Only the "data" array is taken from the response, and it is
                        // re-serialized to a string so Gson can map it in one call.
                        String jsonOutput = json.getJSONArray("data")
                                .toString();
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds FbPicture objects rather than generic maps.
                        Type listType = new TypeToken<List<FbPicture>>() {
                        }.getType();
                        pictures = gson.fromJson(jsonOutput, listType);
                    } catch (JSONException e) {
                        Log.d(TAG, e.getMessage());
                    }

                    Log.d(TAG, pictures.toString());

                    updateGridProfilePictures(pictures);
                    // The progress bar is hidden only after the grid has its adapter.
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        request.executeAsync();
    }

    private void facebookGetAlbums(String fbId, AccessToken token) {
        new GraphRequest(token, "/" + fbId + "/albums", null,
                HttpMethod.GET, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                Log.d(TAG, response.toString());

                JSONObject json = response.getJSONObject();
                Gson gson = new Gson();
                ArrayList<FbAlbum> albums = new ArrayList<FbAlbum>();

                try {
                    String jsonOutput = json.getJSONArray("data")
                            .toString();
                    Type listType = new TypeToken<List<FbAlbum>>() {
                    }.getType();
                    albums = gson.fromJson(jsonOutput, listType);
                } catch (JSONException e) {
                    Log.d(TAG, e.getMessage());
                }
                Log.d(TAG, albums.toString());
            }
        }).executeAsync();
    }
}
