/*
 * Checks the start path for an account already signed in. After signIn, LoginActivity finishes by
 * itself and starts HomeActivity. The Home built from that intent shows the account's name and
 * city, and the service must have logged a /ws/connect call.
 */
package tun.app.som;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import tun.app.som.activity.HomeActivity;
import tun.app.som.activity.LoginActivity;

public class LoginActivityTest extends WsTestBase {

	@Test
	public void signedInAccountOpensHomeWithItsProfile() throws Exception {
		signIn(TOKEN, FB_ID, "public_profile", "user_photos", "email");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// The first intent LoginActivity started must be for HomeActivity.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		assertEquals("Yasmine", ((TextView) home.findViewById(R.id.menu_title_txt)).getText().toString());
		assertEquals("Paris", ((TextView) home.findViewById(R.id.home_position)).getText().toString());
		assertTrue(ws.calls().contains("/ws/connect"));
	}
}
