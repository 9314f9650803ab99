/*
 * Shows the signed-in user's profile pictures in a three-column grid and lets the user add a
 * picture, delete one or set a main picture through the REST API. The state comes from the static
 * HomeActivity.mUserInfo. onCreate fills the grid from its picture list or, when that list is
 * empty, from the Facebook profile picture. Selecting a grid cell records its position and swaps
 * the add button for delete and favorite, and those buttons send the selected picture's name to
 * the server. Each successful call stores the returned UserInfo back into HomeActivity.mUserInfo
 * and rebuilds the grid from it.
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
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.AccessToken;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tun.app.som.R;
import tun.app.som.adapter.GridProfilePicturesAdapter;
import tun.app.som.deserializer.Converters;
import tun.app.som.dialog.MyAlertDialogFragment;
import tun.app.som.model.SoMPicture;
import tun.app.som.model.UserInfo;
import tun.app.som.network.RestClient;
import tun.app.som.utils.Constants;

public class ProfilePictureActivity extends FragmentActivity implements View.OnClickListener{

	@InjectView(R.id.fb_album_grid_view)
	GridView gridViewPictures;
	@InjectView(R.id.fb_album_progress)
	ProgressBar progressBar;
	@InjectView(R.id.profile_pic_add)
	ImageButton buttAdd;
	@InjectView(R.id.profile_pic_delete)
	ImageButton buttDelete;
	@InjectView(R.id.profile_pic_favorite)
	ImageButton buttFavorite;

	private final String TAG = getClass().getName();
	private GridProfilePicturesAdapter mGridPictureAdapter;
	/**
	 * Grid position of the selected picture, counting the wall picture as position 0 when it
	 * exists. -1 means nothing is selected, and delete and favorite then do nothing.
	 */
	private int mSelectedItem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile_picture);

		ButterKnife.inject(this);
		
		AppMain application = (AppMain) getApplication();
		application.getTracker(AppMain.TrackerName.APP_TRACKER);

		buttAdd.setOnClickListener(this);
		buttDelete.setOnClickListener(this);
		buttFavorite.setOnClickListener(this);

		// Every later step reads HomeActivity.mUserInfo, so without it the screen closes at once.
		// The return stops onCreate from going on after finish().
		if (HomeActivity.mUserInfo == null) {
			finish();
			return;
		}

		ArrayList<SoMPicture> listProfilePic = (ArrayList<SoMPicture>) HomeActivity.mUserInfo.getPicturesUrl();
		if (listProfilePic == null || listProfilePic.size() == 0) {
			// With no stored pictures, the Facebook token decides. A live token holding the
			// user_photos permission loads the profile picture, a live token without it shows the
			// no-permission dialog, and a missing or expired token leaves the grid unset.
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken != null) {
				if (!accessToken.isExpired()) {

					if (accessToken.getPermissions() != null && accessToken.getPermissions().contains("user_photos")) {
						facebookGetUser(accessToken.getUserId());
					} else {
						showDialog();
					}
				}
			}
		} else {
			updateGridProfilePictures(listProfilePic);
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

	private void showDialog() {
		DialogFragment newFragment = MyAlertDialogFragment.newInstance(R.string.nopermission_title,
				R.string.nopermission_message);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Makes no network call. When the user has no stored pictures, it builds a one-item list
	 * holding the Graph address of the user's large profile picture; otherwise it shows the stored
	 * list. The progress bar is shown and hidden within the same call.
	 */
	private void facebookGetUser(String facebookUserId) {

		progressBar.setVisibility(View.VISIBLE);

		SoMPicture somPic = null;

		ArrayList<SoMPicture> listProfilePic = (ArrayList<SoMPicture>) HomeActivity.mUserInfo.getPicturesUrl();
		if (listProfilePic == null || listProfilePic.size() == 0) {
			String url = "http://graph.facebook.com/" + facebookUserId + "/picture?type=large";
			somPic = new SoMPicture();
			somPic.setUrl(url);
			listProfilePic = new ArrayList<SoMPicture>();
			listProfilePic.add(somPic);
		}

		updateGridProfilePictures(listProfilePic);

		progressBar.setVisibility(View.GONE);
	}

	private void updateGridProfilePictures(ArrayList<SoMPicture> listPictures) {

		// The wall picture is inserted into a copy of the given list, at position 0, so grid
		// positions and mSelectedItem count it first. For example, with two stored pictures,
		// positions 1 and 2 are those pictures.
		listPictures = new ArrayList<SoMPicture>(listPictures);
		if (HomeActivity.mUserInfo.getPicturesWall() != null) {
			listPictures.add(0, HomeActivity.mUserInfo.getPicturesWall());
		}

		// A fresh grid starts with nothing selected, so only the add button shows.
		buttAdd.setVisibility(View.VISIBLE);
		buttDelete.setVisibility(View.GONE);
		buttFavorite.setVisibility(View.GONE);

		progressBar.setVisibility(View.GONE);

		// A new adapter is made on every call, replacing the previous grid contents.
		mGridPictureAdapter = new GridProfilePicturesAdapter(getApplicationContext(), listPictures);
		gridViewPictures.setAdapter(mGridPictureAdapter);

		gridViewPictures.setNumColumns(3);

		gridViewPictures.requestFocusFromTouch();
		gridViewPictures.setDrawSelectorOnTop(true);
		gridViewPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The touch-mode focus request lets the grid keep a selection after a tap.
				// setSelection then raises onItemSelected below, which is what reveals delete and
				// favorite.
				gridViewPictures.requestFocusFromTouch();
				gridViewPictures.setSelection(position);
				Log.d(TAG, "onItemClick" + position);
			}
		});

		gridViewPictures.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

				buttAdd.setVisibility(View.GONE);
				buttDelete.setVisibility(View.VISIBLE);
				buttFavorite.setVisibility(View.VISIBLE);

				mSelectedItem = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				buttAdd.setVisibility(View.VISIBLE);
				buttDelete.setVisibility(View.GONE);
				buttFavorite.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Sends the chosen picture link to the server. The reply replaces HomeActivity.mUserInfo, and
	 * the grid is rebuilt from its picture list. A null reply keeps the old UserInfo, and an empty
	 * returned list leaves the grid as it was. On failure, only the progress bar is hidden and the
	 * error logged.
	 */
	private void addPicture(String url) {
		progressBar.setVisibility(View.VISIBLE);

		RestClient mRestClient = new RestClient(ProfilePictureActivity.this, Converters.getUserInfoGsonConverter());

		mRestClient.getApiService().addPictureUrl(url, new Callback<UserInfo>() {
			@Override
			public void success(UserInfo userInfo, Response response) {
				progressBar.setVisibility(View.GONE);
				if (userInfo != null) {
					Log.d("success", "" + userInfo.toString());
					HomeActivity.mUserInfo = userInfo;
				}

				ArrayList<SoMPicture> listProfilePic = (ArrayList<SoMPicture>) HomeActivity.mUserInfo
						.getPicturesUrl();
				if (listProfilePic != null && listProfilePic.size() != 0) {
					updateGridProfilePictures(listProfilePic);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				progressBar.setVisibility(View.GONE);
				Log.d("failure", "" + error.toString());
			}
		});
	}

	private void removePicture(SoMPicture somPic) {
		if (somPic != null) {
			progressBar.setVisibility(View.VISIBLE);

			RestClient mRestClient = new RestClient(ProfilePictureActivity.this, Converters.getUserInfoGsonConverter());

			// The server identifies the picture by its name, not its URL. The reply is handled the
			// same way as in addPicture.
			mRestClient.getApiService().removePicture(somPic.getName(), new Callback<UserInfo>() {
				@Override
				public void success(UserInfo userInfo, Response response) {
					progressBar.setVisibility(View.GONE);
					if (userInfo != null) {
						Log.d("success", "" + userInfo.toString());
						HomeActivity.mUserInfo = userInfo;
					}

					ArrayList<SoMPicture> listProfilePic = (ArrayList<SoMPicture>) HomeActivity.mUserInfo
							.getPicturesUrl();
					if (listProfilePic != null && listProfilePic.size() != 0) {
						updateGridProfilePictures(listProfilePic);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					progressBar.setVisibility(View.GONE);
					Log.d("failure", "" + error.toString());
				}
			});

		}
	}

	private void setMainPicture(SoMPicture somPic) {
		if (somPic != null) {
			progressBar.setVisibility(View.VISIBLE);

			RestClient mRestClient = new RestClient(ProfilePictureActivity.this, Converters.getUserInfoGsonConverter());

			mRestClient.getApiService().setMainPicture(somPic.getName(), new Callback<UserInfo>() {
				@Override
				public void success(UserInfo userInfo, Response response) {
					// RESULT_OK tells the calling activity that the main picture changed. It is
					// set only here, so adding or deleting a picture never sets a result.
					setResult(RESULT_OK);
					progressBar.setVisibility(View.GONE);
					if (userInfo != null) {
						Log.d("success", "" + userInfo.toString());
						HomeActivity.mUserInfo = userInfo;
					}

					ArrayList<SoMPicture> listProfilePic = (ArrayList<SoMPicture>) HomeActivity.mUserInfo
							.getPicturesUrl();
					if (listProfilePic != null && listProfilePic.size() != 0) {
						updateGridProfilePictures(listProfilePic);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					progressBar.setVisibility(View.GONE);
					Log.d("failure", "" + error.toString());
				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		if (v == buttAdd) {
			Intent intent = new Intent(this, FbAlbumsActivity.class);
			// REQUEST_CODE_ADD_PIC must match the check in onActivityResult.
			startActivityForResult(intent, Constants.REQUEST_CODE_ADD_PIC);
		}
		// Delete and favorite need a recorded selection. The selection is cleared as soon as the
		// request is sent, so a second press before reselecting does nothing.
		if (v == buttDelete && mSelectedItem != -1) {
			removePicture(mGridPictureAdapter.getItem(mSelectedItem));
			mSelectedItem = -1;
		}
		if (v == buttFavorite && mSelectedItem != -1) {
			setMainPicture(mGridPictureAdapter.getItem(mSelectedItem));
			mSelectedItem = -1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the album picker with a non-null picture link triggers the
		// upload.
		if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_CODE_ADD_PIC) {
			if (data != null) {
				String pictureLink = data.getStringExtra(Constants.INTENT_EXTRA_PIC_LINK);
				if (pictureLink != null) {
					addPicture(pictureLink);
				}
			}
		}
	}
}
