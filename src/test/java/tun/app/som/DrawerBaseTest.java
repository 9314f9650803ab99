package tun.app.som;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tun.app.som.activity.HomeActivity;

/**
 * Opens the drawer screens the way the app does: sign-in, LoginActivity (/connect), Home, a click
 * on the drawer item, then the activity built from the intent Home started.
 */
@Config(shadows = DrawerBaseTest.CityGeocoder.class)
public abstract class DrawerBaseTest extends WsTestBase {

	/** A Geocoder answering the city set here (null: a place with no city), or no address at all. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		static String city;
		static boolean noAddress;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			if (noAddress) {
				return Collections.emptyList();
			}
			Address address = new Address(Locale.FRANCE);
			address.setLocality(city);
			return Collections.singletonList(address);
		}
	}

	@After
	public void resetGeocoder() {
		CityGeocoder.city = null;
		CityGeocoder.noAddress = false;
	}

	/** Signs in, lets LoginActivity connect and open Home, and returns Home. */
	protected static HomeActivity openHome(String token, String fbId, String... permissions) throws Exception {
		HomeActivity home = loginToHome(token, fbId, permissions).get();
		// Drops the tutorial Home starts.
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		return home;
	}

	protected static HomeActivity openHome() throws Exception {
		return openHome(TOKEN, FB_ID, "public_profile", "user_photos", "email");
	}

	/** Clicks the view of from, and builds the activity of type it started. */
	protected static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
		from.findViewById(viewId).performClick();
		return build(shadowOf(from).getNextStartedActivity(), type);
	}

	protected static <T extends Activity> T build(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks Home's drawer item and returns the intent Home started for a result. */
	protected static Intent clickForResult(HomeActivity home, int viewId) {
		home.findViewById(viewId).performClick();
		return shadowOf(home).getNextStartedActivityForResult().intent;
	}

	/** Presses and releases the Back key. */
	protected static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	/** Waits until the view shows the text. */
	protected static void waitText(final Activity activity, final int viewId, final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(activity, viewId));
			}
		});
	}

	/** Unix seconds written with the pattern in the device's time zone, as the screens do. */
	protected static String date(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	/** The texts of these views, joined by "|". */
	protected static String texts(Activity activity, int... viewIds) {
		StringBuilder all = new StringBuilder();
		for (int id : viewIds) {
			all.append(all.length() > 0 ? "|" : "").append(text(activity, id));
		}
		return all.toString();
	}

	/** Picks an item of the list dialog the click on the view opened. */
	protected static void pickItem(Activity activity, int viewId, int item) {
		activity.findViewById(viewId).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Sets the date of the birthday dialog the click on the view opened, and confirms it. */
	protected static void pickDate(Activity activity, int viewId, int year, int month, int day) {
		activity.findViewById(viewId).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month, day);
		confirm();
	}

	protected static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	protected static void confirm() {
		clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	protected static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected static void waitFinishing(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** Waits until the view shows n items. */
	protected static void waitCount(final AdapterView<?> view, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getAdapter() != null && view.getAdapter().getCount() == n;
			}
		});
		idle();
	}

	/** The sample account (user 1) as the service holds it now. */
	protected JsonObject me() {
		return ws.user("1");
	}
}
