/*
 * Checks edge rules of the messages list, the chat screen and push routing, reusing
 * MessagesJobsTest's helpers and its @After reset. withThirteenMoreMatches and addMatch extend the
 * sample data so that the list needs a second page. count reads how often `ws` saw a path, which
 * lets a test assert a request was made exactly once or not at all. Each test connects first where
 * a session is needed, builds its activities directly, then drives them by clicks, broadcasts,
 * lifecycle calls and pushes sent through deliver.
 */
package tun.app.som;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tun.app.som.MessagesJobsTest.*;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tun.app.som.activity.AllMessagesActivity;
import tun.app.som.activity.AppMain;
import tun.app.som.activity.ChatActivity;
import tun.app.som.activity.HomeActivity;
import tun.app.som.activity.LoginActivity;
import tun.app.som.network.ApiService;

public class MessagesRulesTest extends WsTestBase {

	@After
	public void resetStatics() {
		HomeActivity.mIsInForegroundMode = false;
		ChatActivity.mChatActivityIsForeground = false;
		AppMain.IsAppLaunched = false;
	}

	private int count(String path) {
		// Counts exact path matches in `ws`'s call log. Tests record a starting value, since setup
		// calls the same paths.
		return Collections.frequency(ws.calls(), path);
	}

	/** The sample data and 13 more matches of user 1, a day apart, older than Omar's. */
	private static JsonObject withThirteenMoreMatches() throws Exception {
		JsonObject data = sampleData();
		for (int i = 0; i < 13; i++) {
			// Each match is one day (86400 s) older than the one before. Ids 100 to 112 get dates
			// 1700000000, 1699913600, and so on down to 1698963200.
			addMatch(data, String.valueOf(100 + i), 1700000000 - i * 86400);
		}
		return data;
	}

	/** Adds user id, "U" + id, who matched user 1 at the date. */
	private static void addMatch(JsonObject data, String id, long date) {
		// JSON is built by concatenation, so ids must contain no quote characters.
		data.getAsJsonArray("users").add(new JsonParser().parse("{\"id\":\"" + id + "\",\"username\":\"U" + id + "\"}"));
		// Two "Y" votes, one in each direction, make a match at the same date.
		for (String[] vote : new String[][]{{"1", id}, {id, "1"}}) {
			data.getAsJsonArray("votes").add(new JsonParser().parse("{\"from\":\"" + vote[0] + "\",\"to\":\""
					+ vote[1] + "\",\"state\":\"Y\",\"date\":\"" + date + "\"}"));
		}
	}

