/*
 * Edits the user's search preferences: an age range from 18 to 50, plus three choices (location,
 * origin and faith practice), each stored as a spinner position. The UserPref object is shared
 * with HomeActivity.mUserInfo when that exists, so spinner changes write into it directly.
 * Pressing back reads the ages from the range bar, sends all five values to the server, and closes
 * the screen only when the request answers.
 */
package tun.app.som.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.rangebar.RangeBar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tun.app.som.R;
import tun.app.som.deserializer.Converters;
import tun.app.som.model.UserPref;
import tun.app.som.network.RestClient;

public class SearchActivity extends Activity implements RangeBar.OnRangeBarChangeListener,
		AdapterView.OnItemSelectedListener {

	private Spinner spinnerPosition;
	private Spinner spinnerOrigin;
	private Spinner spinnerPraticant;
	private RangeBar rangebar;
	private UserPref mUserPref;

	private boolean isInit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		AppMain application = (AppMain) getApplication();
		application.getTracker(AppMain.TrackerName.APP_TRACKER);

		// Uses the user's own UserPref object, not a copy, when one exists.
		if (HomeActivity.mUserInfo != null && HomeActivity.mUserInfo.getUserPref() != null) {
			mUserPref = HomeActivity.mUserInfo.getUserPref();
		} else {
			mUserPref = new UserPref();
			// Kept on HomeActivity.mUserInfo, where the next opening reads the saved preferences.
			if (HomeActivity.mUserInfo != null)
				HomeActivity.mUserInfo.setUserPref(mUserPref);
		}

		rangebar = (RangeBar) findViewById(R.id.search_rangebar);
		rangebar.setOnRangeBarChangeListener(this);
		// Ticks run from 18 to 50 in steps of one, so a pin index plus 18 is its age.
		// updateUserPref relies on this; for example, a left index of 7 is age 25.
		rangebar.setTickInterval(1);
		rangebar.setTickStart(18);
		rangebar.setTickEnd(50);

		spinnerPosition = (Spinner) findViewById(R.id.search_spinner_location);
		spinnerPosition.setOnItemSelectedListener(this);

		spinnerOrigin = (Spinner) findViewById(R.id.search_spinner_origin);
		spinnerOrigin.setOnItemSelectedListener(this);

		spinnerPraticant = (Spinner) findViewById(R.id.search_spinner_praticant);
		spinnerPraticant.setOnItemSelectedListener(this);

		initSearchView();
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

	private void initSearchView() {
		// The saved range is shown only when it fits the bar's 18 to 50 ticks. Otherwise, the
		// label and pins keep their layout and library defaults.
		if (mUserPref.getAge_min() >= 18 && mUserPref.getAge_max() <= 50) {
			((TextView) findViewById(R.id.search_txt_range_age)).setText(mUserPref.getAge_min() + " - "
					+ mUserPref.getAge_max());
			rangebar.setRangePinsByValue(mUserPref.getAge_min(), mUserPref.getAge_max());
		}

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.search_location,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPosition.setAdapter(adapter);
		// Each spinner's selection is the stored integer used as a position, so stored values must
		// stay within the array sizes. Setting it also fires onItemSelected, which writes the same
		// position back.
		spinnerPosition.setSelection(mUserPref.getLocation());

		adapter = ArrayAdapter.createFromResource(this, R.array.search_origin, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerOrigin.setAdapter(adapter);
		spinnerOrigin.setSelection(mUserPref.getOrigine());

		adapter = ArrayAdapter.createFromResource(this, R.array.search_faith, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPraticant.setAdapter(adapter);
		spinnerPraticant.setSelection(mUserPref.getIs_pratikan());
	}

	@Override
	public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue,
			String rightPinValue) {

		((TextView) findViewById(R.id.search_txt_range_age)).setText(leftPinValue + " - " + rightPinValue);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

		// The spinner's view id decides which preference field receives the new position.
		switch (parent.getId()) {
		case R.id.search_spinner_location:
			mUserPref.setLocation(position);
			break;
		case R.id.search_spinner_origin:
			mUserPref.setOrigine(position);
			break;
		case R.id.search_spinner_praticant:
			mUserPref.setIs_pratikan(position);
			break;

		default:
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	private void updateUserPref(UserPref userPref) {
		if (userPref != null) {
			// Ages come from the pin indexes, not the stored values, so they match what the bar
			// shows. For example, indexes 0 and 32 give 18 and 50.
			userPref.setAge_min(rangebar.getLeftIndex() + 18);
			userPref.setAge_max(rangebar.getRightIndex() + 18);
			isInit = false;

			findViewById(R.id.home_progress).setVisibility(View.VISIBLE);

			RestClient mRestClient = new RestClient(SearchActivity.this, Converters.getUserInfoGsonConverter());

			// The API takes the maximum age before the minimum, which is the order passed here.
			mRestClient.getApiService().updateUserPrefs(userPref.getAge_max(), userPref.getAge_min(),
					userPref.getIs_pratikan(), userPref.getLocation(), userPref.getOrigine(),
					new Callback<JsonObject>() {
				@Override
				public void success(JsonObject userInfo, Response response) {
					Log.d("Retour WS : ", userInfo.toString());
					findViewById(R.id.home_progress).setVisibility(View.INVISIBLE);
					// A reply carrying an error key counts as a failure for the toast, but the
					// screen closes either way, as it does in failure().
					if (userInfo.has("error"))
						Toast.makeText(SearchActivity.this, getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
					SearchActivity.this.finish();
				}

				@Override
				public void failure(RetrofitError error) {
					Log.d("Retour WS : ", error.toString());
					findViewById(R.id.home_progress).setVisibility(View.INVISIBLE);
					Toast.makeText(SearchActivity.this, getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
					SearchActivity.this.finish();
				}

			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the activity does not close yet. updateUserPref finishes it once
		// the server answers, whether the request succeeds or fails.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			updateUserPref(mUserPref);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
