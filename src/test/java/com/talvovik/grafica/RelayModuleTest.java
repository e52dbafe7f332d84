package com.talvovik.grafica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Device;
import com.talvovik.remoterelay.gestione_db.Jp_item;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import board.RelayBoard;

/** J3 to J5 on the JP3 screen against the relay board stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RelayModuleTest extends BoardTestBase {

	/** J3: refresh reads the mask; bit i ticks relay i+1. */
	@Test
	public void refreshReadsTheMaskIntoTheBoxes() {
		start();
		board.setMask(RelayBoard.JP3, 0x82);
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		waitFor(() -> checked(R.id.ch2));
		assertTrue(checked(R.id.ch8));
		assertFalse(checked(R.id.ch1) || checked(R.id.ch3) || checked(R.id.ch7));
	}

	/** J3: the board answers no request of another password. */
	@Test
	public void wrongPasswordShowsTheErrorText() {
		Device device = db.get_device_by_id_JP(1);
		device.setPASSWORD_DEVICE("public");
		db.aggiornaDevice(device);
		activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		waitText(R.id.RelayAvviso, R.string.Error_unable_to_connect);
	}

	/** J4: ticking relays 1 and 4 sends the whole mask, 9. */
	@Test
	public void tickingRelaysOneAndFourSendsNine() {
		start();
		tap(R.id.ch1);
		waitFor(() -> board.mask(RelayBoard.JP3) == 1);
		tap(R.id.ch4);
		waitFor(() -> board.mask(RelayBoard.JP3) == 9);
		waitText(R.id.RelayAvviso, R.string.done);
	}

	/** J4: a failed send puts back the box and the state of the switched relay only. */
	@Test
	public void failedSendRestoresOnlyTheSwitchedRelay() throws Exception {
		board.setMask(RelayBoard.JP3, 1);
		start();
		board.stop();
		tap(R.id.ch4);
		waitText(R.id.RelayAvviso, R.string.Error_unable_to_connect);
		assertFalse(checked(R.id.ch4));
		assertTrue(checked(R.id.ch1));
		board = newBoard();
		tap(R.id.ch2);
		waitFor(() -> board.mask(RelayBoard.JP3) == 3);
	}

	/** J5: without pro the unlock dialog; with pro the relay goes on, and off after 10 s. */
	@Test
	public void timerIsProAndSwitchesTheRelayBack() {
		start();
		tap(R.id.RelayPannelButtonCh1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_get_pro_version), shadowOf(dialog).getMessage());
		assertEquals(0, board.mask(RelayBoard.JP3));
		dialog.dismiss();
		setPro();
		tap(R.id.RelayPannelButtonCh1);
		waitText(R.id.RelayAvviso, R.string.done);
		assertEquals(1, board.mask(RelayBoard.JP3));
		assertTrue(checked(R.id.ch1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		waitFor(() -> board.mask(RelayBoard.JP3) == 0);
		assertFalse(checked(R.id.ch1));
	}

	/** Opens the drawer entry at position: 1 is JP3, 2 is JP5. */
	private void open(int position) {
		shadowOf((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the screen shows the relay's timer as running. */
	private boolean timerRed(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable())
				.getCreatedFromResId() == R.drawable.ic_action_time_red;
	}

	/** J5: a JP3 countdown that ends while JP5 is shown leaves JP5's running countdown known. */
	@Test
	public void countdownEndingOnAnotherModuleKeepsItsTimers() {
		List<Jp_item> items = db.get_Jp_item_by_rowID_JP(2);
		items.get(1).setFrequenzaAggiornamento(60000);
		db.aggiornaJP_items(items);
		setPro();
		start();
		tap(R.id.RelayPannelButtonCh1);
		waitSent();
		open(2);
		tap(R.id.RelayPannelButtonCh2);
		waitSent();
		assertEquals(2, board.mask(RelayBoard.JP5));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		waitFor(() -> board.mask(RelayBoard.JP3) == 0);
		open(2);
		assertTrue(timerRed(R.id.RelayPannelButtonCh2));
	}

	/** J5: a countdown started before the screen was rebuilt stays known after another starts. */
	@Test
	public void rebuiltScreenKeepsRunningCountdowns() {
		setPro();
		start();
		tap(R.id.RelayPannelButtonCh1);
		waitSent();
		open(1);
		tap(R.id.RelayPannelButtonCh2);
		waitSent();
		assertEquals(3, board.mask(RelayBoard.JP3));
		open(1);
		assertTrue(timerRed(R.id.RelayPannelButtonCh1));
	}
}
