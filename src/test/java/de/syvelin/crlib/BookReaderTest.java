/*
 * Drives BookReader's first start end to end under Robolectric. Each test begins as a new app
 * process, so the application singleton is rebuilt from the test context. It then works the info
 * alert, the stub comic service on the ServiceAdress port and the simulated free storage.
 * Afterwards it checks which activity BookReader hands on to, the default preferences and the
 * files under external storage. The cases are a full import, a lifecycle round while the import is
 * pending, a failed and then resumed download, no network, and too little storage.
 */
package de.syvelin.crlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.syvelin.lib.Book;
import de.syvelin.lib.FileHandler;
import de.syvelin.lib.MyApplication;
import de.syvelin.lib.PanelRect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {

	private Context app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Clears the static application, so books loaded by an earlier test can't be seen by this
		// one.
		AppFixture.newProcess();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void firstRunImportsTheBookAndItsPicturesThenOpensTheDetail() throws Exception {
		// Starts the stub service, registers 100000 free blocks, presses the alert's neutral
		// button and waits until BookReader finishes; the service is stopped again even on
		// failure.
		Intent next = AppFixture.importBook();

		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(prefs.getBoolean("DwlSuccess", false));
		assertEquals("500", prefs.getString("animPref", null));
		// Runs from 0 to 3 inclusive, so four pictures and four thumbnails are expected.
		for (int i = 0; i <= 3; i++) {
			assertTrue(new File(app.getExternalFilesDir("images"), "image_" + i).isFile());
			assertTrue(new File(app.getExternalFilesDir("images/thumbs"), "thumb_" + i).isFile());
		}
		// Reads picture 2 back through FileHandler, which shows the stored file decodes to a
		// 400-pixel-high bitmap.
		assertEquals(400, new FileHandler().getImageFromSD(app, 2).getHeight());

		// The hand-on loaded the book from the database: pages, panels and polygon points.
		Book book = MyApplication.getApplication(app).getBooks().get(0);
		assertEquals("The Sample Comic", book.getTitle());
		assertEquals(0xFFC83C1E, book.getMaincolor());
		assertEquals(3, book.getPageList().size());
		assertEquals("Second page", book.getPageList().get(1).getTitle());
		List<PanelRect> panels = book.getPageList().get(0).getvPanelList();
		assertEquals(3, panels.size());
		assertEquals(10, panels.get(1).getPanel().left);
		assertEquals(190, panels.get(1).getPanel().bottom);
		assertEquals(3, panels.get(2).getPolygon().getPolygon().size());
		assertEquals(new Point(150, 390), panels.get(2).getPolygon().getPolygon().get(2));
		assertEquals(4, book.getPageList().get(2).getvPanelList().get(2).getPolygon().getPolygon().size());

		// The loaded book serializes whole, with its panels and polygons.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Round-trips the book through Java serialization, which fails if any page, panel or
		// polygon is not serializable; the transient backgrounds are not compared.
		new ObjectOutputStream(bytes).writeObject(book);
		Book copy = (Book) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(190, copy.getPageList().get(0).getvPanelList().get(1).getPanel().bottom);
		assertEquals(new Point(150, 390), copy.getPageList().get(0).getvPanelList().get(2).getPolygon().getPolygon().get(2));

		// The next launch goes straight on to the detail of the book from the database.
		AppFixture.newProcess();
		// launchBookReader skips start and resume when onCreate already finished, so this only
		// creates the activity.
		BookReader reader = AppFixture.launchBookReader().get();
		assertTrue(reader.isFinishing());
		assertEquals(DetailActivity.class.getName(),
				shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		// The process was reset first, so the author here was read from the database, not left
		// over in memory.
		assertEquals("Anna Autor", MyApplication.getApplication(app).getBooks().get(0).getAuthor());
	}

	@Test
	public void leavingAndReturningDuringTheImportLetsItRunOn() throws Exception {
		AppFixture.freeStorage(100000);
		// AsyncTask work is collected here instead of running, so the import is held back until
		// the test runs it.
		List<Runnable> tasks = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ActivityController<BookReader> reader = AppFixture.launchBookReader();
		AlertDialog info = AppFixture.latestAlert();
		info.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppFixture.idle();
		// A full leave-and-return round while the import is pending.
		reader.pause().stop().restart().start().resume();
		AppFixture.idle();
		assertFalse(info.isShowing());

		// Started only after the lifecycle round, so nothing could have been downloaded earlier.
		HttpServer service = AppFixture.startService();
		try {
			// Runs the first collected task on its own thread, as the executor would; await keeps
			// pumping the main looper for its results.
			new Thread(tasks.get(0)).start();
			AppFixture.await(reader.get()::isFinishing);
		} finally {
			service.stop(0);
		}
		assertEquals(DetailActivity.class.getName(),
				shadowOf(reader.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedDownloadShowsTheErrorAndALaterRunResumes() throws Exception {
		// No service is started, so the download fails.
		AppFixture.freeStorage(100000);
		assertEquals(DownloadErrorActivity.class.getName(),
				AppFixture.loadPictures().getComponent().getClassName());
		assertFalse(prefs.getBoolean("DwlSuccess", false));
		// textfileRead stays true though the download failed, so the second run below begins from
		// the pictures.
		assertTrue(prefs.getBoolean("textfileRead", false));

		assertEquals(DetailActivity.class.getName(),
				AppFixture.importBook().getComponent().getClassName());
		assertTrue(prefs.getBoolean("DwlSuccess", false));
		// thumb_3 is the last of the four thumbnails.
		assertTrue(new File(app.getExternalFilesDir("images/thumbs"), "thumb_3").isFile());
	}

	@Test
	public void offlineToastsAndRestartsAndCancelFinishes() throws Exception {
		AppFixture.freeStorage(100000);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the neutral button cannot start a download.
		shadowOf(cm).setActiveNetworkInfo(null);
		BookReader reader = AppFixture.launchBookReader().get();
		AppFixture.latestAlert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppFixture.idle();
		assertEquals(app.getString(R.string.noconnection), ShadowToast.getTextOfLatestToast());
		// BookReader starts itself again and finishes.
		assertEquals(BookReader.class.getName(),
				shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		assertTrue(reader.isFinishing());

		// The network is still missing; this time the negative button finishes without starting
		// anything.
		reader = AppFixture.launchBookReader().get();
		AppFixture.latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppFixture.idle();
		assertTrue(reader.isFinishing());
		assertNull(shadowOf(reader).getNextStartedActivity());
	}

	@Test
	public void tooLittleStorageShowsTheNoSpaceScreen() throws Exception {
		// 20000 blocks against the 100000 used elsewhere; BookReader finishes in onCreate before
		// any alert.
		AppFixture.freeStorage(20000);
		BookReader reader = AppFixture.launchBookReader().get();
		assertTrue(reader.isFinishing());
		Intent next = shadowOf(reader).getNextStartedActivity();
		assertEquals(SDReadErrorActivity.class.getName(), next.getComponent().getClassName());

		// SDReadErrorActivity shows SDSpaceError only for the "nospace" action, so this check also
		// shows BookReader sent that action.
		SDReadErrorActivity error = AppFixture.start(SDReadErrorActivity.class, next);
		assertEquals(app.getString(R.string.SDSpaceError),
				((TextView) error.findViewById(R.id.tv_desc)).getText().toString());
	}
}