	@Test
	public void listRefreshesOnReturnFromChatAndPagesOlderOnFling() throws Exception {
		restart(withThirteenMoreMatches());
		connect(TOKEN);
		Intent intent = new Intent(app(), AllMessagesActivity.class).putExtra("ME_ID", "1");
		ActivityController<AllMessagesActivity> controller = Robolectric.buildActivity(AllMessagesActivity.class, intent).setup();
		final AllMessagesActivity screen = controller.get();
		final ListView list = (ListView) screen.findViewById(R.id.all_msg_listview);
		// The first page shows 10 of the 14 matches.
		waitForRows(list, 10);
		assertTrue(highlighted(row(list, 0)));

		// The chat she opens reads Omar's message; whatever it returns, the entry comes back seen.
		list.performItemClick(row(list, 0), 0, 0);
		Intent chat = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The chat is built from the started intent, so it loads the thread and marks its messages
		// read.
		final ChatActivity thread = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		waitForRows((ListView) thread.findViewById(R.id.chat_listview), 2);
		// RESULT_CANCELED still makes the list reload, showing that the entry comes back seen
		// whatever the result.
		shadowOf(screen).receiveResult(chat, Activity.RESULT_CANCELED, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !highlighted(row(list, 0));
			}
		});
		assertEquals(10, list.getAdapter().getCount());

		// A fling to the end asks once for the older page and appends it; nothing is listed twice.
		int asked = count("/ws/getMatch");
		// The scroll listener is held in AbsListView's private field, so it is read by reflection
		// and fed fling and scroll events directly.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		// First visible 5 plus 5 visible reaches the total of 10, the end of the list. The
		// repeated call while the page loads must not ask again.
		scroll.onScroll(list, 5, 5, 10);
		scroll.onScroll(list, 5, 5, 10);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.all_msg_progress).getVisibility() != View.VISIBLE;
			}
		});
		// Exactly one more /getMatch than before the fling.
		assertEquals(asked + 1, count("/ws/getMatch"));
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(row(list, i), R.id.adap_all_msg_title));
		}
		assertEquals(14, list.getAdapter().getCount());
		// 14 rows with 14 distinct titles prove nothing is listed twice. U112, the oldest added
		// match, comes last.
		assertEquals(14, names.size());
		assertEquals("U112", text(row(list, 13), R.id.adap_all_msg_title));

		// With the service down, a pull to refresh stops its spinner, and an older page fails.
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_container);
		ws.stop();
		// The spinner is set by hand so the wait can see onRefresh clear it after the failed
		// request.
		swipe.setRefreshing(true);
		screen.onRefresh();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !swipe.isRefreshing();
			}
		});
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		// 9 + 5 reaches the total of 14, so this is again the end of the list, now with the
		// service down.
		scroll.onScroll(list, 9, 5, 14);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.all_msg_progress).getVisibility() != View.VISIBLE;
			}
		});
		// The next poll puts a new match on top.
		JsonObject data = withThirteenMoreMatches();
		// The date 2000000000 is later than every other match, so this one sorts first.
		addMatch(data, "200", 2000000000);
		restart(data);
		connect(TOKEN);
		// Bringing the screen back through stop, restart and resume triggers the reload against
		// the restarted service.
		controller.pause().stop().restart().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 14 earlier matches plus the new one.
				return list.getAdapter().getCount() == 15;
			}
		});
		assertEquals("U200", text(row(list, 0), R.id.adap_all_msg_title));
	}

	/**
	 * Waits for any alert dialog and returns its message. Callers reset ShadowAlertDialog when an
	 * older dialog would match.
	 */
	private static String latestAlert() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void listWithoutSessionShowsTheConnectionErrorAndAPushFetchesNothing() throws Exception {
		Intent intent = new Intent(app(), AllMessagesActivity.class).putExtra("ME_ID", "1");
		// No connect call precedes this, so the screen has no session and reports the connection
		// error.
		AllMessagesActivity screen = Robolectric.buildActivity(AllMessagesActivity.class, intent).setup().get();
		assertEquals(app().getString(R.string.error_connection), latestAlert());
		// A pull to refresh of the empty list asks nothing and stops its spinner.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_container);
		swipe.setRefreshing(true);
		screen.onRefresh();
		// Checked without waiting: with an empty list, onRefresh clears the spinner before it
		// returns.
		assertFalse(swipe.isRefreshing());
		int asked = count("/ws/getMatch");
		chatBroadcast();
		shadowOf(Looper.getMainLooper()).idle();
		// With no session, the chat broadcast requests nothing.
		assertEquals(asked, count("/ws/getMatch"));
	}

	@Test
	public void chatShowsAReceivedPictureFullSizeAndLoadsPushesOnceEach() throws Exception {
		// The partner signs in and sends a picture to user 1, then the account signs back in, so
		// the thread gains a third, received message.
		ApiService api = connect("fb-token-omar");
		send(api, "", "omar.png", "1");
		api = connect(TOKEN);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent()).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		waitForRows(list, 3);
		View picture = row(list, 2).findViewById(R.id.adap_msg_img_received);
		assertEquals(View.VISIBLE, picture.getVisibility());
		picture.performClick();
		// Tapping a received picture opens it in a dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Two pushes while the first load runs: one more load follows, and each message is listed once.
		nextSecond();
		send(api, "Tu as vu ?", "", "5");
		int loads = count("/ws/getMessages");
		chatBroadcast();
		chatBroadcast();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Requires exactly two more /getMessages and a hidden progress. The count of 4
				// rows then proves the new message was listed once.
				return count("/ws/getMessages") == loads + 2 && chat.findViewById(R.id.chat_progress).getVisibility() != View.VISIBLE;
			}
		});
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void chatSendsNoEmptyTextAndKeepsARefusedOne() throws Exception {
		ApiService api = connect(TOKEN);
		// Without the intent's extras, ChatActivity finishes at once.
		assertTrue(Robolectric.buildActivity(ChatActivity.class).setup().get().isFinishing());
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent()).setup().get();
		waitForRows((ListView) chat.findViewById(R.id.chat_listview), 2);
		TextView edit = (TextView) chat.findViewById(R.id.chat_edit_message);
		// Whitespace-only text counts as empty and shows the Message_empty alert.
		edit.setText("   ");
		chat.findViewById(R.id.chat_butt_send).performClick();
		assertEquals(app().getString(R.string.Message_empty), latestAlert());

		// Once the match is gone the service refuses the message: the error shows, the text stays.
		Reply<JsonObject> reply = new Reply<JsonObject>();
		// With the match deleted through the API, `ws` refuses the next sendMessage.
		api.deleteMatch("5", reply);
		reply.await();
		ShadowAlertDialog.reset();
		edit.setText("Allô ?");
		chat.findViewById(R.id.chat_butt_send).performClick();
		assertEquals(app().getString(R.string.error_connection), latestAlert());
		assertEquals("Allô ?", edit.getText().toString());
		// Only the two sample messages exist and sendMessage was called once, so the blank text
		// never reached the service.
		assertEquals(2, ws.messages().size());
		assertEquals(1, count("/ws/sendMessage"));
	}

	@Test
	public void pushGoesToTheScreenInFrontElseAToastElseANotification() throws Exception {
		connect(TOKEN);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.pause();
		// Home is paused behind a chat that stays resumed, so the chat is in front.
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatIntent()).setup();
		String action = app().getString(R.string.gcm_receiver_action_name_chat);

		deliver(push("{\"type\":\"MESSAGE\",\"message\":\"old\"}", "Omar vous a écrit"));
		// The last broadcast is the one forwarded to the chat. Its message field carries the
		// push's message extra, not the "old" value inside customdata.
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(action, last.getAction());
		assertTrue(last.getStringExtra("SO_MUSLIM_NOTIF").contains("\"message\":\"Omar vous a écrit\""));
		assertNull(ShadowToast.getLatestToast());

		// Chat left, Home still alive behind another screen: a toast, the new-match icon for a match.
		chat.pause();
		deliver(push("{\"type\":\"MATCH\",\"message\":\"Nouveau match !\"}", null));
		// The toast uses a custom view, and a match push sets its left compound drawable.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.notif);
		assertEquals("Nouveau match !", toast.getText().toString());
		assertNotNull(toast.getCompoundDrawables()[0]);

		// App closed: a system notification that opens the login screen.
		home.stop().destroy();
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		deliver(push("{\"type\":\"MESSAGE\"}", "Omar vous a écrit"));
		assertEquals(1, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Omar vous a écrit", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), opens.getComponent().getClassName());

		// Without customdata, or without any text for a notification, nothing is shown.
		manager.cancelAll();
		deliver(push(null, "Omar vous a écrit"));
		deliver(push("{\"type\":\"MESSAGE\"}", null));
		assertEquals(0, shadowOf(manager).size());
		sent = shadowOf(app()).getBroadcastIntents();
		// The last broadcast is still the incoming c2dm one, so neither push was forwarded to a
		// screen.
		assertEquals("com.google.android.c2dm.intent.RECEIVE", sent.get(sent.size() - 1).getAction());
	}
}
