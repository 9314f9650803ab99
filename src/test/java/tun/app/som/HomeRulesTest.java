/*
 * Checks, mostly without the home screen, pieces that Home uses. These are the converters that
 * turn service JSON into a WsResponse, how UserInfo picks its main picture, the card stack's order
 * and vote threshold, and the session shared between RestClient instances. Only the last test
 * calls the ws service; it waits for each Retrofit answer through the Answer callback.
 */
package tun.app.som;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.syvazo.model.CardModel;
import com.syvazo.view.CardContainer;
import com.syvazo.view.SimpleCardStackAdapter;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.Converter;
import retrofit.mime.TypedString;
import tun.app.som.deserializer.Converters;
import tun.app.som.model.UserInfo;
import tun.app.som.network.RestClient;
import tun.app.som.network.ws.WsResponse;

public class HomeRulesTest extends WsTestBase {

	private static WsResponse parse(Converter converter, String json) throws Exception {
		// Feeds the JSON to the converter as a response body. The cast assumes every converter
		// passed here yields a WsResponse.
		return (WsResponse) converter.fromBody(new TypedString(json), WsResponse.class);
	}

	@Test
	public void deserializersReadErrorsAndEmptyAnswers() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// These two arrays are parallel: each list converter is paired with the JSON key of its
		// list.
		Converter[] lists = {Converters.getNewUserGsonConverter(c), Converters.getSoMUserGsonConverter(c),
				Converters.getSoMessagesGsonConverter(c)};
		String[] keys = {"new_users", "new_users", "messages"};
		for (int i = 0; i < lists.length; i++) {
			// An error object wins even when a non-empty list is present: the code is read and
			// data is null.
			WsResponse error = parse(lists[i], "{\"error\":{\"code\":\"REFUSED\"}," + "\"" + keys[i] + "\":[{}]}");
			assertEquals("REFUSED", error.getError().getCode());
			assertNull(error.getData());
			// An empty list and a missing key both give an empty list, not null.
			assertTrue(((List<?>) parse(lists[i], "{\"" + keys[i] + "\":[]}").getData()).isEmpty());
			assertTrue(((List<?>) parse(lists[i], "{}").getData()).isEmpty());
		}
		// A null entry of new_users is dropped.
		assertTrue(((List<?>) parse(lists[0], "{\"new_users\":[null]}").getData()).isEmpty());

