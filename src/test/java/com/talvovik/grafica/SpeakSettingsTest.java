/*
 * Reaches the voice command screen from the first scenario's settings and checks that it shows the
 * scenario's default on words. Updating them is refused without pro, leaving the database
 * unchanged, and saved once pro is set. The menu items at positions 0 and 2 open the Privacy and
 * pro purchase activities.
 */
package com.talvovik.grafica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.SpeakSettings;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.talvovik.remoterelay.gestione_db.database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import zensabex.PurchaseProVesionActivity;

@RunWith(RobolectricTestRunner.class)
public class SpeakSettingsTest {

	@Test
	public void showsTheScenarioWordsAndSavingIsPro() {
		// Clears the static database helper so this test gets a new database.
		ReflectionHelpers.setStaticField(database.class, "istanza", null);
		Device_setup_fragment_activity setup = DeviceSetupTest.openSettings(MainActivityTest.start(), 0);
		setup.findViewById(R.id.bt_voice_commands).performClick();
		// The intent from the voice commands button carries id_scenario and is reused to build
		// SpeakSettings.
		Intent intent = shadowOf(setup).getNextStartedActivity();
		long id_scenario = intent.getLongExtra("id_scenario", 0);
		SpeakSettings speak = Robolectric.buildActivity(SpeakSettings.class, intent).setup().get();
		EditText on = (EditText) speak.findViewById(R.id.et_on_commands);
		assertEquals("on, open, start", on.getText().toString());

		on.setText("light up");
		speak.findViewById(R.id.bt_update).performClick();
		assertEquals(speak.getString(R.string.dialog_get_pro_version),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Database_Controller db = new Database_Controller(speak);
		// The refused update left the stored on words as they were.
		assertEquals("on, open, start", db.get_scenario_by_id_scenario(id_scenario).getCommands_on());

		// The shared pro flag is read at the next tap, so the same button now saves.
		DeviceSetupTest.setPro(speak);
		speak.findViewById(R.id.bt_update).performClick();
		assertEquals("Updated", ShadowToast.getTextOfLatestToast());
		assertEquals("light up", db.get_scenario_by_id_scenario(id_scenario).getCommands_on());

		shadowOf(speak).clickMenuItem(0);
		assertEquals(Privacy.class.getName(), shadowOf(speak).getNextStartedActivity().getComponent().getClassName());
		shadowOf(speak).clickMenuItem(2);
		assertEquals(PurchaseProVesionActivity.class.getName(),
				shadowOf(speak).getNextStartedActivity().getComponent().getClassName());
	}
}
