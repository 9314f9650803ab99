/*
 * Robolectric tests drive the home screen against the web service `ws` inherited from WsTestBase.
 * Each test opens Home through openHome, which keeps the controller in the home field so that
 * closeHome can end it after the test. Tests then act on the screen with clicks, synthetic touches
 * and pushed broadcasts. They check what the service recorded, what the views show, or which
 * activities were started. Asynchronous results are awaited with waitFor and a polling Callable.
 */
package tun.app.som;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvazo.model.CardModel;
import com.syvazo.view.CardContainer;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import tun.app.som.activity.AccountActivity;
import tun.app.som.activity.ChatActivity;
import tun.app.som.activity.DetailsActivity;
import tun.app.som.activity.HomeActivity;
import tun.app.som.activity.ImagePagerActivity;
import tun.app.som.activity.MatchActivity;
import tun.app.som.activity.PositionActivity;
import tun.app.som.activity.ProfilePictureActivity;
import tun.app.som.activity.SearchActivity;
import tun.app.som.activity.SoMuslimProfileActivity;
import tun.app.som.activity.TutoActivity;
import tun.app.som.utils.AppPrefs;

public class HomeJobsTest extends WsTestBase {

	/**
	 * Controller of the Home screen the current test opened. It is null when a test never called
	 * openHome, hence the check in closeHome. tutorialShowsOnFirstHomeOnly reassigns it, so the
	 * teardown closes the second Home, not the first.
	 */
	private ActivityController<HomeActivity> home;

	@After
	public void closeHome() {
		if (home != null) {
			// Ends the activity in the order pause, stop, destroy. Every test that pauses or stops
			// Home resumes it again before it finishes.
			home.pause().stop().destroy();
		}
	}

	/** Signs an account in through LoginActivity and opens Home with the intent it sends. */
	private HomeActivity openHome(String token, String fbId) throws Exception {
		// The three permission strings go to loginToHome unchanged, alongside the token and
		// account id.
		home = loginToHome(token, fbId, "public_profile", "user_photos", "email");
		return home.get();
	}

	/** The next activity the given one started whose class is cls, or null. */
	private static Intent started(Activity activity, Class<?> cls) {
		Intent intent;
		// Each getNextStartedActivity call removes that intent from the shadow's queue. Intents of
		// other classes read before a match are dropped, and a second call never sees the same
		// intent. The drawer test therefore checks each click's intent right after that click.
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		return null;
	}

	/**
	 * The cast is unchecked, so a view that is not a TextView throws ClassCastException. It is
	 * package-private so HomeRulesTest can reuse it.
	 */
	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void tutorialShowsOnFirstHomeOnly() throws Exception {
		HomeActivity first = openHome(TOKEN, FB_ID);
		Intent tuto = started(first, TutoActivity.class);
		assertNotNull(tuto);
		// A rotation recreates the pages from their saved state.
		TutoActivity t = Robolectric.buildActivity(TutoActivity.class, tuto).setup().recreate().get();
		View button = t.findViewById(R.id.butt_start);
		// Each click on the start button moves the pager one page: after clicks 1, 2 and 3 the
		// current item is 1, 2 and 3. The fourth page carries intro_title_4, and a fourth click
		// finishes the tutorial.
		for (int page = 1; page <= 3; page++) {
			button.performClick();
			assertEquals(page, ((ViewPager) t.findViewById(R.id.view_pager)).getCurrentItem());
		}
		assertEquals(t.getString(R.string.intro_title_4), text(t.findViewById(R.id.txtTitle)));
		button.performClick();
		assertTrue(t.isFinishing());

		// A second Home built from the same login intent must not start the tutorial again. The
		// field is reassigned so closeHome ends this new controller.
		home.pause().stop().destroy();
		home = Robolectric.buildActivity(HomeActivity.class, first.getIntent()).setup();
		assertNull(started(home.get(), TutoActivity.class));
	}

