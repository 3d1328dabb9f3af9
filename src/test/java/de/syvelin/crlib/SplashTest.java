/*
 * Starts Splash twice. The licence check posts dontAllow to the main looper, so each launch shows
 * the not-licensed dialog. The negative button finishes the activity. The positive button starts a
 * market VIEW intent for the app's details page and then finishes.
 */
package de.syvelin.crlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	private static AlertDialog refusal() {
		// The refusal arrives as a posted callback, so the dialog exists only after the looper has
		// run it.
		AppFixture.idle();
		AlertDialog dialog = AppFixture.latestAlert();
		assertTrue(dialog.isShowing());
		assertEquals("Application Not Licensed", shadowOf(dialog).getTitle().toString());
		assertEquals("This application is not licensed. Please purchase it from Android Market",
				shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void refusedLicenceOffersBuyAndExit() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		refusal().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppFixture.idle();
		assertTrue(splash.isFinishing());

		// A new activity is built because the first one is already finishing.
		splash = Robolectric.buildActivity(Splash.class).setup().get();
		refusal().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppFixture.idle();
		Intent market = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=de.syvelin.crand2", market.getDataString());
		assertTrue(splash.isFinishing());
	}
}
