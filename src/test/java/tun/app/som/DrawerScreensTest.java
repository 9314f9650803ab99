/*
 * Runs each screen of Home's drawer once against the test service: details, position, search,
 * profile pictures, account, and info with contact. Every test opens Home with openHome, reaches
 * its screen from a drawer item or from another screen, changes it through views and dialogs, then
 * checks both what the screen shows and what the service stored, read back with me() or ws.
 * Results between screens are passed with receiveResult in the order the screens return them, so a
 * screen started for a result is checked from the intent that started it up to the result it sets.
 */
package tun.app.som;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.appyvet.rangebar.RangeBar;
import com.facebook.AccessToken;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import tun.app.som.activity.AccountActivity;
import tun.app.som.activity.ContactActivity;
import tun.app.som.activity.DetailsActivity;
import tun.app.som.activity.FbAlbumsActivity;
import tun.app.som.activity.FbGridPicturesActivity;
import tun.app.som.activity.HomeActivity;
import tun.app.som.activity.InfoActivity;
import tun.app.som.activity.LoginActivity;
import tun.app.som.activity.PositionActivity;
import tun.app.som.activity.ProfilePictureActivity;
import tun.app.som.activity.SearchActivity;
import tun.app.som.model.SoMPicture;

/** One test per screen of Home's drawer, each run from the drawer against the service. */
public class DrawerScreensTest extends DrawerBaseTest {

	/**
	 * The detail views in the order texts joins them, from origin to presentation.
	 */
	private static final int[] DETAILS = {R.id.details_origin, R.id.details_shape, R.id.details_faith,
			R.id.details_size, R.id.details_birthday, R.id.details_presentation};

