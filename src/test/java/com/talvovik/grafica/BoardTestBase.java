package com.talvovik.grafica;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.talvovik.remoterelay.gestione_db.Device;
import com.talvovik.remoterelay.gestione_db.database;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import apps.util.MyCrypto;
import board.RelayBoard;
import utils.ItemsPurchased;

/**
 * Starts the relay board stand-in on a free loopback port, writes the default scenario with its
 * device at 127.0.0.1 and that port through the app's Database_Controller, terms accepted.
 */
public abstract class BoardTestBase {
	protected Application app = RuntimeEnvironment.getApplication();
	protected Database_Controller db;
	protected RelayBoard board;
	protected String port;
	protected MainActivity activity;

	@Before
	public void startBoard() throws Exception {
		// The app keeps its database helper in a static field: a new test has a new data folder.
		ReflectionHelpers.setStaticField(database.class, "istanza", null);
		db = new Database_Controller(app);
		port = freePort();
		board = newBoard();
		app.getSharedPreferences("hide", 0).edit().putString("terminiaccettati", "yes").commit();
		db.insertNewDevice_modo_base(app.getString(R.string.new_scenario_label), "JP3:", "JP5:", "JP6:");
		Device device = db.get_device_by_id_JP(1);
		device.setIP_ADDRESS_LOCALE("127.0.0.1");
		device.setPORT_ADDRESS_LOCALE(port);
		db.aggiornaDevice(device);
	}

	@After
	public void stopBoard() throws Exception {
		board.stop();
	}

	protected static String freePort() throws Exception {
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			return "" + socket.getLocalPort();
		}
	}

	protected RelayBoard newBoard() throws Exception {
		return new RelayBoard(Integer.parseInt(port), "private", 512, 1023, 0, 0, 0, 0, 0, 0);
	}

	protected void setPro() {
		app.getSharedPreferences("hide", 0).edit()
				.putString(ItemsPurchased.SKU_PRO_VERSION, new MyCrypto().encrypt_String("ok")).commit();
	}

	/** Starts MainActivity, which opens the JP3 screen and reads its relays. */
	protected void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitText(R.id.RelayAvviso, R.string.connessione_stabilita);
	}

	/** Runs the main looper until cond holds, while the app's SNMP threads work. */
	protected void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	/** Waits until the screen's progress dialog is gone: the last request has its answer. */
	protected void waitSent() {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	protected void waitText(int id, int string) {
		waitFor(() -> text(id).equals(app.getString(string)));
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected boolean checked(int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	protected void tap(int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
