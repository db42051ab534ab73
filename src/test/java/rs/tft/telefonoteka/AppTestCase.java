package rs.tft.telefonoteka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.StubBackend;
import rs.tft.telefonoteka.model.TftModel;

/**
 * Runs each test on a new app, its model set up as the app's start does, with the stub backend up.
 * AsyncTasks run at once; their results post to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	@BeforeClass
	public static void startBackend() throws Exception {
		StubBackend.start();
	}

	@Before
	public void newApp() throws Exception {
		Field model = TftModel.class.getDeclaredField("_instance");
		model.setAccessible(true);
		model.set(null, null);
		TftModel.getInstance().initialize(RuntimeEnvironment.getApplication());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Runs the main looper until the condition holds (background threads may still be working). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	/** Starts the activity that the app asked for last, as Android would. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A location fix at the given place, as the device's GPS gives it. */
	public static void locate(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
