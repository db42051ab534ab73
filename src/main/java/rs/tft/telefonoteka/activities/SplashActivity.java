/*
 * Shows a splash layout, checks for a network connection and starts MapActivity once connected. A
 * Timer ticks on its own thread every SPLASH_DELAY milliseconds and polls startApplication, which
 * checkConnection sets. On the first tick that finds it true, the timer cancels itself, the splash
 * finishes and the map starts. Without a connection, a dialog that cannot be cancelled offers to
 * finish the app or to run the check again.
 */
package rs.tft.telefonoteka.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.Timer;
import java.util.TimerTask;

import rs.tft.telefonoteka.R;

public class SplashActivity extends SherlockFragmentActivity {
	/**
	 * Milliseconds. The first tick comes 2000 ms after onCreate, and later ticks follow every 2000
	 * ms.
	 */
	private static final int SPLASH_DELAY = 2000;
	Timer timer;
	/**
	 * volatile because checkConnection writes it on the UI thread and the timer thread reads it.
	 */
	private volatile boolean startApplication = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Even with a connection at once, the map starts no sooner than the first tick.
				// After a successful retry it starts at the next tick, up to 2000 ms later.
				if (startApplication) {
					timer.cancel();
					SplashActivity.this.finish();
					Intent mainIntent = new Intent().setClass(
							SplashActivity.this, MapActivity.class);
					startActivity(mainIntent);
				}
			}
		};

		timer = new Timer();
		// The timer keeps ticking while the no-connection dialog is open, and stops when the app
		// starts or this screen is destroyed.
		timer.schedule(task, SPLASH_DELAY, SPLASH_DELAY);
		checkConnection();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	private void checkConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which also leads to
		// the dialog.
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		if (activeNetwork != null && activeNetwork.isConnected()) {
			startApplication = true;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancellable, so the user must pick a button. The positive one finishes the
			// splash, and the negative one reruns the check, which may show the dialog again.
			builder.setCancelable(false)
					.setTitle("Problem")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(
							"Internet konekcija nije uspostavljena!\n\nProverite internet pode\u0161avanja.")
					.setPositiveButton("Odustani",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton("Poku\u0161aj ponovo",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									checkConnection();
								}
							});
			builder.show();
		}
	}
}
