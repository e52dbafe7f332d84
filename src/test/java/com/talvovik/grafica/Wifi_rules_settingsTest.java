/*
 * Checks the Wi-Fi rules screen of the first scenario's device under a faked Wi-Fi connection. The
 * screen shows the current SSID and refuses a save with empty fields. It stores a Wi-Fi rule with
 * the network's SSID and BSSID, and a mobile rule. Deleting one rule through its row's popup menu
 * and the confirm dialog leaves the other rules in the database and in the list.
 */
package com.talvovik.grafica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.talvovik.remoterelay.gestione_db.Wifi_Rule;
import com.talvovik.remoterelay.gestione_db.database;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Wifi_rules_settingsTest {

	private static void type(Wifi_rules_settings rules, int id, String text) {
		((TextView) rules.findViewById(id)).setText(text);
	}

	private static String mobileRules(List<Wifi_Rule> list) {
		String mobile = "";
		for (Wifi_Rule rule : list) {
			if (rule.getWifi_or_Mobile().equals("lte")) {
				mobile += rule.getIprelay() + ":" + rule.getPortrelay() + " ";
			}
		}
		return mobile;
	}

	@Test
	public void addWifiRuleFromCurrentNetworkReplaceMobileRuleAndDelete() {
		// Clears the static database helper so this test gets a new database.
		ReflectionHelpers.setStaticField(database.class, "istanza", null);
		Context app = RuntimeEnvironment.getApplication();
		// Reports a connected Wi-Fi network before the screens start, so the rules screen reads
		// it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		// The SSID and BSSID set here are what the screen shows and what the saved Wi-Fi rule
		// stores.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

		Device_setup_fragment_activity setup = DeviceSetupTest.openSettings(MainActivityTest.start(), 0);
		setup.findViewById(R.id.bt_wifi_rules).performClick();
		Intent intent = shadowOf(setup).getNextStartedActivity();
		Wifi_rules_settings rules = Robolectric.buildActivity(Wifi_rules_settings.class, intent).setup().get();
		Database_Controller db = new Database_Controller(rules);
		long id_device = intent.getLongExtra("id_device", 0);
		assertEquals("HomeNet", ((TextView) rules.findViewById(R.id.tv_under_wifi_ssd)).getText().toString());

		rules.findViewById(R.id.btn_save).performClick();
		// With the address fields empty, saving only shows the field_empty toast.
		assertEquals(rules.getString(R.string.field_empty), ShadowToast.getTextOfLatestToast());

		type(rules, R.id.under_wifi_iplan, "127.0.0.1");
		type(rules, R.id.under_wifi_ip_port_lan, "16100");
		rules.findViewById(R.id.btn_save).performClick();
		type(rules, R.id.configurazioneiplan, "127.0.0.2");
		type(rules, R.id.configurazioneipport_lan, "16200");
		rules.findViewById(R.id.btn_save_mobile).performClick();
		List<Wifi_Rule> saved = db.get_Wifi_Rules_by_id_device(id_device);
		// Three rules, of which only one is mobile and holds the address just typed. saved.get(1)
		// is the Wi-Fi rule built from the current network.
		assertEquals(3, saved.size());
		assertEquals("HomeNet 02:00:00:00:00:01 127.0.0.1",
				saved.get(1).getWifi_ssd() + " " + saved.get(1).getMacAddress() + " " + saved.get(1).getIprelay());
		assertEquals("127.0.0.2:16200 ", mobileRules(saved));

		// the list shows the newest first: the mobile rule, then the new Wi-Fi rule
		ListView list = (ListView) rules.findViewById(R.id.listView);
		// Row 1 is the new Wi-Fi rule. Tapping it opens a popup menu, whose delete item is fired
		// through its listener and then confirmed.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		PopupMenu row = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(row).getOnMenuItemClickListener().onMenuItemClick(row.getMenu().findItem(R.id.action_elimina_backup));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		saved = db.get_Wifi_Rules_by_id_device(id_device);
		// The database and the list adapter both drop to two rules, and the mobile rule is
		// untouched.
		assertEquals(2, saved.size());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("127.0.0.2:16200 ", mobileRules(saved));
	}
}
