/*
 * Runs the Privacy and main screens under Robolectric and checks two things: the consent box gates
 * analytics hits, counted as Analytics-tagged log lines, and a purchase the billing stub answers
 * unpaid leaves pro locked.
 */
package zensabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.talvovik.grafica.MainActivity;
import com.talvovik.grafica.Privacy;
import com.talvovik.remotecontrolrelay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProAndPrivacyTest {

	/**
	 * ShadowLog keeps every line logged in the test, so this counts all hits sent since the test
	 * began.
	 */
	private static long hits() {
		return ShadowLog.getLogsForTag("Analytics").size();
	}

	/** J12: with the box unticked no hit is sent; ticked again, hits come back. */
	@Test
	public void consentOffStopsAnalyticsHits() {
		Activity privacy = Robolectric.buildActivity(Privacy.class).setup().get();
		assertEquals(1, hits());
		CheckBox consent = (CheckBox) privacy.findViewById(R.id.configurazione_fast_start);
		assertTrue(consent.isChecked());
		consent.performClick();
		// A new Privacy screen with the box unticked leaves the count at 1, so the unticked state
		// carries over to new instances.
		Robolectric.buildActivity(Privacy.class).setup();
		assertEquals(1, hits());
		consent.performClick();
		// Ticked again, the next setup adds one hit, taking the count from 1 to 2.
		Robolectric.buildActivity(Privacy.class).setup();
		assertEquals(2, hits());
	}

	/** J16: buying answers unpaid, the failure shows and pro stays locked. */
	@Test
	public void buyingProAnswersUnpaidAndStaysLocked() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_buy_pro_version));
		Intent buy = shadowOf(main).getNextStartedActivity();
		assertEquals(PurchaseProVesionActivity.class.getName(), buy.getComponent().getClassName());

		Activity purchase = Robolectric.buildActivity(PurchaseProVesionActivity.class, buy).setup().get();
		// The purchase screen closes during its own setup with a cancelled result, because the
		// purchase answers unpaid.
		assertTrue(purchase.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
		// Robolectric does not hand the result back on its own, so it is delivered to main by
		// hand.
		shadowOf(main).receiveResult(buy, shadowOf(purchase).getResultCode(), null);
		assertEquals("Failed to purchase Item", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isProversion());

		// While pro is locked, the Ch1 cronometer button opens the get-pro dialog.
		main.findViewById(R.id.RelayPannelButtonCronometerCh1).performClick();
		AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_get_pro_version),
				shadowOf(unlock).getMessage().toString());
	}
}
