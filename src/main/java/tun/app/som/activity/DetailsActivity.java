/*
 * Profile details editor. onCreate makes six row layouts click targets, takes a UserDeatils object
 * from HomeActivity.mUserInfo or creates an empty one, and initDetails fills the row labels from
 * it. Each row opens a dialog that writes the chosen value into both its label and mUserDetails,
 * so mUserDetails is the state shared by the dialogs and the upload. Pressing back does not leave
 * directly: onKeyDown sends mUserDetails through RestClient's updateUserDetails, and both
 * callbacks then close the screen.
 */
package tun.app.som.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tun.app.som.R;
import tun.app.som.deserializer.Converters;
import tun.app.som.model.UserDeatils;
import tun.app.som.network.RestClient;
import tun.app.som.utils.Utils;

public class DetailsActivity extends Activity implements View.OnClickListener {

	private TextView tvDisplayDate;
	private TextView txtFaith;
	private TextView txtShape;
	private TextView txtOrigin;
	private TextView txtSize;
	private TextView txtPresentation;

	private LinearLayout layoutBirthday;
	private LinearLayout layoutOrigin;
	private LinearLayout layoutShape;
	private LinearLayout layoutFaith;
	private LinearLayout layoutSize;
	private LinearLayout layoutPresentation;

	private UserDeatils mUserDetails;

