/*
 * Resolves the launcher activity of the app's own package through the package manager and builds
 * it through create, start and resume. It then idles the main looper and prints to standard
 * output. If an alert dialog is showing, it prints the dialog's title, message and visible
 * buttons; otherwise it prints the text of each shown TextView in the window's view tree, depth
 * first.
 */
package de.syvelin.crlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part, not a test of the suite: launches the activity that the manifest names
 * MAIN/LAUNCHER as Android does (created, started, resumed) and prints what the screen shows.
 * Run it with: mvn -B -q test -Dtest=Start -Dmaven.test.redirectTestOutputToFile=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// setPackage limits the lookup to this app. If no launcher activity matches, launcher is
		// null and the next line throws a NullPointerException.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		// The intent is made explicit so the activity receives an intent that names the resolved
		// class.
		main.setClassName(app, launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
		// Idling runs work posted during setup, such as a licence callback, so a dialog it opens
		// is visible to the check below.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + launcher.activityInfo.name);
		// Only a showing AlertDialog is reported. Any other dialog, or one that was dismissed,
		// falls through to printing the view tree.
		if (ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()) {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
			System.out.println(shadowOf(dialog).getMessage());
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL,
					AlertDialog.BUTTON_NEGATIVE }) {
				// Buttons are printed in positive, neutral, negative order, and only those that
				// are visible.
				if (dialog.getButton(which).getVisibility() == View.VISIBLE)
					System.out.println("[" + dialog.getButton(which).getText() + "]");
			}
		} else {
			print(activity.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// isShown also needs every ancestor to be visible, so text inside a hidden group is
		// skipped even though the recursion still visits it.
		if (view instanceof TextView && view.isShown())
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
