package de.syvelin.crlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import comicservice.ComicService;
import de.syvelin.lib.MyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Starts the app's parts as Android and the comic service would, for the tests. */
public final class AppFixture {

	private AppFixture() {
	}

	/** A new app process: MyApplication is created anew from the test's context. */
	public static void newProcess() throws Exception {
		Field application = MyApplication.class.getDeclaredField("application");
		application.setAccessible(true);
		application.set(null, null);
	}

	/** The comic-service stand-in on the port that ServiceAdress names. */
	public static HttpServer startService() throws Exception {
		String address = RuntimeEnvironment.getApplication().getString(R.string.ServiceAdress);
		int port = Integer.parseInt(address.substring(address.indexOf(':') + 1, address.length() - 1));
		return ComicService.start(port, new File("stubs/comicservice"));
	}

	public static void freeStorage(long blocks) {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) blocks,
				(int) blocks, (int) blocks);
	}

	/** BookReader as Android starts it: created, and started and resumed unless it finished. */
	public static ActivityController<BookReader> launchBookReader() {
		ActivityController<BookReader> reader = Robolectric.buildActivity(BookReader.class).create();
		if (!reader.get().isFinishing())
			reader.start().resume().visible();
		idle();
		return reader;
	}

	public static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(10);
		}
		idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** A first run of BookReader: Load pictures, then wait for the activity it hands on to. */
	public static Intent loadPictures() throws InterruptedException {
		BookReader reader = launchBookReader().get();
		latestAlert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		await(reader::isFinishing);
		return shadowOf(reader).getNextStartedActivity();
	}

	/** The first run with the service up and enough storage; returns the detail's intent. */
	public static Intent importBook() throws Exception {
		HttpServer service = startService();
		try {
			freeStorage(100000);
			return loadPictures();
		} finally {
			service.stop(0);
		}
	}

	/** The reader as DetailActivity's Start opens it on the imported book, its first frame drawn. */
	public static PageAnimationActivity startReader() throws Exception {
		return openReader(importBook());
	}

	/** The reader as the detail of that intent opens it by Start, its first frame drawn. */
	public static PageAnimationActivity openReader(Intent detailIntent) {
		DetailActivity detail = start(DetailActivity.class, detailIntent);
		detail.findViewById(R.id.buttonStarten).performClick();
		PageAnimationActivity reader = start(PageAnimationActivity.class,
				shadowOf(detail).getNextStartedActivity());
		frame();
		return reader;
	}

	/** Draws the reader's view as the host would for the next frame, and returns the picture. */
	public static Bitmap frame() {
		Bitmap frame = Bitmap.createBitmap(PageAnimationActivity.pav.getWidth(),
				PageAnimationActivity.pav.getHeight(), Bitmap.Config.ARGB_8888);
		PageAnimationActivity.pav.draw(new Canvas(frame));
		return frame;
	}

	/** Starts the activity of the intent as Android does, up to resumed and visible. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}
}
