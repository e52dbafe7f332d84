package com.talvovik.grafica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.talvovik.remotecontrolrelay.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowTextToSpeech;

import board.RelayBoard;

/** J6: the speak button, the recognizer's words and the relay labels of the JP3 screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest extends BoardTestBase {

	/** Taps speak and answers the recognizer with words; returns what the screen speaks. */
	private String say(String words) {
		tap(R.id.img_bottone_rosso);
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words))));
		waitSent();
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	/** An on word and one label switch that relay on, even when said twice. */
	@Test
	public void onWordAndALabelSwitchThatRelay() {
		start();
		assertEquals("Switching on kitchen tv", say("on kitchen tv"));
		assertEquals(4, board.mask(RelayBoard.JP3));
		say("start kitchen tv");
		assertEquals(4, board.mask(RelayBoard.JP3));
		assertEquals("Switching off kitchen tv", say("off kitchen tv"));
		assertEquals(0, board.mask(RelayBoard.JP3));
	}

	/** A word list that starts with a space still tells an off command from an on one. */
	@Test
	public void wordsStartingWithASpaceStillTellOnFromOff() {
		board.setMask(RelayBoard.JP3, 4);
		db.aggiorna_Commands_Scenario_by_rowId_scenario(db.get_all_scenario_and_position().get(0).getIdscenario(),
				" on, open, start", "off, close, stop");
		start();
		assertEquals("Switching off kitchen tv", say("off kitchen tv"));
		assertEquals(0, board.mask(RelayBoard.JP3));
	}

	/** No label, or two labels as good, give the spoken prompt and switch nothing. */
	@Test
	public void noLabelOrTwoLabelsGiveThePrompt() {
		board.setMask(RelayBoard.JP3, 5);
		start();
		assertEquals(app.getString(R.string.msg_di_ripetere), say("on garage"));
		assertEquals(app.getString(R.string.msg_piu_scelte_possibili), say("on kitchen"));
		assertEquals(5, board.mask(RelayBoard.JP3));
	}
}