	@Test
	public void detailsShowChangeAndAreSavedOnBack() throws Exception {
		DetailsActivity details = open(openHome(), R.id.menu_details, DetailsActivity.class);
		assertEquals("Tunisie|Normale|Pratiquant(e)|165|" + date(734572800, "dd MMM yyyy") + "|Présentation validée",
				texts(details, DETAILS));

		// Dialog positions count from 0 and are stored one higher: origin 2 becomes origine 3
		// (Maroc), shape 4 becomes fit 5, faith 1 becomes is_pratikan 2.
		pickItem(details, R.id.layout_origin, 2);
		pickItem(details, R.id.layout_shape, 4);
		pickItem(details, R.id.layout_faith, 1);
		details.findViewById(R.id.layout_size).performClick();
		// The size dialog's own view holds its NumberPicker as its first child.
		ViewGroup sizeView = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((NumberPicker) sizeView.getChildAt(0)).setValue(172);
		confirm();
		// DatePickerDialog counts months from 0, so month 5 is June.
		pickDate(details, R.id.layout_birthday, 1990, 5, 15);
		// Emptying the presentation shows Non renseigné and is saved as an empty description with
		// description_state -1.
		details.findViewById(R.id.layout_presentation).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.poupUpEditPres)).setText("");
		confirm();
		assertEquals("Maroc|Ronde|Non pratiquant(e)|172|15 June 1990|Non renseigné", texts(details, DETAILS));

		back(details);
		waitFinishing(details);
		assertEquals("{\"description\":\"\",\"description_state\":-1,\"origine\":3,\"fit\":5,\"is_pratikan\":2,\"size\":\"172\"}",
				me().get("userDetails").toString());
		// The birthday is compared as a date in the device's time zone, not as raw seconds, so the
		// time of day within it does not matter.
		assertEquals("1990-06-15", date(me().get("birthday").getAsLong(), "yyyy-MM-dd"));
	}

	@Test
	public void positionIsPickedOnTheMapOrTakenFromGps() throws Exception {
		HomeActivity home = openHome();
		PositionActivity position = open(home, R.id.menu_position, PositionActivity.class);
		// The screen opens on the city the service holds for the account.
		assertEquals("Paris", text(position, R.id.map_txt_posiiton));
		CityGeocoder.city = "Lyon";
		// The map click is called directly; CityGeocoder answers Lyon for that point.
		position.onMapClick(new LatLng(45.76, 4.84));
		waitText(position, R.id.map_txt_posiiton, "Lyon");
		back(position);
		waitFinishing(position);
		// place() joins city, lat, lng and is_gps; a point picked on the map is stored with is_gps
		// 0.
		assertEquals("Lyon 45.76 4.84 0", place());

		// A place with no city, or with no address at all: the error text, and Back sends nothing.
		CityGeocoder.city = null;
		// First a place whose address has no city, then a place with no address at all; both show
		// Erreur.
		for (boolean noAddress : new boolean[] {false, true}) {
			CityGeocoder.noAddress = noAddress;
			position = open(home, R.id.menu_position, PositionActivity.class);
			// Each reopening still shows Lyon, so neither failed pick was saved.
			assertEquals("Lyon", text(position, R.id.map_txt_posiiton));
			position.onMapClick(new LatLng(0, -30));
			waitText(position, R.id.map_txt_posiiton, "Erreur");
			back(position);
			assertTrue(position.isFinishing());
		}
		CityGeocoder.noAddress = false;
		// Only the Lyon pick called /ws/updateLocation.
		assertEquals(1, Collections.frequency(ws.calls(), "/ws/updateLocation"));

		position = open(home, R.id.menu_position, PositionActivity.class);
		Location device = new Location(LocationManager.GPS_PROVIDER);
		device.setLatitude(43.3);
		device.setLongitude(5.37);
		// With a last known GPS location set, the locate button has a fix at once, unlike the
		// rules test where the fix arrives later.
		shadowOf(position.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, device);
		CityGeocoder.city = "Marseille";
		position.findViewById(R.id.pos_butt_locate).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The GPS result is sent without Back being pressed, with is_gps 1.
				return place().equals("Marseille 43.3 5.37 1");
			}
		});
		// After the GPS fix, Back sends nothing more: the service keeps it as a GPS position.
		waitText(position, R.id.map_txt_posiiton, "Marseille");
		back(position);
		assertTrue(position.isFinishing());
		// Two updateLocation calls in all: the Lyon pick and the GPS fix.
		assertEquals(2, Collections.frequency(ws.calls(), "/ws/updateLocation"));
		assertEquals("Marseille 43.3 5.37 1", place());
	}

	private String place() {
		return me().get("city").getAsString() + " " + me().get("lat").getAsString() + " "
				+ me().get("lng").getAsString() + " " + me().get("is_gps").getAsString();
	}

	@Test
	public void searchShowsAndSavesPreferences() throws Exception {
		SearchActivity search = open(openHome(), R.id.menu_search, SearchActivity.class);
		RangeBar range = (RangeBar) search.findViewById(R.id.search_rangebar);
		Spinner origin = (Spinner) search.findViewById(R.id.search_spinner_origin);
		// The sample account stores 25 to 45; the bar starts at 18, so its pins sit at indexes 7
		// and 27.
		assertEquals("25 - 45", text(search, R.id.search_txt_range_age));
		assertEquals(7, range.getLeftIndex());
		assertEquals(27, range.getRightIndex());
		assertEquals(0, origin.getSelectedItemPosition());

		range.setRangePinsByValue(30, 40);
		assertEquals("30 - 40", text(search, R.id.search_txt_range_age));
		origin.setSelection(2);
		((Spinner) search.findViewById(R.id.search_spinner_location)).setSelection(1);
		((Spinner) search.findViewById(R.id.search_spinner_praticant)).setSelection(2);
		// Spinner selections reach their listeners through the main looper, so idle runs them
		// before Back saves.
		idle();
		back(search);
		waitFinishing(search);
		// Unlike the detail dialogs, the spinner positions are stored as they are: origin 2,
		// location 1, is_pratikan 2.
		assertEquals("{\"age_max\":40,\"age_min\":30,\"is_pratikan\":2,\"location\":1,\"origine\":2}",
				me().get("userPref").toString());
	}

	@Test
	public void profilePicturesAreAddedDeletedAndMadeMain() throws Exception {
		final HomeActivity home = openHome();
		Intent request = clickForResult(home, R.id.menu_photo);
		final ProfilePictureActivity pictures = build(request, ProfilePictureActivity.class);
		final GridView grid = (GridView) pictures.findViewById(R.id.fb_album_grid_view);
		assertEquals(2, grid.getCount());
		assertEquals("yasmine1.png", ((SoMPicture) grid.getItemAtPosition(0)).getName());
		// Only the first grid cell, the main picture, shows the icon.
		assertTrue(grid.getChildAt(0).findViewById(R.id.grid_adapter_icon).isShown());
		assertFalse(grid.getChildAt(1).findViewById(R.id.grid_adapter_icon).isShown());

		// Add: albums (Graph), an album's photos, a photo; its link goes back up to /addPictureUrl.
		FbAlbumsActivity albums = open(pictures, R.id.profile_pic_add, FbAlbumsActivity.class);
		ListView albumList = (ListView) albums.findViewById(R.id.fb_album_list_view);
		// The Graph test service lists two albums; waitCount waits for the load to reach the list.
		waitCount(albumList, 2);
		shadowOf(albumList).performItemClick(0);
		FbGridPicturesActivity photos = build(shadowOf(albums).getNextStartedActivity(), FbGridPicturesActivity.class);
		GridView photoGrid = (GridView) photos.findViewById(R.id.fb_album_grid_view);
		waitCount(photoGrid, 3);
		// Picking the second of the three photos finishes the photos screen with its result.
		photoGrid.performItemClick(photoGrid.getChildAt(1), 1, 0);
		assertTrue(photos.isFinishing());
		// Results are passed up by hand: photos to albums, which then finishes, then albums to the
		// pictures screen.
		shadowOf(albums).receiveResult(photos.getIntent(), shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		assertTrue(albums.isFinishing());
		shadowOf(pictures).receiveResult(albums.getIntent(), shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
		waitCount(grid, 3);
		// The chosen photo's link is stored as the third picture, with the source the Graph
		// service gave it.
		assertEquals("http://localhost:18089/fbcdn/ph1002.png",
				me().getAsJsonArray("pictures").get(2).getAsJsonObject().get("source").getAsString());

		// Delete the added picture, then make the second picture the main one.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		idle();
		// Delete acts on the picture selected by the click above, the added one at position 2.
		pictures.findViewById(R.id.profile_pic_delete).performClick();
		waitCount(grid, 2);
		assertEquals(2, me().getAsJsonArray("pictures").size());
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		idle();
		// Makes the picture at position 1 the main one; the screen sets RESULT_OK once the service
		// has answered, which the wait below watches.
		pictures.findViewById(R.id.profile_pic_favorite).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(pictures).getResultCode() == Activity.RESULT_OK;
			}
		});
		// The new main picture moves to the front of the grid.
		assertEquals("yasmine2.png", ((SoMPicture) grid.getItemAtPosition(0)).getName());
		// Home gets RESULT_OK and loads the drawer picture again.
		shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The drawer shows the new main picture (the service draws it in #e08a5a).
				ImageView img = (ImageView) home.findViewById(R.id.menu_profile_img);
				return img.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(1, 1) == 0xffe08a5a;
			}
		});

		// Without the user_photos permission, an account with no other picture gets the dialog.
		HomeActivity karim = openHome("fb-token-karim", "100002", "public_profile", "email");
		// Karim signs in without user_photos and has no picture but the main one.
		build(clickForResult(karim, R.id.menu_photo), ProfilePictureActivity.class);
		idle();
		// The dialog shows only after idle lets the screen's check finish.
		assertEquals("L'application n'a pas l'autorisation de lire vos photos Facebook.", dialogMessage());
	}

	@Test
	public void accountShowsAndLogsOutOrUnregisters() throws Exception {
		// Each choice runs from a fresh Home, since the first one ends the session.
		for (int choice : new int[] {R.id.account_log_out, R.id.account_unregister}) {
			HomeActivity home = openHome();
			Intent request = clickForResult(home, R.id.menu_account);
			AccountActivity account = build(request, AccountActivity.class);
			// The registration time is written with hours and minutes in the device's time zone.
			assertEquals("Yasmine|yasmine@example.org|" + date(1705312800, "dd MMM yyyy HH:mm"),
					texts(account, R.id.account_user_name, R.id.account_email, R.id.account_date_register));
			account.findViewById(choice).performClick();
			confirm();
			waitFinishing(account);
			// Both choices clear the Facebook token.
			assertNull(AccessToken.getCurrentAccessToken());
			shadowOf(home).receiveResult(request, shadowOf(account).getResultCode(), null);
			// On the result, Home finishes and starts LoginActivity.
			assertTrue(home.isFinishing());
			assertEquals(LoginActivity.class.getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// After both runs the service has had a logout call and holds the account as unregistered.
		assertTrue(ws.calls().contains("/ws/logout"));
		assertTrue(me().get("unregistered").getAsBoolean());
	}

	@Test
	public void infoOpensContactWhichSendsAFilledForm() throws Exception {
		// Contact is reached through the account screen, then info.
		AccountActivity account = build(clickForResult(openHome(), R.id.menu_account), AccountActivity.class);
		InfoActivity info = open(account, R.id.home_butt_setings, InfoActivity.class);
		ContactActivity contact = open(info, R.id.info_butt_contact, ContactActivity.class);
		assertEquals("Yasmine|yasmine@example.org", texts(contact, R.id.contact_edit_name, R.id.contact_edit_mail));
		// The email is filled in from the account and cannot be edited.
		assertFalse(contact.findViewById(R.id.contact_edit_mail).isEnabled());

		contact.findViewById(R.id.contact_butt_send).performClick();
		idle();
		// An empty message is refused on the device: a dialog shows and nothing reaches the
		// service.
		assertEquals("Merci de remplir tous les champs.", dialogMessage());
		assertTrue(ws.contacts().isEmpty());
		((EditText) contact.findViewById(R.id.contact_edit_message)).setText("Bonjour");
		contact.findViewById(R.id.contact_butt_send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogMessage().equals("Votre message a bien été envoyé.");
			}
		});
		// The regex cuts from the date field to the end, closing brace included, because the date
		// is the time of sending; all fields before it are compared exactly.
		assertEquals("{\"idUser\":\"1\",\"name\":\"Yasmine\",\"email\":\"yasmine@example.org\",\"message\":\"Bonjour\"",
				ws.contacts().get(0).toString().replaceAll(",\"date\".*", ""));
		confirm();
		// Confirming the success dialog closes the contact screen.
		assertTrue(contact.isFinishing());
	}
}
