package tun.app.som;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.ws.WebServiceStandIn;

/**
 * The start command (not in the default test run; see README "Start"): starts the web service
 * stand-in with the sample data, signs in the sample account (the data's first user) on the
 * Facebook stand-in, launches the manifest's MAIN/LAUNCHER activity, follows the activities the
 * app starts until it settles, prints the screen in front and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static final String DATA = "stubs/standin/ws/sample-data.json";
	private static final long SETTLE_MS = 1500;
	private static final long MAX_MS = 60000;

	@Test
	public void start() throws Exception {
		String json = new String(Files.readAllBytes(Paths.get(DATA)), "UTF-8");
		WebServiceStandIn ws = WebServiceStandIn.start(18089, json);
		try {
			JsonObject account = new JsonParser().parse(json).getAsJsonObject()
					.getAsJsonArray("users").get(0).getAsJsonObject();
			AccessToken.setCurrentAccessToken(new AccessToken(account.get("token").getAsString(),
					account.get("id_fb").getAsString(), Arrays.asList("public_profile", "user_photos", "email"),
					new Date(System.currentTimeMillis() + 3600000)));

			Context context = RuntimeEnvironment.getApplication();
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(context.getPackageName());
			ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
			if (launcher == null) {
				throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
			}
			main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
			stack.add(launch(main));
			long end = System.currentTimeMillis() + MAX_MS;
			long lastChange = System.currentTimeMillis();
			while (System.currentTimeMillis() - lastChange < SETTLE_MS) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("the app did not settle within " + MAX_MS / 1000 + " s");
				}
				shadowOf(Looper.getMainLooper()).idle();
				if (follow(stack)) {
					lastChange = System.currentTimeMillis();
				}
				Thread.sleep(50);
			}
			shadowOf(Looper.getMainLooper()).idle();

			if (stack.isEmpty()) {
				throw new AssertionError("every activity finished");
			}
			Activity front = stack.get(stack.size() - 1).get();
			System.out.println("Screen in front: " + front.getClass().getName());
			File png = picture(front, new File("target/start-screen.png"));
			System.out.println("Picture of the screen: " + png.getPath());
		} finally {
			ws.stop();
			AccessToken.setCurrentAccessToken(null);
		}
	}

	private static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		System.out.println("Started: " + cls.getName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/**
	 * Opens the activities started since the last call (the one in front is paused and stopped) and
	 * closes the finished ones (the one revealed comes back to the front). True when the stack changed.
	 */
	private static boolean follow(List<ActivityController<? extends Activity>> stack) throws Exception {
		boolean changed = false;
		for (int i = 0; i < stack.size(); i++) {
			Intent next = shadowOf(stack.get(i).get()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				stack.get(stack.size() - 1).pause().stop();
				stack.add(launch(next));
				changed = true;
				i = -1;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				boolean wasFront = i == stack.size() - 1;
				if (wasFront) {
					c.pause().stop();
				}
				c.destroy();
				stack.remove(i);
				System.out.println("Finished: " + c.get().getClass().getName());
				if (wasFront && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
				changed = true;
			}
		}
		return changed;
	}

	/** Draws the window's decor view into a bitmap of its size and writes it as PNG. */
	private static File picture(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
