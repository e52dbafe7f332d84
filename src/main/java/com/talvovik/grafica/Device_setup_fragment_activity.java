package com.talvovik.grafica;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import apps.util.MyDialog;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.talvovik.remoterelay.gestione_db.Jp;

import utils.Base_inApp_FragmentActivity;

/**
 * Settings of one scenario: the device page, then one page per module ("3" and "5" relays, "6"
 * analog inputs). Save writes every page; delete removes the scenario after confirming.
 */
public class Device_setup_fragment_activity extends Base_inApp_FragmentActivity {

	private long id_scenario = 0;
	private String nome_scenario = "";
	private Database_Controller database_controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_setup_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			id_scenario = b.getLong("id_scenario");
			nome_scenario = b.getString("nome_scenario");
		}
		database_controller = new Database_Controller(this);

		// after a recreation the fragment manager brings the pages back by itself
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.setup_container, Setup_device_Fragment.newInstance(1, id_scenario, nome_scenario));
			int sectionNumber = 2;
			for (Jp jp : database_controller.getJp_by_RowID_Scenario_groupbyTipo(id_scenario)) {
				if (jp.getTIPO_JP3_5_6().equals("6")) {
					transaction.add(R.id.setup_container,
							Setup_jp_analogico_Fragment.newInstance(sectionNumber, id_scenario, jp.getTIPO_JP3_5_6()));
				} else {
					transaction.add(R.id.setup_container,
							Setup_jp_digitale_Fragment.newInstance(sectionNumber, id_scenario, jp.getTIPO_JP3_5_6()));
				}
				sectionNumber++;
			}
			transaction.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_device_setup, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			if (saveInDb()) {
				popToast(getString(R.string.updated));
			} else {
				popToast(getString(R.string.error));
			}
			return true;
		case R.id.action_delete:
			new MyDialog(this, null, getString(R.string.dialog_sei_sicuro_che_vuoi_procedere_eliminazione),
					getString(R.string.yes), getString(R.string.no)) {

				@Override
				public void positiveButton() {
					database_controller.deleteScenario_by_id_scenario(id_scenario);
					finish();
				}

				@Override
				public void negativeButton() {
				}
			};
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Every page is written even if an earlier one fails; true only if all succeed.
	 */
	private boolean saveInDb() {
		boolean status_aggiornamento = true;
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof Setup_device_Fragment) {
				status_aggiornamento = ((Setup_device_Fragment) fragment).saveInDb() && status_aggiornamento;
			} else if (fragment instanceof Setup_jp_digitale_Fragment) {
				status_aggiornamento = ((Setup_jp_digitale_Fragment) fragment).saveInDb() && status_aggiornamento;
			} else if (fragment instanceof Setup_jp_analogico_Fragment) {
				status_aggiornamento = ((Setup_jp_analogico_Fragment) fragment).saveInDb() && status_aggiornamento;
			}
		}
		return status_aggiornamento;
	}

	/**
	 * Public, for the setup pages: isProVersion() is protected.
	 */
	public boolean isProversion() {
		return isProVersion();
	}
}
