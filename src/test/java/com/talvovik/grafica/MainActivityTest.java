/*
 * Starts MainActivity under Robolectric and checks the first-start terms dialog, the navigation
 * drawer's rows and the options menu offered to a user without pro. start and drawerNames are
 * static so the settings, voice and Wi-Fi rule tests build on them. start idles the main looper so
 * work queued while the activity comes up has run before any check.
 */
package com.talvovik.grafica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.talvovik.remoterelay.gestione_db.database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void freshDatabase() {
		// the app keeps one database object for the process; each test has a new app
		ReflectionHelpers.setStaticField(database.class, "istanza", null);
	}

	/**
	 * setup() takes the activity through create, start and resume; idle then runs anything those
	 * steps queued.
	 */
	static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Reads the row labels from the drawer adapter in position order, casting each item to String.
	 * Tests compare Arrays.toString of the result, e.g. "[Scenario 1, JP3:, JP5:, JP6:, New
	 * scenario]".
	 */
	static String[] drawerNames(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.navigation_drawer);
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) list.getAdapter().getItem(i);
		}
		return names;
	}

	@Test
	public void firstStartAcceptTermsCreatesDefaultScenarioAndOpensFirstModule() {
		MainActivity activity = start();
		// On a first start the latest dialog is the terms dialog, still showing.
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		terms.findViewById(R.id.button_accept).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Accepting stores "yes" under terminiaccettati in the "hide" preferences.
		assertEquals("yes", activity.getSharedPreferences("hide", 0).getString("terminiaccettati", ""));
		// After accepting, the database holds exactly one scenario.
		assertEquals(1, new Database_Controller(activity).get_all_scenario_and_position().size());
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof Jp_digitale_Fragment);
		// J18: no ad is served to a connected non-pro user, and the failure is shown
		assertEquals("onAdFailedToLoad (No fill)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void declineTermsCloses() {
		MainActivity activity = start();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_dismiss).performClick();
		// Declining the terms finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void drawerListsScenarioModulesAndAdd() {
		MainActivity activity = start();
		assertEquals("[Scenario 1, JP3:, JP5:, JP6:, New scenario]",
				java.util.Arrays.toString(drawerNames(activity)));

		ListView list = (ListView) activity.findViewById(R.id.navigation_drawer);
		// JP5 (the JP6 screen would start polling the default address)
		shadowOf(list).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof Jp_digitale_Fragment);
		assertEquals("JP5:", activity.getActionBar().getTitle());

		// The "New scenario" row at position 4 appends Scenario 2 with its own JP3, JP5 and JP6
		// rows before the add row.
		shadowOf(list).performItemClick(4);
		assertEquals("[Scenario 1, JP3:, JP5:, JP6:, Scenario 2, JP3:, JP5:, JP6:, New scenario]",
				java.util.Arrays.toString(drawerNames(activity)));

		// A scenario row opens the settings activity and passes the scenario's name as the
		// nome_scenario extra.
		shadowOf(list).performItemClick(0);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Device_setup_fragment_activity.class.getName(), settings.getComponent().getClassName());
		assertEquals("Scenario 1", settings.getStringExtra("nome_scenario"));
	}

	@Test
	public void menuOffersBuyProAndMoreAppsOpensStoreSearch() {
		MainActivity activity = start();
		Menu menu = shadowOf(activity).getOptionsMenu();
		// Without pro, the buy item is visible and the test item is hidden.
		assertTrue(menu.findItem(R.id.action_buy_pro_version).isVisible());
		assertFalse(menu.findItem(R.id.action_test).isVisible());
		shadowOf(activity).clickMenuItem(R.id.action_more_apps);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// More apps opens a store search through a market: VIEW intent, recorded rather than
		// launched.
		assertTrue(store.getDataString().startsWith("market://search?q="));
	}
}
