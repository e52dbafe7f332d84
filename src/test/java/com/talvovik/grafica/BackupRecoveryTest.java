package com.talvovik.grafica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.talvovik.remoterelay.gestione_db.Jp_item;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupRecoveryTest {

	@Rule
	public TemporaryFolder drive = new TemporaryFolder();

	private Database_Controller db;

	@Before
	public void setUp() {
		System.setProperty("drive.stub.dir", drive.getRoot().getPath());
		db = new Database_Controller(RuntimeEnvironment.getApplication());
		db.insertNewDevice_modo_base("Home", "JP3:", "JP5:", "JP6:");
		System.out.println("DB " + db.getFile_DB_ForExport() + " ext " + Environment.getExternalStorageDirectory()
				+ " scen " + db.get_all_scenario_and_position().size());
	}

	private void setLabel(String label) {
		List<Jp_item> items = db.get_Jp_item_by_rowID_JP(1);
		items.get(0).setLABEL_JP(label);
		db.aggiornaJP_items(items);
	}

	private String label() {
		return db.get_Jp_item_by_rowID_JP(1).get(0).getLABEL_JP();
	}

	@Test
	public void localRecoveryBringsBackTheBackedUpLabel() {
		Activity screen = Robolectric.buildActivity(Backup_recovery.class).setup().get();
		setLabel("Lamp");
		screen.findViewById(R.id.bt_backup_local).performClick();
		setLabel("Fan");
		screen.findViewById(R.id.bt_recovery_local).performClick();
		assertEquals("Lamp", label());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void second() {
		Activity screen = Robolectric.buildActivity(Backup_recovery.class).setup().get();
		setLabel("Lamp");
		assertEquals("Lamp", label());
	}
}
