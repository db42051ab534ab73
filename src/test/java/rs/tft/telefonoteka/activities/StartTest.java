/*
 * Robolectric tests of the splash screen's start-up. With a network, it opens MapActivity after a
 * delay; without one, it shows a "Problem" dialog whose negative button retries and whose positive
 * button quits. The helpers fake connectivity through the ConnectivityManager shadow, peek at the
 * application's queue of started activities without taking from it, and run the main looper after
 * each button press.
 */
package rs.tft.telefonoteka.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import rs.tft.telefonoteka.AppTestCase;

public class StartTest extends AppTestCase {
	private static void online(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi NetworkInfo means online; a null active network means offline.
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static boolean mapAsked() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectedStartOpensTheMapAfterTheDelay() throws Exception {
		online(true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Right after setup nothing has started yet, because the map opens only after the delay.
		assertFalse(mapAsked());
		waitFor(StartTest::mapAsked);
		next(MapActivity.class);
		assertTrue(splash.isFinishing());

		// Left before the delay ends: the map must not open after all.
		Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
		// Real time passes here, so the check only means something if 2.5 s outlasts the splash
		// delay.
		Thread.sleep(2500);
		assertFalse(mapAsked());
	}

	@Test
	public void offlineStartOffersRetryAndQuit() throws Exception {
		online(false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog problem = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Problem", shadowOf(problem).getTitle());
		assertEquals("Pokušaj ponovo", problem.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		press(problem, DialogInterface.BUTTON_NEGATIVE);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Retrying while still offline shows a new dialog instead of the old one.
		assertNotSame(problem, again);
		online(true);
		press(again, DialogInterface.BUTTON_NEGATIVE);
		waitFor(StartTest::mapAsked);
		next(MapActivity.class);

		online(false);
		SplashActivity quitting = Robolectric.buildActivity(SplashActivity.class).setup().get();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(quitting.isFinishing());
		// The first splash is finishing too, after its retry opened the map.
		assertTrue(splash.isFinishing());
	}
}
