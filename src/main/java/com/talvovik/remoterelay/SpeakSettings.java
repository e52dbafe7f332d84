/*
 * Shows and edits the spoken on and off commands of one scenario. onCreate reads the scenario id
 * from the intent, loads that scenario through Database_Controller and then calls
 * inizializzazione. inizializzazione copies the two command strings into the text fields and wires
 * the update button. Saving writes the trimmed text back under the same id, but only when
 * isProVersion holds; otherwise an unlock dialog appears.
 */
package com.talvovik.remoterelay;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import apps.util.Toaster;
import apps.util.Utils;

import com.talvovik.grafica.Backup_recovery;
import com.talvovik.grafica.Privacy;
import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Constant;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.talvovik.remoterelay.gestione_db.Scenario;

import zensabex.PurchaseProVesionActivity;

public class SpeakSettings extends BillingInAppAndAdsBaseActivity {

	private Database_Controller database_controller;
	private Scenario scenario;
	private EditText commands_on = null;
	private EditText commands_off = null;
	private ImageView updateButton = null;
	private Toaster popToast;
	private Context context;
	private String commands_on_str = "";
	private String commands_off_str = "";
	/**
	 * Stays 0 when the intent carries no id_scenario extra, and that 0 is then used both for the
	 * lookup and for the later update.
	 */
	private long id_scenario = 0;
	private Utils utils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.speak_setting);

		context = this;

		showGlobalContextActionBar();

		// Keeps the keyboard hidden on opening even though the screen holds editable text fields.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		utils = new Utils(context);

		utils.avviaAnonymusAnalitics(Constant.SET_SPEAK_COMMAND, this);

		Bundle b = getIntent().getExtras();
		popToast = new Toaster(this);

		// getExtras returns null when the intent has no extras, so the null check must come before
		// the key lookup.
		if (b != null) {
			if (b.containsKey("id_scenario")) {
				id_scenario = b.getLong("id_scenario");
			}
		}

		database_controller = new Database_Controller(this);

		/*
		 * Pick up scenario details by id_scenario
		 */
		scenario = database_controller
				.get_scenario_by_id_scenario(id_scenario);

		// Must run after scenario is loaded, because it reads the command strings from it.
		inizializzazione();
	}

	private void showGlobalContextActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(R.drawable.ic_action_mic);
		actionBar.setTitle(getString(R.string.title_settaggi_comandi_vocali));
	}

	/*
	 * Initialization
	 */
	private void inizializzazione() {

		commands_on = (EditText) findViewById(R.id.et_on_commands);
		commands_off = (EditText) findViewById(R.id.et_off_commands);
		updateButton = (ImageView) findViewById(R.id.bt_update);

		/*
		 * Pick up commands from scenario and set it in the layout
		 */
		commands_on_str = scenario.getCommands_on();
		commands_off_str = scenario.getCommands_off();
		commands_on.setText(commands_on_str);
		commands_off.setText(commands_off_str);

		/*
		 * button listener
		 */
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checked on each click rather than at setup, so the outcome follows the current
				// pro state.
				if (isProVersion()) {
					utils.vibrate();
					// Both fields are trimmed before saving, so " lights on " is stored as "lights
					// on"; the boolean result picks the success or error toast.
					boolean result = database_controller
							.aggiorna_Commands_Scenario_by_rowId_scenario(
									id_scenario, commands_on.getText()
											.toString().trim(), commands_off
											.getText().toString().trim());
					if (result) {
						popToast(getString(R.string.updated));
					} else {
						popToast(getString(R.string.error));
					}
				} else {
					utils.dialogUnlockProVersion(SpeakSettings.this);
				}
			}
		});
	}

	/*
	 * ########################################################## Create menu
	 * ####
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Order starts at 1 and rises only when an item is added, so the last item gets 4 for free
		// users and 3 for pro users, whose menu leaves out the purchase entry.
		int order = 1;
		final int GROUPA = 0;
		menu.add(GROUPA, 0, order, getString(R.string.privacy));
		order++;
		menu.add(GROUPA, 1, order, getString(R.string.backup_recovery));
		order++;
		if (!isProVersion()) {
			menu.add(GROUPA, 2, order, getString(R.string.getProVersion));
			order++;
		}
		menu.add(GROUPA, 3, order, getString(R.string.moreapps));

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	/*
	 * ########################################################## Processing
	 * menu ######
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Ids 0 to 3 match the items added in onCreateOptionsMenu; home comes from the up arrow
		// enabled in showGlobalContextActionBar.
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent(this, Privacy.class);
			startActivity(intent);
			break;
		case 1:
			Intent intent1 = new Intent(this, Backup_recovery.class);
			startActivityForResult(intent1, 2);
			break;
		case 2:
			utils.avviaAnonymusAnalitics(Constant.USE_BUY_PRO_VERSIO, this);
			Intent intent2 = new Intent(context, PurchaseProVesionActivity.class);
			startActivityForResult(intent2, Constant.REQUEST_ITEM_PURCHASE);
			break;
		case 3:
			utils.avviaAnonymusAnalitics(Constant.USE_MORE_APPS, this);
			String url = "market://search?q=pub:ExamplePublisher";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		case android.R.id.home:
			// The up arrow just closes this screen instead of starting a parent activity.
			finish();
			break;
		default:
			// Any other id goes to the superclass, whose answer is returned.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
