/*
 * Robolectric tests drive the discounts, contact and about-us screens and the action-bar
 * navigation among five screens, checking the text, fonts, dialogs, toasts and activity starts
 * each one produces. Work posted to the main looper is run with idle() after the step that posts
 * it, and results that arrive later are polled with the inherited waitFor. Started activities are
 * read from the application's shadow, so navigate empties that queue before each selection and
 * reads only the start that selection causes.
 */
package rs.tft.telefonoteka.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rs.tft.telefonoteka.AppTestCase;
import rs.tft.telefonoteka.R;

public class ScreensTest extends AppTestCase {
	/**
	 * Runs the tasks due on the main looper, so posted callbacks reach the views before the next
	 * assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void discountsListWithDaysLeftAndDetails() throws Exception {
		DiscountsActivity discounts = Robolectric.buildActivity(DiscountsActivity.class).setup().get();
		idle();
		ListView list = discounts.getListView();
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals("Pekara Žito", text(first, R.id.tv_discount_company_name));
		// The rows cover both plural forms: 1 and 21 take "dan", while 4 and 11 take "dana".
		assertEquals("još 1 dan", text(first, R.id.tv_discount_days_left));
		assertEquals("20%", text(first, R.id.tv_discount_value));
		// The fonts are compared by identity with the activity's own fields, so the rows must
		// reuse those Typeface objects.
		assertSame(discounts.segoeUIBold, ((TextView) first.findViewById(R.id.tv_discount_title)).getTypeface());
		assertSame(discounts.segoeUIRegular, ((TextView) first.findViewById(R.id.tv_discount_description)).getTypeface());
		assertEquals("još 21 dan", text(list.getChildAt(1), R.id.tv_discount_days_left));
		assertEquals("još 4 dana", text(list.getChildAt(2), R.id.tv_discount_days_left));
		// The third row's value view is gone from the layout, not just left empty.
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.tv_discount_value).getVisibility());
		assertEquals("još 11 dana", text(list.getChildAt(3), R.id.tv_discount_days_left));
		assertEquals("Šišanje & feniranje", text(list.getChildAt(3), R.id.tv_discount_title));
		// The image is set some time after the list shows, so the test polls for it instead of
		// asserting at once.
		waitFor(() -> ((ImageView) first.findViewById(R.id.iv_discount_image)).getDrawable() != null);

		list.performItemClick(first, 0, 0);
		// Clicking the row shows an alert titled with the discount, not with the company.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Doručak sa popustom", shadowOf(dialog).getTitle().toString());
		// The negative button leads to the company's details, whose title is the company name of
		// row 0.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Pekara Žito", next(CompanyDetailsActivity.class).getTitle().toString());
		// A row's header arrow opens its company directly, without the dialog.
		list.getChildAt(2).findViewById(R.id.iv_discount_header_go_arrow).performClick();
		assertEquals("Stomatološka ordinacija Osmeh", next(CompanyDetailsActivity.class).getTitle().toString());

		// An item that fails part-way leaves the items read before it, and the list must show them.
		discounts.new GetDiscounts().onPostExecute("[{\"title\": \"Jedan\"}, 5]");
		idle();
		// The one row left replaces the four rows from the backend.
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void contactFormIsCheckedAndPosted() throws Exception {
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
		EditText name = (EditText) contact.findViewById(R.id.et_contact_name);
		EditText email = (EditText) contact.findViewById(R.id.et_contact_email);
		EditText message = (EditText) contact.findViewById(R.id.et_contact_message);
		// A name of spaces alone counts as empty, "marko@" fails the email check, and the message
		// is never filled in.
		name.setText("  ");
		email.setText("marko@");
		// Each field's focus listener is called with hasFocus false, as leaving the field would,
		// because the checks run on blur.
		for (EditText field : new EditText[] { name, email, message })
			field.getOnFocusChangeListener().onFocusChange(field, false);
		assertEquals("Ovo polje je obavezno", name.getError().toString());
		assertEquals("Morate uneti validnu email adresu", email.getError().toString());
		assertEquals("Ovo polje je obavezno", message.getError().toString());
		// With errors still shown, sending only shows a toast.
		contact.findViewById(R.id.btn_contact_send).performClick();
		assertEquals("Morate popuniti formu za slanje!", ShadowToast.getTextOfLatestToast());

		name.setText("Marko");
		email.setText("marko@example.com");
		// nanoTime makes the message unique: the stub backend appends every accepted message to
		// one file, so the check below can only match this send.
		message.setText("Pozdrav " + System.nanoTime());
		name.getOnFocusChangeListener().onFocusChange(name, false);
		assertNull(name.getError());
		contact.findViewById(R.id.btn_contact_send).performClick();
		idle();
		assertEquals("Email je uspešno poslat", ShadowToast.getTextOfLatestToast());
		// The stub backend writes each accepted form as a "name <email>: message" line in this
		// file.
		assertTrue(new String(Files.readAllBytes(Paths.get("target", "stub-backend-messages.txt")), "UTF-8")
				.contains("Marko <marko@example.com>: " + message.getText()));
	}

	@Test
	public void aboutUsTextIsShownAndKept() {
		ActivityController<AboutUsActivity> controller = Robolectric.buildActivity(AboutUsActivity.class).setup();
		idle();
		String shown = ((TextView) controller.get().findViewById(R.id.tv_about_us_text)).getText().toString();
		// The text itself is the assertion message, so a failure shows what was loaded.
		assertTrue(shown, shown.startsWith("O nama") && shown.contains("Novog Sada & okoline"));
		// Recreating the activity must keep the downloaded text.
		controller.recreate();
		assertEquals(shown, ((TextView) controller.get().findViewById(R.id.tv_about_us_text)).getText().toString());
		// Rotated before the download ended: the saved state holds no text yet.
		AboutUsActivity early = Robolectric.buildActivity(AboutUsActivity.class).setup(new Bundle()).get();
		idle();
		// Even with an empty saved state, the same page is shown.
		assertEquals(shown, ((TextView) early.findViewById(R.id.tv_about_us_text)).getText().toString());
	}

	/**
	 * Selects item "position" on the activity's action bar and returns the short class name of the
	 * activity it starts, for example ".activities.MapActivity" for position 0, or null when
	 * nothing starts.
	 */
	private static String navigate(Activity from, int position) {
		shadowOf(from.getApplication()).clearNextStartedActivities();
		// Only these two base classes are handled; any other activity type fails the cast.
		if (from instanceof SherlockFragmentActivity)
			((SherlockFragmentActivity) from).getSupportActionBar().setSelectedNavigationItem(position);
		else
			((SherlockListActivity) from).getSupportActionBar().setSelectedNavigationItem(position);
		idle();
		Intent started = shadowOf(from.getApplication()).getNextStartedActivity();
		return started == null ? null : started.getComponent().getShortClassName();
	}

	@Test
	public void everyScreenReachesTheOthers() {
		// The array order is the navigation order: item i opens screens[i].
		Class<?>[] screens = { MapActivity.class, DiscountsActivity.class, FavoritesActivity.class, ContactActivity.class, AboutUsActivity.class };
		for (int from = 0; from < screens.length; from++) {
			Activity activity = Robolectric.buildActivity(screens[from].asSubclass(Activity.class)).setup().get();
			idle();
			for (int to = 0; to < screens.length; to++)
				if (to != from)
					assertEquals(screens[from].getSimpleName() + " to " + to, ".activities." + screens[to].getSimpleName(), navigate(activity, to));
			// Every screen except the map must finish when Home is pressed.
			if (from > 0) {
				shadowOf(activity).clickMenuItem(android.R.id.home);
				assertTrue(activity.isFinishing());
			}
		}
	}
}
