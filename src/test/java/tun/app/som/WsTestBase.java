package tun.app.som;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ws.WebServiceStandIn;
import tun.app.som.activity.HomeActivity;
import tun.app.som.activity.LoginActivity;

/**
 * Starts the web service stand-in on ws_url's port with the sample data for each test, and offers
 * sign-in on the Facebook stand-in and a wait that runs the main looper while calls come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WsTestBase {

	/** The sample account (user 1) and its Facebook token and id. */
	protected static final String TOKEN = "fb-token-yasmine";
	protected static final String FB_ID = "100001";

	protected WebServiceStandIn ws;

	@Before
	public void startService() throws Exception {
		ws = WebServiceStandIn.start(18089, sampleData().toString());
	}

	/** The sample data, for a test to change before restart(). */
	protected static JsonObject sampleData() throws IOException {
		return new JsonParser().parse(new String(Files.readAllBytes(
				Paths.get("stubs/standin/ws/sample-data.json")), "UTF-8")).getAsJsonObject();
	}

	/** Stops the service and starts a fresh one, with no sessions, on this data. */
	protected void restart(JsonObject data) throws IOException {
		ws.stop();
		ws = WebServiceStandIn.start(18089, data.toString());
	}

	@After
	public void stopService() {
		// Runs what the test left posted, such as ButterKnife's re-enabling of clicks after a
		// click: Robolectric drops it with the looper, and clicks of later tests would be ignored.
		shadowOf(Looper.getMainLooper()).idle();
		ws.stop();
		AccessToken.setCurrentAccessToken(null);
		HomeActivity.mUserInfo = null;
	}

	protected static void signIn(String token, String fbId, String... permissions) {
		AccessToken.setCurrentAccessToken(new AccessToken(token, fbId,
				Arrays.asList(permissions), new Date(System.currentTimeMillis() + 3600000)));
	}

	/** Signs the account in and lets LoginActivity connect and open Home with the intent it sends. */
	protected static ActivityController<HomeActivity> loginToHome(String token, String fbId,
			String... permissions) throws Exception {
		signIn(token, fbId, permissions);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
