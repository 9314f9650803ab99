/*
 * Exercises the messages list, the chat screen and push delivery end to end against `ws`, through
 * static helpers that MessagesRulesTest also imports. Requests the test makes itself go through
 * Reply, a Retrofit callback polled with waitFor. row, text, shown and highlighted read adapter
 * views the way the screen draws them. connect opens a session without LoginActivity. The @After
 * hook clears static foreground flags, since static fields keep their values from one test to the
 * next.
 */
package tun.app.som;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import tun.app.som.activity.AllMessagesActivity;
import tun.app.som.activity.AppMain;
import tun.app.som.activity.ChatActivity;
import tun.app.som.activity.HomeActivity;
import tun.app.som.deserializer.Converters;
import tun.app.som.gcm.GcmIntentService;
import tun.app.som.network.ApiService;
import tun.app.som.network.RestClient;
import tun.app.som.network.ws.WsResponse;

public class MessagesJobsTest extends WsTestBase {

	/** A callback the test waits for. */
	static class Reply<T> implements Callback<T> {
		/**
		 * Set by success and failure alike, so await returns on any outcome. Callers then check
		 * `ws` state, not the reply.
		 */
		boolean done;

		public void success(T t, Response response) {
			done = true;
		}

		public void failure(RetrofitError error) {
			done = true;
		}

