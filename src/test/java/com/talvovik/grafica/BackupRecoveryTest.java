package com.talvovik.grafica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.talvovik.exportdatabase.Googledrive_import;
import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.talvovik.remoterelay.gestione_db.Jp_item;
import com.talvovik.remoterelay.gestione_db.Scenario;
import com.talvovik.remoterelay.gestione_db.database;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J13 to J15: local and Drive backup and recovery, from the Backup_recovery screen. */
@RunWith(RobolectricTestRunner.class)
public class BackupRecoveryTest {

	@Rule
	public TemporaryFolder drive = new TemporaryFolder();

	private final Database_Controller db = new Database_Controller(RuntimeEnvironment.getApplication());
	private long jp;
	private Activity screen;
	private Intent opened;

	@Before
	public void setUp() {
		System.setProperty("drive.stub.dir", drive.getRoot().getPath());
		// The app keeps its database helper in a static field: a new test has a new data folder.
		ReflectionHelpers.setStaticField(database.class, "istanza", null);
		db.insertNewDevice_modo_base("Home", "JP3:", "JP5:", "JP6:");
		List<Scenario> scenarios = db.get_all_scenario_and_position();
		jp = db.get_all_jp_and_position_by_scenario(scenarios.get(scenarios.size() - 1).getIdscenario()).get(0).getId_jp();
		screen = Robolectric.buildActivity(Backup_recovery.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty("drive.stub.dir");
	}

	private void setLabel(String label) {
		List<Jp_item> items = db.get_Jp_item_by_rowID_JP(jp);
		items.get(0).setLABEL_JP(label);
		db.aggiornaJP_items(items);
	}

	private String label() {
		return db.get_Jp_item_by_rowID_JP(jp).get(0).getLABEL_JP();
	}

	/** Runs the main looper until cond holds, while the app's own threads work. */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Taps a button of the screen and starts the screen it opens. */
	private Activity open(int button, Class<? extends Activity> next) {
		screen.findViewById(button).performClick();
		opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(next.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(next, opened).setup().get();
	}

	private void driveBackup() throws InterruptedException {
		Activity export = open(R.id.bt_backup_drive, com.talvovik.exportdatabase.Googledrive_export.class);
		waitFor(export::isFinishing);
		assertEquals("Backup Done !", ShadowToast.getTextOfLatestToast());
	}

	/** Picks an entry of a row's menu and confirms. */
	private void rowMenu(ListView list, int row, int item) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void localRecoveryBringsBackTheBackedUpLabel() {
		setLabel("Lamp");
		screen.findViewById(R.id.bt_backup_local).performClick();
		setLabel("Fan");
		screen.findViewById(R.id.bt_recovery_local).performClick();
		assertEquals("Lamp", label());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void driveBackupIsAnEncryptedCopy() throws Exception {
		driveBackup();
		File[] copies = drive.getRoot().listFiles((dir, name) -> !name.endsWith(".properties"));
		assertEquals(1, copies.length);
		byte[] copy = Files.readAllBytes(copies[0].toPath());
		assertFalse(Arrays.equals(copy, Files.readAllBytes(db.getFile_DB_ForExport().toPath())));
		assertFalse(new String(copy, "ISO-8859-1").startsWith("SQLite format 3"));
	}

	@Test
	public void driveBackupOfAnUnreadableDatabaseUploadsNothing() throws Exception {
		File file = db.getFile_DB_ForExport();
		// A folder in the database file's place: it exists, but cannot be read as a file.
		assertTrue(file.delete() && file.mkdir());
		Activity export = open(R.id.bt_backup_drive, com.talvovik.exportdatabase.Googledrive_export.class);
		waitFor(export::isFinishing);
		assertEquals(0, drive.getRoot().listFiles((dir, name) -> !name.endsWith(".properties")).length);
	}

	@Test
	public void driveRestoreBeforeAnyBackupEndsTheProgress() {
		open(R.id.bt_recovery_drive, Googledrive_import.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void driveBackupsAreListedRestoredAndTrashed() throws Exception {
		setLabel("Lamp");
		driveBackup();
		setLabel("Fan");
		driveBackup();

		Activity restore = open(R.id.bt_recovery_drive, Googledrive_import.class);
		ListView list = restore.findViewById(R.id.listViewResults);
		assertEquals(2, list.getAdapter().getCount());
		rowMenu(list, 0, R.id.action_import);
		waitFor(restore::isFinishing);
		assertEquals("Lamp", label());
		shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		Activity trash = open(R.id.bt_recovery_drive, Googledrive_import.class);
		list = trash.findViewById(R.id.listViewResults);
		View empty = trash.findViewById(R.id.no_record_found);
		rowMenu(list, 0, R.id.action_elimina_backup);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, empty.getVisibility());
		rowMenu(list, 0, R.id.action_elimina_backup);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}
}