	/**
	 * Set to today by onCreateDialog and then overwritten with the picked date by the date
	 * listener.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * The id passed to showDialog and matched in onCreateDialog's switch.
	 */
	static final int DATE_DIALOG_ID = 999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);

		((AppMain) getApplication()).getTracker(
				AppMain.TrackerName.APP_TRACKER);

		// Each row layout is the click target, and the TextView inside it is the label the dialogs
		// update.
		tvDisplayDate = (TextView) findViewById(R.id.details_birthday);
		layoutBirthday = (LinearLayout) findViewById(R.id.layout_birthday);
		layoutBirthday.setOnClickListener(this);

		txtOrigin = (TextView) findViewById(R.id.details_origin);
		layoutOrigin = (LinearLayout) findViewById(R.id.layout_origin);
		layoutOrigin.setOnClickListener(this);

		txtShape = (TextView) findViewById(R.id.details_shape);
		layoutShape = (LinearLayout) findViewById(R.id.layout_shape);
		layoutShape.setOnClickListener(this);

		txtFaith = (TextView) findViewById(R.id.details_faith);
		layoutFaith = (LinearLayout) findViewById(R.id.layout_faith);
		layoutFaith.setOnClickListener(this);

		txtSize = (TextView) findViewById(R.id.details_size);
		layoutSize = (LinearLayout) findViewById(R.id.layout_size);
		layoutSize.setOnClickListener(this);

		txtPresentation = (TextView) findViewById(R.id.details_presentation);
		layoutPresentation = (LinearLayout) findViewById(R.id.layout_presentation);
		layoutPresentation.setOnClickListener(this);

		// The birthday string is parsed as a whole number of seconds, the same form onDateSet
		// writes back into mUserInfo.
		if (HomeActivity.mUserInfo != null && HomeActivity.mUserInfo.getUserDetails() != null) {
			mUserDetails = HomeActivity.mUserInfo.getUserDetails();
			if (HomeActivity.mUserInfo.getBirthday() != null && !HomeActivity.mUserInfo.getBirthday().isEmpty()){
				mUserDetails.setBirthTimeStamp(Integer.valueOf(HomeActivity.mUserInfo.getBirthday()));
			}
		}
		else {
			// A fresh object keeps mUserDetails non-null for the dialogs and for the upload on
			// back.
			mUserDetails = new UserDeatils ();
		}

		// Runs after every label view has been found, because it writes into them.
		initDetails();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Report the activity start to Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	// ////////////// On Click For all fields /////////////////////

	@Override
	public void onClick(View v) {

		// The clicked view is compared by identity with each stored row, and it matches at most
		// one of them.
		if (v == layoutBirthday) {
			// showDialog uses the Activity's managed dialogs: onCreateDialog builds the picker the
			// first time, and the same dialog is reused on later taps.
			showDialog(DATE_DIALOG_ID);

		}
		if (v == layoutOrigin) {
			showOriginDialog();
		}
		if (v == layoutShape) {
			showShapeDialog();
		}
		if (v == layoutFaith) {
			showFaithDialog();
		}
		if (v == layoutSize) {
			showSizeDialog();
		}
		if (v == layoutPresentation) {
			showPresentationDialog();
		}
	}

	// ///////////// Display Presentation Dialog ///////////////

	private void showPresentationDialog() {

		final View popUpLayout = View.inflate(this, R.layout.popup_presentation, null);

		final EditText editPresentation = (EditText) popUpLayout.findViewById(R.id.poupUpEditPres);
		// The edit box opens with the current presentation, so saving without edits keeps it.
		if (mUserDetails != null && mUserDetails.getPresentation() != null ) {
			editPresentation.setText(mUserDetails.getPresentation());
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(getString(R.string.My_presentation));
		
		// Not cancelable, so the dialog closes only through its two buttons, not through back or
		// an outside tap.
		alertDialogBuilder.setView(popUpLayout).setCancelable(false)

		.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The label is changed only when the text is empty. A non-empty presentation is
				// saved but leaves the label as it was.
				mUserDetails.setPresentation("" + editPresentation.getText());

				if(editPresentation.getText().toString().isEmpty())
					txtPresentation.setText(getString(R.string.non_renseigne));

			}

		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		alertDialogBuilder.show();

	}

	// ///////////// Display Dialog Origins ///////////////

	private void showOriginDialog() {

		final String origins[] = getResources().getStringArray(R.array.details_origin);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(origins, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				txtOrigin.setText("" + origins[which]);
				mUserDetails.setOrigin("" + origins[which]);
				// Stored indices are 1-based so that 0 can mean "not set". Tapping the first
				// origin stores 1, and initDetails later shows origins[0].
				mUserDetails.setOriginIndex(which + 1);
			}

		});

		builder.show();

	}

	// //////////////// Display Dialog Shapes //////////////////

	private void showShapeDialog() {

		final String shapes[] = getResources().getStringArray(R.array.details_shape);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(shapes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				txtShape.setText("" + shapes[which]);
				mUserDetails.setShape("" + shapes[which]);
				// Same 1-based scheme as origin: the third shape stores 3.
				mUserDetails.setShapeIndex(which + 1);
			}

		});

		builder.show();

	}

	// ////////////// Display Dialog Faiths //////////////////

	private void showFaithDialog() {

		final String faiths[] = getResources().getStringArray(R.array.details_faith);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(faiths, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				txtFaith.setText("" + faiths[which]);
				mUserDetails.setParticant("" + faiths[which]);
				// The faith choice is kept under the Particant setters, with the same 1-based
				// index.
				mUserDetails.setParticantIndex(which + 1);
			}

		});

		builder.show();

	}

	// /////////////////// Dislpay Size Dialog /////////////////////

	private void showSizeDialog() {

		RelativeLayout relativeLayout = new RelativeLayout(this);
		final NumberPicker numberPicker = new NumberPicker(this);
		// The picker covers 100 to 210. Choosing 175 stores the string "175".
		numberPicker.setMaxValue(210);
		numberPicker.setMinValue(100);

		RelativeLayout.LayoutParams numPickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
		// The picker is centred horizontally inside the container that is passed to the dialog.
		numPickerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		relativeLayout.setLayoutParams(params);
		relativeLayout.addView(numberPicker, numPickerParams);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setView(relativeLayout);

		alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				txtSize.setText("" + numberPicker.getValue());
				// Size is kept as a string, which is why initDetails tests it against "" and "0".
				mUserDetails.setSize("" + numberPicker.getValue());
			}
		})

		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}

	private void initDetails() {

		Resources res = getResources();

		// An index of 0 means no choice. Otherwise it is shifted back by one into the same array
		// the dialog used, so ParticantIndex 3 shows faiths[2].
		if (mUserDetails.getParticantIndex() != 0) {
			String[] faiths = res.getStringArray(R.array.details_faith);
			txtFaith.setText(faiths[mUserDetails.getParticantIndex() - 1]);
		}

		if (mUserDetails.getShapeIndex() != 0) {
			String[] shapes = res.getStringArray(R.array.details_shape);
			txtShape.setText(shapes[mUserDetails.getShapeIndex() - 1]);
		}

		if (mUserDetails.getOriginIndex() != 0) {
			String[] origins = res.getStringArray(R.array.details_origin);
			txtOrigin.setText(origins[mUserDetails.getOriginIndex() - 1]);
		}

		// A size that is null, empty or "0" leaves the label at its layout text.
		if (mUserDetails.getSize() != null && !mUserDetails.getSize().isEmpty() && !mUserDetails.getSize().equals("0")) {

			txtSize.setText(mUserDetails.getSize());
		}

		if (mUserDetails.getBirthTimeStamp() != 0) {
			// The timestamp is in seconds, as stored by onDateSet. This label uses the short month
			// pattern, while a fresh pick shows the full month name until the screen is opened
			// again.
			tvDisplayDate.setText(""+Utils.getDateCurrentTimeZone((mUserDetails.getBirthTimeStamp()), "dd MMM yyyy"));

		}
		else
			tvDisplayDate.setText(res.getString(R.string.non_renseigne));

		// Unlike the other indices, description_state is used directly as a 0-based index, with -1
		// meaning none. It is shown only when a presentation text exists.
		if (mUserDetails.getDescription_state() != -1 && mUserDetails.getPresentation() != null && 
				!mUserDetails.getPresentation().isEmpty()) {
			String[] pres = res.getStringArray(R.array.details_presentation);
			txtPresentation.setText(pres[mUserDetails.getDescription_state()]);
		}
		else
			if(mUserDetails.getPresentation() != null && mUserDetails.getPresentation().isEmpty())
			txtPresentation.setText(res.getString(R.string.non_renseigne));
	}

	// ///////////////////Display The Birthday Dialog ////////////////////////

	// display current date
	@Override
	protected Dialog onCreateDialog(int id) {
		// get the current date
		final Calendar c = Calendar.getInstance();
		// Each time the dialog is built, these fields are reset to today, which is the date the
		// picker opens on.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		switch (id) {
		case DATE_DIALOG_ID:

			// set date picker as current date

			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		}
		// Ids other than DATE_DIALOG_ID produce no dialog.
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
			// The calendar starts at the current instant and only the date fields are replaced, so
			// the timestamp carries the current time of day. Noon UTC on 1 January 2000 gives
			// 946728000 seconds after the division by 1000.
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.set(Calendar.DATE, day);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.YEAR, year);
			String birth = formatter.format(calendar.getTime());
			int birthTimeStamp = (int)(calendar.getTimeInMillis()/1000);

			mUserDetails.setBirthTimeStamp(birthTimeStamp);
			// Both the formatted text and the seconds are kept, but only the seconds are sent by
			// updateUserDetails.
			mUserDetails.setBirthday(birth);
			// onCreate reads the birthday back from HomeActivity.mUserInfo, so it is kept there too.
			if (HomeActivity.mUserInfo != null)
				HomeActivity.mUserInfo.setBirthday("" + birthTimeStamp);

			// Logs milliseconds, not the seconds value that is stored.
			Log.d("setBirthTimeStamp", ""+calendar.getTimeInMillis());
			/* Displaying The Date In The TextView */
			tvDisplayDate.setText(birth);
		}
	};

	/**
	 * Sends every detail field. On success or failure the screen closes, so errors do not keep the
	 * user here, but a failed save is told with a toast. A null argument sends nothing.
	 */
	private void updateUserDetails (UserDeatils userDetails){
		if (userDetails != null) {
			// The progress view is looked up in this activity's layout each time it is used.
			findViewById(R.id.home_progress).setVisibility(View.VISIBLE);
			RestClient restClient = new RestClient(this, Converters.getUserInfoGsonConverter());
			// Only numeric indices are sent for origin, shape and faith, not their display
			// strings. The size and presentation are sent as text and the birthday as seconds.
			restClient.getApiService().updateUserDetails(userDetails.getBirthTimeStamp(),
					userDetails.getOriginIndex(), userDetails.getSize(),
					userDetails.getShapeIndex(), userDetails.getParticantIndex(),
					userDetails.getPresentation(), new Callback<JsonObject>() {

				@Override
				public void success(JsonObject userInfo, Response response) {
					findViewById(R.id.home_progress).setVisibility(View.INVISIBLE);
					// A reply carrying an "error" key gets the same toast as a network failure,
					// but the screen still closes.
					if (userInfo != null && userInfo.has("error"))
						Toast.makeText(DetailsActivity.this, getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
					finish();
				}

				@Override
				public void failure(RetrofitError error) {
					findViewById(R.id.home_progress).setVisibility(View.INVISIBLE);
					Toast.makeText(DetailsActivity.this, getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the screen stays open until an upload callback
		// calls finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			updateUserDetails(mUserDetails);
			return true;
		}
		// Every other key keeps the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
