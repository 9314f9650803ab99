/*
 * Checks the edge rules of the drawer screens against the test service: detail choices stored one
 * higher than their list position and shown again on reopening, saving with the service down, a
 * GPS fix that comes only after the click, the 18 to 50 age range, the picture list on repeated
 * openings, and an account that keeps its session. Each test opens Home through openHome, reaches
 * a screen from a drawer item, acts on its views and dialogs, and reads back what the service
 * stored through ws.user or me(). ws.stop() is called part way through a test, so only the save or
 * load that follows it fails.
 */
package tun.app.som;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.appyvet.rangebar.RangeBar;
import com.facebook.AccessToken;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import tun.app.som.activity.AccountActivity;
import tun.app.som.activity.DetailsActivity;
import tun.app.som.activity.FbAlbumsActivity;
import tun.app.som.activity.HomeActivity;
import tun.app.som.activity.PositionActivity;
import tun.app.som.activity.ProfilePictureActivity;
import tun.app.som.activity.SearchActivity;
import tun.app.som.model.SoMPicture;
import tun.app.som.model.UserPref;

/** The rules the drawer screens rest on. */
public class DrawerRulesTest extends DrawerBaseTest {

	@Test
	public void detailIndexesAreOneBasedAndSavedDetailsShowWhenReopened() throws Exception {
		// Samir (3): origine 1, fit 3, is_pratikan 2 (the last faith), no presentation.
		HomeActivity home = openHome("fb-token-samir", "100003");
		DetailsActivity details = open(home, R.id.menu_details, DetailsActivity.class);
		assertEquals("Tunisie|Sportive|Non pratiquant(e)|" + date(790560000, "dd MMM yyyy") + "|Non renseigné", texts(details,
				R.id.details_origin, R.id.details_shape, R.id.details_faith, R.id.details_birthday, R.id.details_presentation));
		// Item 0 of the shape list is stored as fit 1, the dialog position plus one, while origine
		// and is_pratikan keep the values loaded for Samir.
		pickItem(details, R.id.layout_shape, 0);
		// DatePickerDialog counts months from 0, so month 2 is March, which the reopened screen
		// shows as 08 Mar 1996.
		pickDate(details, R.id.layout_birthday, 1996, 2, 8);
		back(details);
		waitFinishing(details);
		// The whole userDetails object is compared, so a field added to or dropped from the save
		// breaks this check.
		assertEquals("{\"origine\":1,\"fit\":1,\"is_pratikan\":2,\"size\":\"175\",\"description_state\":-1}",
				ws.user("3").get("userDetails").toString());
		String birthday = ws.user("3").get("birthday").getAsString();

		// Reopened, the screen shows what was saved, and Back sends it again unchanged.
		details = open(home, R.id.menu_details, DetailsActivity.class);
		assertEquals("Mince|08 Mar 1996", texts(details, R.id.details_shape, R.id.details_birthday));
		back(details);
		waitFinishing(details);
		// Back with nothing changed sends the birthday again, so the stored value must come back
		// the same.
		assertEquals(birthday, ws.user("3").get("birthday").getAsString());

		// With the service down, Back still closes the screen, and a toast says the save failed.
		details = open(home, R.id.menu_details, DetailsActivity.class);
		// Stopped after the screen has loaded, so only the save that Back starts fails.
		ws.stop();
		back(details);
		waitFinishing(details);
		assertEquals(details.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gpsWithoutAKnownFixSendsTheFirstOneThatComes() throws Exception {
		final PositionActivity position = open(openHome(), R.id.menu_position, PositionActivity.class);
		ShadowLocationManager device = shadowOf(position.getSystemService(LocationManager.class));
		// No last known location is set, so the screen has to wait for a live fix from the enabled
		// GPS provider.
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		CityGeocoder.city = "Marseille";
		position.findViewById(R.id.pos_butt_locate).performClick();
		idle();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(43.3);
		fix.setLongitude(5.37);
		// The fix comes only after the click and idle, so it reaches the screen while the search
		// the click started is still waiting.
		device.simulateLocation(fix);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The latitude alone is not enough: the progress must be hidden too, showing the
				// screen has handled the fix and its update has ended.
				return "43.3".equals(me().get("lat").getAsString())
						&& position.findViewById(R.id.home_progress).getVisibility() != View.VISIBLE;
			}
		});
		assertEquals("Marseille", me().get("city").getAsString());
	}

	@Test
	public void searchAppliesOnlyAStoredRangeWithin18And50() throws Exception {
		// Samir (3) has no stored preferences: the whole range, then what he saves.
		HomeActivity home = openHome("fb-token-samir", "100003");
		SearchActivity search = open(home, R.id.menu_search, SearchActivity.class);
		// Samir has no stored preferences, so the bar spans the whole 18 to 50.
		assertEquals("18 - 50", text(search, R.id.search_txt_range_age));
		((RangeBar) search.findViewById(R.id.search_rangebar)).setRangePinsByValue(30, 40);
		back(search);
		waitFinishing(search);
		assertEquals(30, ws.user("3").getAsJsonObject("userPref").get("age_min").getAsInt());
		search = open(home, R.id.menu_search, SearchActivity.class);
		assertEquals("30 - 40", text(search, R.id.search_txt_range_age));

		// The loop changes the preferences Home holds in memory; each new opening of the search
		// screen shows them, as the labels prove.
		UserPref stored = HomeActivity.mUserInfo.getUserPref();
		// Worked cases: 17 to 40 and 25 to 51 each leave 18 to 50 at one end and give the whole 18
		// - 50; 18 to 40 and 30 to 50 lie inside and are shown as stored.
		int[][] ranges = {{17, 40}, {25, 51}, {18, 40}, {30, 50}};
		String[] labels = {"18 - 50", "18 - 50", "18 - 40", "30 - 50"};
		for (int i = 0; i < ranges.length; i++) {
			stored.setAge_min(ranges[i][0]);
			stored.setAge_max(ranges[i][1]);
			search = open(home, R.id.menu_search, SearchActivity.class);
			assertEquals(labels[i], text(search, R.id.search_txt_range_age));
		}
		RangeBar range = (RangeBar) search.findViewById(R.id.search_rangebar);
		// A bar index is the age minus 18: 30 gives 12 and 50 gives 32.
		assertEquals(12, range.getLeftIndex());
		assertEquals(32, range.getRightIndex());
		back(search);
		waitFinishing(search);
		// Back saves the range the bar shows, so age_max 50 reaches the service.
		assertEquals(50, ws.user("3").getAsJsonObject("userPref").get("age_max").getAsInt());
	}

	@Test
	public void profilePicturesListTheMainPictureOnceOnEveryOpening() throws Exception {
		HomeActivity home = openHome();
		// Both openings must list exactly two pictures with the main one first, so reopening must
		// not add the main picture a second time.
		for (int opening = 0; opening < 2; opening++) {
			ProfilePictureActivity pictures = build(clickForResult(home, R.id.menu_photo), ProfilePictureActivity.class);
			GridView grid = (GridView) pictures.findViewById(R.id.fb_album_grid_view);
			assertEquals(2, grid.getCount());
			assertEquals("yasmine1.png", ((SoMPicture) grid.getItemAtPosition(0)).getName());
			assertEquals("yasmine2.png", ((SoMPicture) grid.getItemAtPosition(1)).getName());
			back(pictures);
			assertTrue(pictures.isFinishing());
		}

		// With the Graph service down, the album list stays empty and its progress stops.
		ProfilePictureActivity pictures = build(clickForResult(home, R.id.menu_photo), ProfilePictureActivity.class);
		// Stopped before the albums screen opens, so its Graph request fails.
		ws.stop();
		final FbAlbumsActivity albums = open(pictures, R.id.profile_pic_add, FbAlbumsActivity.class);
		// The progress reaching GONE shows the failure path stops it; the count of 0 after it
		// shows no album was listed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return albums.findViewById(R.id.fb_album_progress).getVisibility() == View.GONE;
			}
		});
		assertEquals(0, ((ListView) albums.findViewById(R.id.fb_album_list_view)).getCount());
	}

	@Test
	public void accountKeepsTheSessionWhenNotConfirmedOrWhenTheServiceFails() throws Exception {
		HomeActivity home = openHome();
		Intent request = clickForResult(home, R.id.menu_account);
		AccountActivity account = build(request, AccountActivity.class);
		account.findViewById(R.id.account_log_out).performClick();
		// The negative button of the confirm dialog leaves the screen open.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(account.isFinishing());

		ws.stop();
		account.findViewById(R.id.account_unregister).performClick();
		// Unregistering is confirmed while the service is down.
		confirm();
		waitFinishing(account);
		// The failed call ends the screen with RESULT_CANCELED, and the Facebook token is kept.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(account).getResultCode());
		assertNotNull(AccessToken.getCurrentAccessToken());
		// The result is handed to Home by hand; on RESULT_CANCELED Home stays open.
		shadowOf(home).receiveResult(request, shadowOf(account).getResultCode(), null);
		assertFalse(home.isFinishing());
		assertFalse(ws.calls().contains("/ws/logout"));
	}
}