		/**
		 * Blocks until either callback has run, within whatever limit waitFor applies.
		 */
		void await() throws Exception {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return done;
				}
			});
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Calls /connect as LoginActivity does (its cookie keeps the session), then gives the app's API. */
	static ApiService connect(String token) throws Exception {
		Reply<WsResponse> reply = new Reply<WsResponse>();
		// The first client uses the user-info converter that /connect's answer needs, and its
		// result is discarded. The second client, built afterwards, is the plain one every other
		// call uses.
		new RestClient(app(), Converters.getUserInfoGsonConverter()).getApiService().connectUser(token, reply);
		reply.await();
		return new RestClient(app()).getApiService();
	}

	/** Sends a message as the signed-in account, the way the chat does. */
	static void send(ApiService api, String text, String image, String to) throws Exception {
		Reply<JsonObject> reply = new Reply<JsonObject>();
		api.sendMessage(text, image, to, reply);
		reply.await();
	}

	/**
	 * Sends the broadcast action that the chat and messages screens reload on, without going
	 * through a push.
	 */
	static void chatBroadcast() {
		app().sendBroadcast(new Intent(app().getString(R.string.gcm_receiver_action_name_chat)));
	}

	/**
	 * Waits for the adapter to hold exactly `count` rows. A list that grows past `count` before
	 * the check never satisfies it.
	 */
	static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	static View row(ListView list, int position) {
		// Asks for a fresh view with no recycled one, so the row shows the adapter's current data
		// even before the ListView lays out.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static boolean highlighted(View row) {
		// The background's current state must be a GradientDrawable, otherwise the cast throws.
		// Highlighted means its fill is som_green_light.
		int color = ((GradientDrawable) row.getBackground().getCurrent()).getColor().getDefaultColor();
		return color == app().getResources().getColor(R.color.som_green_light);
	}

	/** The intent AllMessagesActivity sends for Omar's row. */
	static Intent chatIntent() {
		// User 1 is the signed-in account and user 5 the chat partner.
		return new Intent(app(), ChatActivity.class).putExtra("ME_ID", "1")
				.putExtra("SO_MUSLIM_PROFILE", "{\"id\":\"5\",\"username\":\"Omar\"}");
	}

	static String shown(View row, int id) {
		// Sent and received bubbles share a row layout with one side hidden, so visibility is
		// asserted before the text.
		assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
		return text(row, id);
	}

	/** Dates are whole seconds, and a thread loads what is newer than its last message. */
	static void nextSecond() throws Exception {
		// Waits until the clock enters the next whole second. For example, at 1000.7 s it returns
		// at 1001.0 s, so a message sent next gets a later date than the previous one.
		final long second = System.currentTimeMillis() / 1000;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() / 1000 > second;
			}
		});
	}

	@After
	public void resetStatics() {
		// Reset after each test because these statics survive into the next test in the same JVM.
		HomeActivity.mIsInForegroundMode = false;
		ChatActivity.mChatActivityIsForeground = false;
		AppMain.IsAppLaunched = false;
	}

	@Test
	public void messagesListShowsMatchesNewestFirstAndOpensTheChat() throws Exception {
		// Signed in through LoginActivity, she opens her messages from Home.
		HomeActivity home = loginToHome(TOKEN, FB_ID, "public_profile", "user_photos", "email").get();
		// Consumes the first started intent, so the next call returns the one from the messages
		// button.
		shadowOf(home).getNextStartedActivity(); // the tutorial, shown once
		home.findViewById(R.id.home_butt_msg).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		AllMessagesActivity screen = Robolectric.buildActivity(AllMessagesActivity.class, intent).setup().get();
		ApiService api = new RestClient(app()).getApiService();
		final ListView list = (ListView) screen.findViewById(R.id.all_msg_listview);
		// The sample data starts with one conversation.
		waitForRows(list, 1);
		View row = row(list, 0);
		assertEquals("Omar", text(row, R.id.adap_all_msg_title));
		assertEquals("Wa alaykoum salam ! Tu es de Paris aussi ?", text(row, R.id.adap_all_msg_details));
		// The expected date is formatted in the JVM's default time zone, the same way the row
		// does, rather than hard-coded.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(1738618800000L)), text(row, R.id.adap_all_msg_date));
		// An unread entry is drawn highlighted.
		assertTrue(highlighted(row));

		// Karim liked her before: her like makes a match, which a refresh puts on top.
		Reply<JsonObject> reply = new Reply<JsonObject>();
		// A "Y" vote for user 2, who already voted "Y" for the account, forms a match that the
		// next load returns.
		api.sendUserLike(2, "Y", reply);
		reply.await();
		screen.onRefresh();
		waitForRows(list, 2);
		assertEquals("Karim", text(row(list, 0), R.id.adap_all_msg_title));
		assertEquals("Omar", text(row(list, 1), R.id.adap_all_msg_title));

		// Her new message to Omar (a second later): the chat broadcast brings his entry back on top, once.
		nextSecond();
		send(api, "Oui, du 15e !", "", "5");
		chatBroadcast();
		// Waits on count and order together, because the count is already 2 before the reload and
		// would pass at once on its own.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2 && text(row(list, 0), R.id.adap_all_msg_title).equals("Omar");
			}
		});
		row = row(list, 0);
		assertEquals("Oui, du 15e !", text(row, R.id.adap_all_msg_details));
		// The entry's last message is her own, so it is not highlighted.
		assertFalse(highlighted(row));
		assertEquals("Karim", text(row(list, 1), R.id.adap_all_msg_title));

		list.performItemClick(row, 0, 0);
		ShadowActivity.IntentForResult chat = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ChatActivity.class.getName(), chat.intent.getComponent().getClassName());
		// The chat is started for a result, with request code 400, so the list can act on its
		// return.
		assertEquals(400, chat.requestCode);
		assertEquals("1", chat.intent.getStringExtra("ME_ID"));
		assertTrue(chat.intent.getStringExtra("SO_MUSLIM_PROFILE").contains("\"username\":\"Omar\""));
	}

	@Test
	public void chatShowsTheThreadSendsAndReachesTheService() throws Exception {
		ApiService api = connect(TOKEN);
		final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent()).setup().get();
		final ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		// The sample thread holds one sent and one received message.
		waitForRows(list, 2);
		assertEquals("Salam Omar, enchantée !", shown(row(list, 0), R.id.adap_msg_txt_sent));
		assertEquals("Wa alaykoum salam ! Tu es de Paris aussi ?", shown(row(list, 1), R.id.adap_msg_txt_received));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.adap_msg_txt_sent).getVisibility());

		// A picture she sent from elsewhere: the chat broadcast loads it on her side.
		send(api, "", "photo1.png", "5");
		chatBroadcast();
		waitForRows(list, 3);
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.adap_msg_img_sent).getVisibility());
		// An image-only message shows the image view and hides the text view.
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.adap_msg_txt_sent).getVisibility());

		// Moves to a later second so the typed message is newer than the picture and a newer-than
		// load includes it.
		nextSecond();
		EditText edit = (EditText) chat.findViewById(R.id.chat_edit_message);
		edit.setText("On se voit demain ?");
		chat.findViewById(R.id.chat_butt_send).performClick();
		waitForRows(list, 4);
		assertEquals("On se voit demain ?", shown(row(list, 3), R.id.adap_msg_txt_sent));
		// The field is cleared once the send succeeds.
		assertEquals("", edit.getText().toString());
		// Index 3 because `ws` keeps messages in arrival order: the sample data's two, the
		// picture, then this one.
		JsonObject sent = ws.messages().get(3);
		assertEquals("On se voit demain ?", sent.get("message").getAsString());
		assertEquals("5", sent.get("touserid").getAsString());

		shadowOf(chat).clickMenuItem(R.id.chat_menu_report_abuse);
		// The item at position 1 reaches `ws` as case 2, reported against the chat partner.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ws.abuses().size() == 1;
			}
		});
		assertEquals("5", ws.abuses().get(0).get("idUser").getAsString());
		assertEquals(2, ws.abuses().get(0).get("case").getAsInt());

		shadowOf(chat).clickMenuItem(R.id.chat_menu_delete_match);
		// Confirming the deletion finishes the chat with RESULT_OK and calls /deleteMatch.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chat.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
		assertTrue(ws.calls().contains("/ws/deleteMatch"));
	}

	/** A GCM message as the push service delivers it. */
	static Intent push(String customdata, String message) {
		// customdata carries a JSON string. Either extra may be null, which MessagesRulesTest uses
		// to check that nothing is shown.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("tun.app.som")
				.putExtra("customdata", customdata).putExtra("message", message);
	}

	/** Delivers the push to the app's receiver and runs the service it starts. */
	static void deliver(Intent push) {
		app().sendOrderedBroadcast(push, null);
		// Idles so the receiver runs and starts its service before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run started services itself, so the test builds GcmIntentService
		// from that intent and runs handleIntent synchronously. The idle after it lets posted UI
		// work run.
		Robolectric.buildIntentService(GcmIntentService.class, started).handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushMessageReachesHomeInFront() throws Exception {
		connect(TOKEN);
		// Home is resumed, so it is the screen in front when the push arrives.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final TextView notif = (TextView) home.findViewById(R.id.home_notif);
		deliver(push("{\"type\":\"MESSAGE\"}", "Omar vous a écrit"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notif.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("Omar vous a écrit", notif.getText().toString());
	}

	@Test
	public void homeRegistersForPushAndSendsTheIdToTheService() throws Exception {
		connect(TOKEN);
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Same preference file name and keys the app uses for the push registration.
		final SharedPreferences prefs = app().getSharedPreferences("HomeActivity", Context.MODE_PRIVATE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the id is both stored on the device and sent to `ws` for user 1.
				return prefs.contains("registration_id") && ws.user("1").has("notif_token");
			}
		});
		assertEquals(prefs.getString("registration_id", null), ws.user("1").get("notif_token").getAsString());
		assertEquals("android", ws.user("1").get("notif_device").getAsString());
		assertEquals(1, prefs.getInt("appVersion", 0));
	}
}
