/*
 * Drives the scenario settings screen, opened from MainActivity's drawer under Robolectric, and
 * checks what its save, order and delete actions write to the app database and show in the drawer
 * afterwards. Each test starts from a cleared database helper and a started MainActivity. open
 * taps a drawer row, builds the settings activity from the intent MainActivity started for a
 * result, and keeps that intent. drawerAfterReturn hands the kept intent back as a cancelled
 * result and reads the drawer names. openSettings and setPro are static so the voice command and
 * Wi-Fi rule tests reuse them.
 */
package com.talvovik.grafica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import apps.util.MyCrypto;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.talvovik.remoterelay.gestione_db.Device;
import com.talvovik.remoterelay.gestione_db.Jp_item;
import com.talvovik.remoterelay.gestione_db.database;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import utils.ItemsPurchased;

@RunWith(RobolectricTestRunner.class)
public class DeviceSetupTest {

	private MainActivity main;
	private Intent intent;

	@Before
	public void start() {
		// The database helper is kept in a static field; clearing it makes the app open this
		// test's new database and not the previous test's.
		ReflectionHelpers.setStaticField(database.class, "istanza", null);
		main = MainActivityTest.start();
	}

	/** Taps a scenario in the drawer and opens the settings screen MainActivity asks for. */
	static Device_setup_fragment_activity openSettings(MainActivity main, int position) {
		// MainActivity answers a tap on a scenario row by starting the settings activity for a
		// result, which Robolectric records instead of launching.
		shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(position);
		// Takes the recorded request; its intent carries the extras, such as id_scenario, that the
		// settings activity is built with.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		Device_setup_fragment_activity setup = Robolectric.buildActivity(Device_setup_fragment_activity.class, intent)
				.setup().get();
		// Runs the work queued on the main looper during setup, so the pages' views exist before a
		// caller looks them up.
		shadowOf(Looper.getMainLooper()).idle();
		return setup;
	}

	/**
	 * Stores MyCrypto's encryption of "ok" under ItemsPurchased.SKU_PRO_VERSION in the "hide"
	 * preferences, which is how these tests unlock pro-only actions. commit writes it
	 * synchronously, so the next tap already sees it.
	 */
	static void setPro(Context context) {
		context.getSharedPreferences("hide", 0).edit()
				.putString(ItemsPurchased.SKU_PRO_VERSION, new MyCrypto().encrypt_String("ok")).commit();
	}

	/**
	 * The intent is kept in a field so tests can read id_scenario from it and drawerAfterReturn
	 * can return it to MainActivity.
	 */
	private Device_setup_fragment_activity open(int position) {
		Device_setup_fragment_activity setup = openSettings(main, position);
		intent = setup.getIntent();
		return setup;
	}