	/** Waits for the first batch of cards and returns the card stack. */
	private static CardContainer deck(HomeActivity h) throws Exception {
		// Both a child and a nonzero width are required. touch takes its coordinates from the
		// deck's size, so on a deck not yet laid out it would press at (0, 0).
		final CardContainer deck = (CardContainer) h.findViewById(R.id.layoutview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return deck.getChildCount() > 0 && deck.getWidth() > 0;
			}
		});
		return deck;
	}

	/** A touch on the top card from its centre, moved dx pixels along x (0: a tap). */
	static void touch(CardContainer deck, float dx) {
		// Gestures start at the deck's centre. On a 400×600 deck the centre is (200, 300), and dx
		// = 200 ends the move at x = 400.
		float x = deck.getWidth() / 2f;
		float y = deck.getHeight() / 2f;
		// All three events share the down time t. The offsets of 10 and 20 ms only order the
		// events; no real time passes.
		long t = SystemClock.uptimeMillis();
		deck.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// With dx = 0 no move event is sent, so the down/up pair reads as a tap.
		if (dx != 0) {
			deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		}
		deck.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	private void waitVote(final String from, final String to, final String state) throws Exception {
		// Polls the service's recorded vote from user `from` on user `to` until it equals state.
		// The tests pass "Y" after a like and "N" after a dislike.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return state.equals(ws.vote(from, to));
			}
		});
	}

	@Test
	public void deckVotesByButtonsAndSwipesThenAsksForANewBatch() throws Exception {
		// Samir (3) has no search preferences and no votes: the four others come as cards.
		final HomeActivity h = openHome("fb-token-samir", "100003");
		CardContainer deck = deck(h);
		// The order matches the vote targets below (ids 1, 2, 4 and 5). Each vote goes to the card
		// on top, which is the next name in this list.
		String[] names = {"Yasmine", "Karim", "Youssef", "Omar"};
		assertEquals(4, deck.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((CardModel) deck.getAdapter().getItem(i)).getTitle());
		}
		// The last child of the container is the card drawn on top.
		View top = deck.getChildAt(deck.getChildCount() - 1);
		assertEquals("Yasmine", text(top.findViewById(com.syvazo.R.id.title)));
		// The description is the name, a comma, then a two-digit number from 10 to 99, with no
		// space.
		assertTrue(text(top.findViewById(com.syvazo.R.id.description)).matches("Yasmine,[1-9][0-9]"));
		assertNotNull(((ImageView) top.findViewById(com.syvazo.R.id.image)).getDrawable());

		h.findViewById(R.id.home_butt_like).performClick();
		waitVote("3", "1", "Y");
		h.findViewById(R.id.home_butt_unlike).performClick();
		waitVote("3", "2", "N");
		// Swipes of half the deck's width, well past a quarter of the width. A move to the right
		// counts as a like (vote "Y") and a move to the left as a dislike (vote "N").
		touch(deck, deck.getWidth() / 2f);
		waitVote("3", "4", "Y");
		touch(deck, -deck.getWidth() / 2f);
		waitVote("3", "5", "N");

		// Once the fourth vote empties the deck, a second getUsers call must follow the last
		// sendLike. Home then shows the search layout instead of the cards.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Collections.frequency(ws.calls(), "/ws/getUsers") == 2;
			}
		});
		assertTrue(ws.calls().lastIndexOf("/ws/getUsers") > ws.calls().lastIndexOf("/ws/sendLike"));
		assertEquals(View.VISIBLE, h.findViewById(R.id.home_layout_search).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.home_layout_cards).getVisibility());

		// The empty batch is asked again 5 s later while the screen is in front; in the background
		// the retry waits for the screen to come back. A fresh service knows no session, so that
		// retry gets an error and the retries end within this test.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Collections.frequency(ws.calls(), "/ws/getUsers") == 3;
			}
		});
		// While paused, the main looper is idled for 6 s of wall time, longer than the 5 s delay.
		// The count must stay at 3, showing that no retry ran in the background.
		home.pause();
		for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, Collections.frequency(ws.calls(), "/ws/getUsers"));
		// Home is resumed only after the service has been restarted with sample data. The retry
		// that was held back must reach the service and leave a dialog on screen.
		restart(sampleData());
		home.resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ws.calls().contains("/ws/getUsers") && ShadowDialog.getLatestDialog() != null;
			}
		});
	}

	@Test
	public void votesThatFailOnTheNetworkStillCountAndTheLastAsksForANewBatch() throws Exception {
		final HomeActivity h = openHome("fb-token-samir", "100003");
		CardContainer deck = deck(h);
		// The service stops after the first batch is on screen, so all four likes fail on the
		// network.
		ws.stop();
		for (int i = 0; i < 4; i++) {
			h.findViewById(R.id.home_butt_like).performClick();
			// Idling after each click runs the work that vote posted before the next click.
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return h.findViewById(R.id.home_layout_search).getVisibility() == View.VISIBLE;
			}
		});
		// The deck must be empty, showing that failed votes removed their cards as well.
		assertEquals(0, deck.getChildCount());
	}

	/** Waits until the activity has started one of class cls, and returns its intent. */
	private static Intent waitStarted(final Activity activity, final Class<?> cls) throws Exception {
		// The one-element array lets the anonymous Callable hand its intent out, since a captured
		// local must be final.
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = started(activity, cls);
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void mutualLikeOpensMatchThatLeadsToTheChat() throws Exception {
		// Karim (2), the top card, already liked the sample account.
		HomeActivity h = openHome(TOKEN, FB_ID);
		deck(h);
		h.findViewById(R.id.home_butt_like).performClick();
		// A MatchActivity built without the match intent finishes at once.
		Intent match = waitStarted(h, MatchActivity.class);
		assertTrue(Robolectric.buildActivity(MatchActivity.class).setup().get().isFinishing());

		MatchActivity m = Robolectric.buildActivity(MatchActivity.class, match).setup().get();
		assertEquals("Karim", text(m.findViewById(R.id.match_user_name)));
		// The popup shows the matched card's name on one side and the signed-in account's name on
		// the other.
		assertEquals("Yasmine", text(m.findViewById(R.id.match_self_name)));
		m.findViewById(R.id.match_butt_send_msg).performClick();
		assertTrue(m.isFinishing());
		Intent chat = started(m, ChatActivity.class);
		// ME_ID carries the signed-in account's id, "1" for the sample account, as in the badge
		// test.
		assertEquals("1", chat.getStringExtra("ME_ID"));
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, chat).setup();
		assertEquals("Karim", c.get().getTitle().toString());
		c.pause().stop().destroy();

		// Lets the click debouncer of the first popup take clicks again.
		shadowOf(Looper.getMainLooper()).idle();
		// A second popup from the same intent checks the close button: the popup finishes and
		// starts no chat.
		m = Robolectric.buildActivity(MatchActivity.class, match).setup().get();
		m.findViewById(R.id.match_butt_close).performClick();
		assertTrue(m.isFinishing());
		assertNull(started(m, ChatActivity.class));
	}

	private static void notify(HomeActivity h, String json) {
		// The push is built with the action from gcm_receiver_action_name_home and its JSON under
		// SO_MUSLIM_NOTIF. Idling delivers it before the caller's assertions run.
		Intent push = new Intent(h.getString(R.string.gcm_receiver_action_name_home));
		push.putExtra("SO_MUSLIM_NOTIF", json);
		h.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void badgeShowsTheServiceTotalAndBannerThePush() throws Exception {
		final HomeActivity h = openHome(TOKEN, FB_ID);
		final TextView badge = (TextView) h.findViewById(R.id.home_badge);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE;
			}
		});
		// One unread message from Omar (5).
		assertEquals("1", text(badge));

		TextView banner = (TextView) h.findViewById(R.id.home_notif);
		notify(h, "{\"message\":\"Nouveau match avec Karim\",\"type\":\"MATCH\"}");
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("Nouveau match avec Karim", text(banner));
		// Index 0 of getCompoundDrawables is the left drawable. For a MATCH push it must come from
		// icon_new_match.
		assertEquals(R.drawable.icon_new_match, shadowOf(banner.getCompoundDrawables()[0]).getCreatedFromResId());

		// Reading Omar's thread leaves nothing unread: the next push hides the badge.
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class,
				new Intent(h, ChatActivity.class).putExtra("SO_MUSLIM_PROFILE", "{\"id\":\"5\",\"username\":\"Omar\"}")
						.putExtra("ME_ID", "1")).setup();
		// Opening Omar's thread must mark the message at index 1 of the service's list as seen
		// ("1").
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ws.messages().get(1).get("isseen").getAsString().equals("1");
			}
		});
		c.pause().stop().destroy();
		notify(h, "{\"message\":\"Salam\",\"type\":\"MESSAGE\"}");
		// The banner text changes as soon as the push arrives, while the badge changes
		// asynchronously; hence a plain assert, then a waitFor.
		assertEquals("Salam", text(banner));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void tapOnTopCardOpensItsProfileAndPictures() throws Exception {
		HomeActivity h = openHome(TOKEN, FB_ID);
		// A tap (dx 0) on the deck opens the top card's profile, which is Karim for the sample
		// account.
		touch(deck(h), 0);
		Intent profile = started(h, SoMuslimProfileActivity.class);
		// The profile screen finishes at once when built without an intent.
		assertTrue(Robolectric.buildActivity(SoMuslimProfileActivity.class).setup().get().isFinishing());

		SoMuslimProfileActivity p = Robolectric.buildActivity(SoMuslimProfileActivity.class, profile).setup().get();
		// The format is name, comma, a two-digit age from 10 to 99, then "ans".
		assertTrue(text(p.findViewById(R.id.profile_name)).matches("Karim, [1-9][0-9] ans"));
		assertEquals("Lyon 391 Km", text(p.findViewById(R.id.profile_address)));
		// Each label text has two spaces after its colon.
		assertEquals("Taille :  180 cm", text(p.findViewById(R.id.profile_size)));
		assertEquals("Silhouette :  Mince", text(p.findViewById(R.id.profile_shape)));
		assertEquals("Origine :  Algérie", text(p.findViewById(R.id.profile_origine)));
		assertEquals("Présentation validée", text(p.findViewById(R.id.profile_description)));

		ViewPager pager = (ViewPager) p.findViewById(R.id.pager);
		// Clicking the first pager page's picture starts ImagePagerActivity with that profile's
		// pictures.
		pager.getChildAt(0).findViewById(R.id.adapter_pager_img).performClick();
		Intent pictures = started(p, ImagePagerActivity.class);
		ImagePagerActivity i = Robolectric.buildActivity(ImagePagerActivity.class, pictures).setup().get();
		ViewPager pages = (ViewPager) i.findViewById(R.id.pager);
		assertEquals(1, pages.getAdapter().getCount());
		// Karim's only picture is all #3a6ea5.
		waitShows(pages.getChildAt(0).findViewById(R.id.adapter_pager_img), 0xff3a6ea5);
	}

	/** Waits until the image view shows a picture (loaded by Picasso) of the given colour. */
	private static void waitShows(final View image, final int color) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = ((ImageView) image).getDrawable();
				// Only the pixel at (1, 1) is compared, so any bitmap of at least 2×2 passes if
				// that pixel matches. The colour includes alpha 0xff.
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(1, 1) == color;
			}
		});
	}

	@Test
	public void drawerShowsTheUserAndOpensEachScreen() throws Exception {
		final HomeActivity h = openHome(TOKEN, FB_ID);
		// The drawer header shows the signed-in account's username.
		assertEquals("Yasmine", text(h.findViewById(R.id.menu_title_txt)));
		// Yasmine's main picture is all #c0507a.
		waitShows(h.findViewById(R.id.menu_profile_img), 0xffc0507a);
		// The header shows a blurred copy of itself, 0.4 times its size.
		View header = h.findViewById(R.id.menu_header_img);
		Bitmap blurred = ((BitmapDrawable) ((ImageView) header).getDrawable()).getBitmap();
		// The blurred bitmap's width must equal round(header width × 0.4). For example, a 300 px
		// header needs a 120 px bitmap.
		assertEquals(Math.round(header.getWidth() * 0.4f), blurred.getWidth());

		// These two arrays are parallel: the i-th menu item must start the i-th screen. The
		// screen's simple name serves as the failure message.
		int[] items = {R.id.menu_details, R.id.menu_position, R.id.menu_search, R.id.menu_photo, R.id.menu_account};
		Class<?>[] screens = {DetailsActivity.class, PositionActivity.class, SearchActivity.class,
				ProfilePictureActivity.class, AccountActivity.class};
		for (int i = 0; i < items.length; i++) {
			h.findViewById(items[i]).performClick();
			assertNotNull(screens[i].getSimpleName(), started(h, screens[i]));
		}
		h.findViewById(R.id.menu_invit).performClick();
		AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
		// The invite item shows an alert whose message equals the fb_invite_appLinkUrl string.
		assertEquals(h.getString(R.string.fb_invite_appLinkUrl), shadowOf(invite).getMessage().toString());
	}

	/** The device's geocoder: every place is in Lyon (Robolectric's answers per instance only). */
	@Implements(Geocoder.class)
	public static class LyonGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.FRANCE);
			address.setLocality("Lyon");
			return Collections.singletonList(address);
		}
	}

	@Test
	@Config(shadows = LyonGeocoder.class)
	public void deviceLocationGoesToTheServiceWithItsCity() throws Exception {
		// A GPS fix at 45.76, 4.84 stamped with the current time becomes the last known location
		// that Home can read.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.76);
		here.setLongitude(4.84);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		final HomeActivity h = openHome(TOKEN, FB_ID);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Lyon".equals(text(h.findViewById(R.id.home_position)));
			}
		});
		// The service stores the city and the coordinates as strings equal to the values given
		// above.
		JsonObject me = ws.user("1");
		assertEquals("Lyon", me.get("city").getAsString());
		assertEquals("45.76", me.get("lat").getAsString());
		assertEquals("4.84", me.get("lng").getAsString());

		// Back on Home from another screen, the device's location is sent again.
		home.pause().stop();
		// Only the latitude changes, so the new lat value on the service proves a second send.
		here.setLatitude(45.75);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		home.restart().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "45.75".equals(ws.user("1").get("lat").getAsString());
			}
		});
	}

	private static int adsShown() {
		// Counts every shown AlertDialog whose message begins with "Ad placeholder", over all
		// dialogs shown during the test so far.
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage().toString().startsWith("Ad placeholder")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void adsOpenOnTheEleventhVoteAndTheSixthProfile() throws Exception {
		// As if ten votes and five profile views were counted since the last ads.
		final AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
		prefs.setNbrAdshomeIncrement(9);
		prefs.setNbrAdsProfileIncrement(4);
		HomeActivity h = openHome(TOKEN, FB_ID);
		CardContainer deck = deck(h);

		// The tap only records the profile intent. The profile screen is built later, so its ads
		// can be counted apart from the vote ads.
		touch(deck, 0);
		Intent profile = started(h, SoMuslimProfileActivity.class);
		h.findViewById(R.id.home_butt_unlike).performClick();
		// The first dislike brings the home counter to 10 and shows no ad. The second dislike
		// shows one ad and resets the counter to 0.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.getNbrAdsHome() == 10;
			}
		});
		assertEquals(0, adsShown());
		h.findViewById(R.id.home_butt_unlike).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adsShown() == 1;
			}
		});
		assertEquals(0, prefs.getNbrAdsHome());

		// The first profile opening shows no ad. The second shows one and leaves the profile
		// counter at 0.
		Robolectric.buildActivity(SoMuslimProfileActivity.class, profile).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, adsShown());
		Robolectric.buildActivity(SoMuslimProfileActivity.class, profile).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, adsShown());
		assertEquals(0, prefs.getNbrAdsProfile());
	}
}
