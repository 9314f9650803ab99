package tun.app.som.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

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
import tun.app.som.adapter.ListAlbumsAdapter;
import tun.app.som.model.FbAlbum;
import tun.app.som.utils.Constants;

/**
 * Lists the user's Facebook albums. Choosing one opens its pictures, and a picture chosen there is
 * passed back to this screen's caller.
 */
public class FbAlbumsActivity  extends FragmentActivity {

	@InjectView(R.id.fb_album_list_view)
	ListView listViewAlbums;
	@InjectView(R.id.fb_album_progress)
	ProgressBar progressBar;

	private final String TAG = this.getClass().getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fb_albums);
		ButterKnife.inject(this);

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Albums are requested only with an unexpired token that holds "user_photos". Otherwise
		// nothing loads and the progress bar stays visible.
		if (accessToken != null && !accessToken.isExpired() &&
				accessToken.getPermissions() != null && 
				accessToken.getPermissions().contains("user_photos"))
		{
			facebookGetAlbums(accessToken.getUserId(), accessToken);
		}
	}

	private void updateListAlbums (final ArrayList<FbAlbum> listAlbums){
		ListAlbumsAdapter albumsAdapter = new ListAlbumsAdapter(getApplicationContext(), listAlbums);
		listViewAlbums.setAdapter(albumsAdapter);

		listViewAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				FbAlbum fbAlbum = listAlbums.get(position);
				Intent i = new Intent(FbAlbumsActivity.this, FbGridPicturesActivity.class);
				// sending data to new activity
				i.putExtra(Constants.INTENT_EXTRA_ALBUM_ID, fbAlbum.getId());
				i.putExtra(Constants.INTENT_EXTRA_ALBUM_NAME, fbAlbum.getName());
				// REQUEST_CODE_ADD_PIC is matched in onActivityResult.
				startActivityForResult(i, Constants.REQUEST_CODE_ADD_PIC);
			}
		});
	}

	private void facebookGetAlbums (String userId, AccessToken session){

		// To do the facebook request, give as a parameter the user id and the access token
		GraphRequest request = new GraphRequest(session, "/" + userId + "/albums", null, HttpMethod.GET, 
				new GraphRequest.Callback() {

			// When the request completed, this method will be called, and you will have the fb response
			@Override
			public void onCompleted (GraphResponse response){

				Log.d(TAG, response.toString());
				// Every answer ends the wait, whether or not it brings albums.
				progressBar.setVisibility(View.GONE);
				JSONObject jsonObject = response.getJSONObject();
				// A failed request has no JSON body, and so no albums to show.
				if (jsonObject == null) {
					return;
				}

				Gson gson = new Gson();
				ArrayList<FbAlbum> listAlbums = new ArrayList<FbAlbum>();
				try
				{

					// Only the "data" array is read. Other keys in the response are ignored.
					String jsonOutput = jsonObject.getJSONArray("data").toString();
					Type listType = new TypeToken<List<FbAlbum>>(){}.getType();
					listAlbums = gson.fromJson(jsonOutput, listType);
				}
				catch(JSONException e){

					// Without a "data" array the list stays empty.
					Log.d(TAG, e.getMessage());    
				}

				// fromJson can return null as well as an empty list, and both mean there are no
				// albums to show.
				if (listAlbums != null && listAlbums.size() != 0) {
					updateListAlbums(listAlbums);
				}
				Log.d(TAG, listAlbums.toString());
			}
		});
		// Execute the request
		request.executeAsync();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** Pass the picked result back when it comes from the album pictures screen */
		if(resultCode == RESULT_OK && requestCode == Constants.REQUEST_CODE_ADD_PIC) {
			// The picked result is forwarded unchanged, and this screen closes so the result
			// reaches its own caller.
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
