package com.talvovik.grafica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.NumberPicker;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Jp_item;
import com.talvovik.remoterelay.gestione_db.database;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J7: the JP6 screen polls the board's eight analog inputs (board values 512 and 1023 first). */
@RunWith(RobolectricTestRunner.class)
public class AnalogModuleTest extends BoardTestBase {

	/** Opens JP6, the drawer's fourth row, and waits for the second input. */
	private void openJp6(String value2) {
		start();
		activity.onNavigationDrawerItemSelected(3, false);
		waitFor(() -> text(R.id.analogic_input_value_2).equals(value2));
	}

	/** The default 1 to 1024 span shows the raw values plus one, with unit and status; refresh pauses and resumes. */
	@Test
	public void showsTheInputsAndRefreshPausesAndResumes() {
		openJp6("1024.00");
		assertEquals("513.00", text(R.id.analogic_input_value_1));
		assertEquals("°C", text(R.id.analogic_input_unit_value_1));
		assertEquals(app.getString(R.string.is_receiving), text(R.id.analogic_input_avviso));
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		waitText(R.id.analogic_input_avviso, R.string.pause);
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		waitText(R.id.analogic_input_avviso, R.string.is_receiving);
	}

	/** A reading is scaled by (max - min) / 1023 from min; a bound that is no number counts as 0. */
	@Test
	public void readingsAreScaledByTheSpan() {
		List<Jp_item> items = db.get_Jp_item_by_rowID_JP(3);
		items.get(0).setMIN("10");
		items.get(0).setMAX("110");
		items.get(1).setMIN("0");
		items.get(1).setMAX("10");
		items.get(2).setMIN("-");
		db.aggiornaJP_items(items);
		openJp6("10.00");
		assertEquals("60.05", text(R.id.analogic_input_value_1));
		assertEquals("0.00", text(R.id.analogic_input_value_3));
	}

	/** The frequency dialog is pro; its choice is saved for every input. */
	@Test
	public void frequencyIsProAndSaved() {
		openJp6("1024.00");
		tap(R.id.iv_freq);
		assertEquals(app.getString(R.string.dialog_get_pro_version),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		setPro();
		tap(R.id.iv_freq);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.numberPicker_second)).setValue(5);
		dialog.findViewById(R.id.button_set).performClick();
		assertEquals("00:05", text(R.id.analogic_input_frequency_value));
		for (Jp_item item : db.get_Jp_item_by_rowID_JP(3))
			assertEquals(5000, item.getFrequenzaAggiornamento());
	}

	/** A JP6 without inputs takes a new frequency too. */
	@Test
	public void frequencyOfAModuleWithoutInputs() {
		SQLiteDatabase sql = app.openOrCreateDatabase(database.DATABASE_NAME, 0, null);
		sql.delete("jp_item", "_id_jp = ?", new String[] { "3" });
		sql.close();
		setPro();
		start();
		activity.onNavigationDrawerItemSelected(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		tap(R.id.iv_freq);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.numberPicker_second)).setValue(5);
		dialog.findViewById(R.id.button_set).performClick();
		assertEquals("00:05", text(R.id.analogic_input_frequency_value));
	}
}