	/**
	 * Delivers the settings request's result to MainActivity, then reads the drawer. The tests
	 * show that the drawer then reflects saved names, order changes and deletions.
	 */
	private String drawerAfterReturn() {
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		return Arrays.toString(MainActivityTest.drawerNames(main));
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void settingsReachDatabaseAndDrawer() {
		Device_setup_fragment_activity setup = open(0);
		long id_scenario = intent.getLongExtra("id_scenario", 0);
		type(setup, R.id.setting_label_square_1, "Garage");
		type(setup, R.id.setting_label_square_2, "Doors");
		type(setup, R.id.configurazioneiplan, "127.0.0.1");
		type(setup, R.id.configurazioneipport_lan, "16100");
		type(setup, R.id.setting_password, "secret");
		// the first relay page is JP3's, the analog page JP6's
		type(setup, R.id.RelayLabelCh1, "Gate");
		type(setup, R.id.analogic_input_min_value_1, "5");
		// The public IP choice is stored on the JP3 module row as type "1", as checked below.
		setup.findViewById(R.id.radioIppubblico).performClick();
		// Opens the timer dialog for relay 1. Two minutes and thirty seconds are stored in
		// milliseconds: (2 × 60 + 30) × 1000 = 150000.
		setup.findViewById(R.id.RelayPannelButtonCronometerCh1).performClick();
		Dialog timer = ShadowDialog.getLatestDialog();
		((NumberPicker) timer.findViewById(R.id.numberPicker_minute)).setValue(2);
		((NumberPicker) timer.findViewById(R.id.numberPicker_second)).setValue(30);
		timer.findViewById(R.id.button_set).performClick();

		shadowOf(setup).clickMenuItem(R.id.action_save);
		assertEquals("Updated", ShadowToast.getTextOfLatestToast());

		Database_Controller db = new Database_Controller(setup);
		Device device = db.get_device_by_id_scenari(id_scenario);
		assertEquals("Garage 127.0.0.1 16100 secret", device.getNomeDevice() + " " + device.getIpAddressLocale()
				+ " " + device.getPortAddressLocale() + " " + device.getPasswordDevice());
		// Module type "3" selects JP3's items, and item 0 is relay 1.
		Jp_item relay1 = db.get_Jp_item_by_idscenario_and_modulotipo(id_scenario, "3").get(0);
		assertEquals("Gate", relay1.getLABEL_JP());
		assertEquals(150000, relay1.getFrequenzaAggiornamento());
		assertEquals("1", db.getJp_by_RowID_JP(relay1.getROW_ID_JP()).getTipoIpAddressInUso());
		assertEquals("5", db.get_Jp_item_by_idscenario_and_modulotipo(id_scenario, "6").get(0).getMIN());
		// The square 1 label became the scenario name and the square 2 label became JP3's name.
		// JP5 and JP6 keep their default names.
		assertEquals("[Garage, Doors, JP5:, JP6:, New scenario]", drawerAfterReturn());
	}

	/** A process restart clears the pages' static fields; the pages come back with their arguments. */
	@Test
	public void pagesKeepTheirScenarioWhenRecreatedAfterAProcessRestart() {
		shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(0);
		intent = shadowOf(main).getNextStartedActivityForResult().intent;
		// setup() returns the controller rather than the activity, so the same activity can be
		// recreated later.
		ActivityController<Device_setup_fragment_activity> settings = Robolectric
				.buildActivity(Device_setup_fragment_activity.class, intent).setup();
		// Zeroing row_id_scenario on all three page classes stands for the static state a new
		// process would start without.
		for (Class<?> page : new Class<?>[] { Setup_device_Fragment.class, Setup_jp_digitale_Fragment.class,
				Setup_jp_analogico_Fragment.class })
			ReflectionHelpers.setStaticField(page, "row_id_scenario", 0L);
		// The rebuilt pages must take the scenario from their arguments: the labels saved below
		// land in this scenario's JP3 and JP6 items.
		Device_setup_fragment_activity setup = settings.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		type(setup, R.id.RelayLabelCh1, "Gate");
		type(setup, R.id.analogic_input_label_1, "Boiler");
		shadowOf(setup).clickMenuItem(R.id.action_save);

		long id_scenario = intent.getLongExtra("id_scenario", 0);
		Database_Controller db = new Database_Controller(setup);
		assertEquals("Gate", db.get_Jp_item_by_idscenario_and_modulotipo(id_scenario, "3").get(0).getLABEL_JP());
		assertEquals("Boiler", db.get_Jp_item_by_idscenario_and_modulotipo(id_scenario, "6").get(0).getLABEL_JP());
	}

	@Test
	public void orderIsProAndSwapsWithTheModuleInThatPlace() {
		Device_setup_fragment_activity setup = open(0);
		setup.findViewById(R.id.ico4).performClick();
		Dialog order = ShadowDialog.getLatestDialog();
		((NumberPicker) order.findViewById(R.id.numberPicker_order_jp)).setValue(1);
		order.findViewById(R.id.button_set).performClick();
		assertEquals(setup.getString(R.string.dialog_get_pro_version),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The refused change leaves the square's position label at "3".
		assertEquals("3", ((TextView) setup.findViewById(R.id.position_setting_label_square_4)).getText());

		setPro(setup);
		setup.findViewById(R.id.ico4).performClick();
		order = ShadowDialog.getLatestDialog();
		((NumberPicker) order.findViewById(R.id.numberPicker_order_jp)).setValue(1);
		order.findViewById(R.id.button_set).performClick();
		shadowOf(setup).clickMenuItem(R.id.action_save);
		assertEquals("[Scenario 1, JP6:, JP5:, JP3:, New scenario]", drawerAfterReturn());
	}

	@Test
	public void deletingAScenarioRemovesItsModulesItemsAndDrawerEntries() {
		// Tapping "New scenario" appends Scenario 2 and its three modules. Position 4 is then
		// Scenario 2's row, which open(4) taps.
		shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(4);
		Device_setup_fragment_activity setup = open(4);
		long id_scenario = intent.getLongExtra("id_scenario", 0);
		shadowOf(setup).clickMenuItem(R.id.action_delete);
		// Confirms the delete question; the activity then finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(setup.isFinishing());

		Database_Controller db = new Database_Controller(setup);
		// No module or JP3 item rows remain for the deleted scenario id.
		assertEquals(0, db.get_all_jp_and_position_by_scenario(id_scenario).size());
		assertEquals(0, db.get_Jp_item_by_idscenario_and_modulotipo(id_scenario, "3").size());
		// The drawer is back to the single default scenario.
		assertEquals("[Scenario 1, JP3:, JP5:, JP6:, New scenario]", drawerAfterReturn());
	}
}
