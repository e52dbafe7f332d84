package com.talvovik.grafica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** J8: the address mode of the JP3 screen; the local address has no board, the others do. */
@RunWith(RobolectricTestRunner.class)
public class AddressModeTest extends BoardTestBase {

	@Before
	public void localAddressWithoutBoard() throws Exception {
		Device device = db.get_device_by_id_JP(1);
		device.setPORT_ADDRESS_LOCALE(freePort());
		device.setIP_ADDRESS_PUBBLICO("127.0.0.1");
		device.setPORT_ADDRESS_PUBBLICO(port);
		db.aggiornaDevice(device);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitText(R.id.RelayAvviso, R.string.Error_unable_to_connect);
	}

	private void network(int type, String ssid, String bssid) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Public: the choice is stored, its address shown and the board read there. */
	@Test
	public void publicAddressIsStoredShownAndRead() {
		tap(R.id.radioIppubblico);
		assertEquals("127.0.0.1: " + port, text(R.id.tv_current_ip_address));
		assertEquals("1", db.getJp_by_RowID_JP(1).getTipoIpAddressInUso());
		waitText(R.id.RelayAvviso, R.string.connessione_stabilita);
	}

	/** Automatic (pro): the rule of the current Wi-Fi, none for another one, the mobile rule on mobile data. */
	@Test
	public void automaticFollowsTheRules() {
		setPro();
		db.insert_new_wifi_rules(1, 1, "Home", "02:00:00:00:00:01", "127.0.0.1", port, "wifi");
		tap(R.id.radioIpauto);
		assertEquals("3", db.getJp_by_RowID_JP(1).getTipoIpAddressInUso());
		network(ConnectivityManager.TYPE_WIFI, "Home", "02:00:00:00:00:01");
		waitText(R.id.RelayAvviso, R.string.connessione_stabilita);
		assertEquals("127.0.0.1: " + port, text(R.id.tv_current_ip_address));

		network(ConnectivityManager.TYPE_WIFI, "Cafe", "02:00:00:00:00:02");
		waitText(R.id.tv_current_ip_address, R.string.no_rules_found_set_one);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_set_wifirules).getVisibility());

		db.deleteWifi_rule_by_id_wifi_rule(2);
		db.insert_new_wifi_rules(1, 1, app.getString(R.string.mobile_network), "none", "127.0.0.1", port, "lte");
		network(ConnectivityManager.TYPE_MOBILE, "", "");
		waitFor(() -> text(R.id.tv_current_ip_address).equals("127.0.0.1: " + port));
		waitText(R.id.RelayAvviso, R.string.connessione_stabilita);
	}
}
