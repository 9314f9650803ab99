/*
 * Drives LoginActivity under Robolectric against the service `ws` from WsTestBase and checks that
 * failed sign-ins keep the login screen. loginUntilDialog builds the activity and waits for an
 * alert to show. assertStays then checks that the activity is not finishing, started no other
 * activity and left its progress hidden. The first test swaps `ws` for a raw HttpServer so it can
 * return answers `ws` does not give. Order matters there: `ws` is stopped before the server binds,
 * and the server is stopped before the offline case so that nothing answers.
 */
package tun.app.som;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tun.app.som.activity.LoginActivity;

public class LoginErrorsTest extends WsTestBase {

	/**
	 * An error from /connect shows the error dialog (with the connection text only for
	 * ERROR_CONNECTION), skips the version check and stays on the login screen; an unreachable
	 * service hides the progress and stays too.
	 */
	@Test
	public void connectErrorsKeepTheLoginScreen() throws Exception {
		// A token `ws` does not know makes /connect answer with an error other than
		// ERROR_CONNECTION, so the dialog message below is empty.
		signIn("fb-token-unknown", "999999", "public_profile");
		LoginActivity login = loginUntilDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertStays(login);
		// Only /connect appears in the call log, which shows the version check never ran after the
		// error.
		assertEquals(Arrays.asList("/ws/connect"), ws.calls());

		// The stand-in's /connect never answers ERROR_CONNECTION, nor an empty answer; a bare server
		// on the port does.
		ws.stop();
		// A one-element array lets the anonymous handler read whichever answer the test sets
		// later. The handler gives that same body for every path.
		final String[] answer = {"{\"error\":{\"code\":\"ERROR_CONNECTION\"}}"};
		// Binds the loopback port only after `ws.stop()`, so the app's requests now reach this
		// handler.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18089), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] body = answer[0].getBytes("UTF-8");
				ex.getResponseHeaders().add("Content-Type", "application/json");
				// The declared length is the UTF-8 byte count, so the fixed-length response
				// matches the body exactly.
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		try {
			// Clears the first dialog so that loginUntilDialog waits for a new one instead of
			// matching the old one.
			ShadowAlertDialog.reset();
			login = loginUntilDialog();
			assertEquals(login.getString(R.string.error_connection),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertStays(login);

			// Neither a profile nor an error: a toast, and the account is signed out.
			answer[0] = "{}";
			// No dialog is expected here, so the wait is on the progress view turning GONE rather
			// than on loginUntilDialog.
			final LoginActivity empty = Robolectric.buildActivity(LoginActivity.class).setup().get();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return empty.findViewById(R.id.login_progress).getVisibility() == View.GONE;
				}
			});
			assertEquals(login.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
			assertNull(AccessToken.getCurrentAccessToken());
			assertStays(empty);
			// Signs in again because the empty answer cleared the current token, as asserted
			// above.
			signIn("fb-token-unknown", "999999", "public_profile");
		} finally {
			// Stops with no delay, leaving nothing listening for the offline case.
			server.stop(0);
		}

		ShadowAlertDialog.reset();
		// The request now fails with no answer at all. The screen must hide its progress and show
		// no dialog.
		final LoginActivity offline = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offline.findViewById(R.id.login_progress).getVisibility() == View.GONE;
			}
		});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertStays(offline);
	}

	/** needUpdate from /getAppVersion shows the update dialog; its button opens the store page and closes login. */
	@Test
	public void needUpdateShowsTheUpdateDialog() throws Exception {
		// A minAppVersion above the app's version makes /getAppVersion report needUpdate; restart
		// reloads `ws` with this data.
		JsonObject data = sampleData();
		data.addProperty("minAppVersion", "2.0");
		restart(data);
		signIn(TOKEN, FB_ID, "public_profile", "user_photos", "email");

		LoginActivity login = loginUntilDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.msg_info_new_version), shadowOf(dialog).getMessage().toString());
		assertStays(login);
		assertTrue(ws.calls().contains("/ws/getAppVersion"));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work posted by the button's handler run before the started
		// intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent store = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=tun.app.som", store.getDataString());
		assertTrue(login.isFinishing());
	}

	/**
	 * Builds and sets up a new LoginActivity, whose sign-in starts by itself, and blocks until the
	 * latest alert dialog is showing. Callers reset ShadowAlertDialog first when an earlier dialog
	 * would satisfy the wait at once.
	 */
	private static LoginActivity loginUntilDialog() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing();
			}
		});
		return login;
	}

	/**
	 * getNextStartedActivity consumes the intent it returns, so this check passes only if no start
	 * is still pending for this activity.
	 */
	private static void assertStays(LoginActivity login) {
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
	}
}
