package com.telrinex.mobifine;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telrinex.mobifine.activities.MainScreenActivity;
import com.telrinex.mobifine.activities.MobiFineActivity;
import com.telrinex.mobifine.common.TimeOutManager;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.map.DownloadFileCallableTask;
import com.telrinex.mobifine.rest.ws.RestClientSingleton;
import com.telrinex.mobifine.rest.ws.WebservicesProxySingleton;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import mobifine.server.MobiFineServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Runs the app under Robolectric against the server stand-in on port 80 of this machine, started
 * once for all the tests. A fresh application each test: no user, not connected, a SIM with an
 * IMSI, no position unless a test gives one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	public static final String IMSI = "604001234567890";
	/** Casablanca, where the server stand-in knows streets, POIs and a weather station. */
	public static final double LAT = 33.5731, LON = -7.5898;

	protected static MobiFineServer server;
	private static boolean serverPaid;

	/** Gated jobs' tests answer true: their server grants paid days (see PaidServer). */
	protected boolean paid() {
		return false;
	}

	@Before
	public void resetApp() throws Exception {
		if (server == null || serverPaid != paid()) {
			if (server != null) {
				server.stop();
			}
			server = paid() ? PaidServer.start(80) : MobiFineServer.start(80);
			serverPaid = paid();
		}
		server.setLineUnidentified(false);
		TimeOutManager.setConnected(false);
		MobiFineActivity.currentTask = null;
		MobiFineActivity.location = null;
		// The app's singletons hold the activity of an earlier test's application.
		clearStatic(WebservicesProxySingleton.class, "instance");
		clearStatic(RestClientSingleton.class, "instance");
		// So does ormlite's shared database helper, which the screens' getHelper() would reuse.
		OpenHelperManager.setHelper(null);
		// And the tiles an earlier test downloaded stay in the shared external storage.
		if (DownloadFileCallableTask.OSMDROID_PATH.exists()) {
			try (Stream<Path> files = Files.walk(DownloadFileCallableTask.OSMDROID_PATH.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);
		// The default SmsManager outlives the test, and with it the last SMS an earlier test sent.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	private static void clearStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The user the app keeps in its database. */
	protected static User storedUser() {
		DatabaseHelper helper = new DatabaseHelper(context());
		User user = helper.getUserDao().queryForId(0);
		helper.close();
		return user;
	}

	/** Runs the main looper until the condition holds, while the app's background tasks work. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not met in time");
	}

	/**
	 * Cancels the running task of a screen, as backing out of its progress dialog does, and waits
	 * until it has ended: its progress dialog (6) is gone and the task slot free.
	 */
	protected static void cancelTask(Activity activity) {
		AsyncTask<?, ?, ?> task = MobiFineActivity.currentTask;
		task.cancel(true);
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(shadowOf(activity).getDialogById(6));
		assertNull(MobiFineActivity.currentTask);
	}

	/** The launcher, opened as Android opens it from the manifest's launcher intent. */
	protected static MainScreenActivity startMain() {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return (MainScreenActivity) open(launch);
	}

	/** The launcher once its sign-in is done. */
	protected static MainScreenActivity signIn() {
		MainScreenActivity main = startMain();
		waitFor(() -> TimeOutManager.isConnected() && MobiFineActivity.currentTask == null);
		return main;
	}

	/** The next screen the activity starts, waiting for the tasks that start it. */
	protected static Intent nextStarted(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The screen of that class the activity starts for a result, waiting for the tasks that start
	 * it (Robolectric keeps earlier starts too, latest first).
	 */
	protected static IntentForResult nextForResult(Activity activity, Class<? extends Activity> screen) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
				&& shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(screen.getName()));
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Clicks a row of a list as the user would, with the row's view. */
	protected static void clickRow(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	/** Opens the screen of an intent, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Gives the device a GPS fix. */
	protected static void locate(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		MobiFineActivity.location = location;
	}

	/** Every text shown in a view tree, one per line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
