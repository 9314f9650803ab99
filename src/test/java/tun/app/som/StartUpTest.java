package tun.app.som;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tun.app.som.activity.HomeActivity;
import tun.app.som.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Test
	public void loginAndHomeScreensOpen() {
		assertNotNull(Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.fb_login_button));
		assertNotNull(Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.layoutview));
	}
}