		Converter user = Converters.getUserInfoGsonConverter();
		assertEquals("USER_BANNED", parse(user, "{\"error\":{\"code\":\"USER_BANNED\"}}").getError().getCode());
		// Unlike the list converters, the user converter gives null data for {}.
		WsResponse none = parse(user, "{}");
		assertNull(none.getError());
		assertNull(none.getData());
	}

	private static String mainPicture(String json) {
		// Only fields carrying Gson's @Expose annotation are read, so the keys used below must be
		// exposed in UserInfo.
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
				.fromJson(json, UserInfo.class).getMainProfilePicture();
	}

	@Test
	public void mainPictureIsTheWallOneElseTheFirstOfTheList() {
		String list = "\"picturesUrl\":[{\"url\":\"u/a.png\"},{\"url\":\"u/b.png\"}]";
		// The wall picture's url is used when non-empty. Otherwise the first entry of picturesUrl
		// is used, and otherwise an empty string, also when the list is null.
		assertEquals("u/w.png", mainPicture("{\"picturesWall\":{\"url\":\"u/w.png\"}," + list + "}"));
		assertEquals("u/a.png", mainPicture("{\"picturesWall\":{\"url\":\"\"}," + list + "}"));
		assertEquals("u/a.png", mainPicture("{" + list + "}"));
		assertEquals("", mainPicture("{}"));
		assertEquals("", mainPicture("{\"picturesUrl\":null}"));
	}

	@Test
	public void cardStackShowsTheFirstCardOnTopAndVotesPastAQuarterOfItsWidth() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final StringBuilder votes = new StringBuilder();
		SimpleCardStackAdapter adapter = new SimpleCardStackAdapter(a);
		// Six cards, each recording its vote as " +i" or " -i" and carrying an intent with action
		// "open i" for taps.
		for (int i = 0; i < 6; i++) {
			final int n = i;
			CardModel card = new CardModel();
			card.setTitle("card " + i);
			card.setSoMuslim(new Intent("open " + i));
			card.setOnCardDimissedListener(new CardModel.OnCardDimissedListener() {
				public void onLike() {
					votes.append(" +" + n);
				}

				public void onDislike() {
					votes.append(" -" + n);
				}
			});
			adapter.add(card);
		}
		CardContainer deck = new CardContainer(a);
		deck.setAdapter(adapter);
		// The deck is laid out at 400×600, so a quarter of its width is 100 px.
		deck.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		deck.layout(0, 0, 400, 600);
		// Four cards are held, the first one on top.
		assertEquals(4, deck.getChildCount());
		assertEquals("card 0", HomeJobsTest.text(deck.getChildAt(3).findViewById(com.syvazo.R.id.title)));

		// Moves of 90 px either way stay under 100 px: no vote is recorded and the top card
		// returns to translation 0.
		HomeJobsTest.touch(deck, 90);
		HomeJobsTest.touch(deck, -90);
		assertEquals("", votes.toString());
		assertEquals(0f, deck.getChildAt(3).getTranslationX(), 0f);
		// 110 px to the right likes card 0 and 110 px to the left dislikes card 1. The tap then
		// opens card 2.
		HomeJobsTest.touch(deck, 110);
		HomeJobsTest.touch(deck, -110);
		HomeJobsTest.touch(deck, 0);
		assertEquals("open 2", shadowOf(a).getNextStartedActivity().getAction());
		// removeTopCard(true) likes card 2. The next three removeTopCard(false) calls dislike
		// cards 3, 4 and 5, and the fourth finds the deck empty. That gives " +0 -1 +2 -3 -4 -5".
		deck.removeTopCard(true);
		// The fifth and sixth cards came under the stack as the others went.
		assertEquals("card 3", HomeJobsTest.text(deck.getChildAt(deck.getChildCount() - 1)
				.findViewById(com.syvazo.R.id.title)));
		for (int i = 0; i < 4; i++) {
			deck.removeTopCard(false);
		}
		assertEquals(" +0 -1 +2 -3 -4 -5", votes.toString());
		assertEquals(0, deck.getChildCount());
	}

	/** Keeps what a call answers; await() runs the main looper until it has come. */
	private static class Answer<T> implements Callback<T> {
		/**
		 * Set by either callback and read by the polling condition; volatile makes the write
		 * visible to the thread that polls. A null body would leave await waiting.
		 */
		volatile Object got;

		public void success(T body, Response response) {
			got = body;
		}

		public void failure(RetrofitError error) {
			got = error;
		}

		Object await() throws Exception {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return got != null;
				}
			});
			return got;
		}
	}

	@Test
	public void sessionCookieGoesOutWithEveryLaterClient() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Answer<JsonObject> before = new Answer<JsonObject>();
		new RestClient(c).getApiService().getAllNotif(before);
		// Before any connect, getAllNotif answers with an error object coded ERROR_CONNECTION.
		assertEquals("ERROR_CONNECTION", ((JsonObject) before.await()).getAsJsonObject("error").get("code").getAsString());

		Answer<WsResponse> connect = new Answer<WsResponse>();
		// This client uses the user info converter, so the answer is a WsResponse holding a
		// UserInfo.
		new RestClient(c, Converters.getUserInfoGsonConverter()).getApiService().connectUser(TOKEN, connect);
		assertEquals("Yasmine", ((UserInfo) ((WsResponse) connect.await()).getData()).getUsername());

		Answer<JsonObject> after = new Answer<JsonObject>();
		// A new RestClient that made no connect call of its own now gets the count: one unread
		// message.
		new RestClient(c).getApiService().getAllNotif(after);
		assertEquals(1, ((JsonObject) after.await()).get("MessagesNbr").getAsInt());
	}
}
