/*
 * Runs the main screen: a navigation drawer supplies a list of elements, and selecting one either
 * swaps the content fragment (Jp entries), opens the scenario settings activity (Scenario entries)
 * or inserts a new scenario record and reloads the drawer (Add_new_element). The drawer list and
 * selected position go into the saved-instance bundle, so a recreated activity reopens the same
 * entry. On a fresh start a terms dialog gates the app. Accepting the terms, or having accepted
 * them before, leads to the pro-version check that may load an interstitial ad. Two checkbox maps
 * are shared with other components through public getters and setters.
 */
package com.talvovik.grafica;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import apps.util.Log;
import apps.util.Toaster;
import apps.util.Utils;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.BillingInAppAndAdsBaseActivity;
import com.talvovik.remoterelay.gestione_db.Add_new_element;
import com.talvovik.remoterelay.gestione_db.CheckBox_container;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.talvovik.remoterelay.gestione_db.Jp;
import com.talvovik.remoterelay.gestione_db.Scenario;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BillingInAppAndAdsBaseActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	private Menu mymenu;
	private Toaster toast;
	private Utils utils;
	/**
	 * Cached result of the inherited purchase check, re-read in onCreate and onResume.
	 */
	private boolean isProVersion = false;
	/**
	 * Cleared once an interstitial has actually been shown, so later checks in this instance do
	 * not load another.
	 */
	private boolean isFirstStart = true;
	/**
	 * Result of reading the stored terms value when the dialog check runs.
	 */
	boolean terminiLetti = false;

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	// Interstitial vars
	private InterstitialAd interstitialAd;

	/**
	 * Elements built by the drawer; indices match drawer positions and are read by
	 * onNavigationDrawerItemSelected.
	 */
	List<Object> lista_elementi_drawer;

	/**
	 * Same object as this, kept for building the terms dialog.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grafica_main);

		toast = new Toaster(this);
		utils = new Utils(this);
		context = this;

		// setStatusBarColor exists only from API 21, and the colour shows only when system-bar
		// backgrounds are drawn and translucent status is off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}
		Log.d("on Create di MainActivity");
		// check if is ProVersion or not
		isProVersion = isProVersion();

		// The layout must contain this fragment, or setUp below throws NullPointerException.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(
									R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		// On recreation the list and position come from onSaveInstanceState, and the stored
		// position is reselected with fromSavedInstanceState false so the content is rebuilt. The
		// terms dialog, and with it the ad check, runs only when there is no saved state.
		if (savedInstanceState != null) {
			lista_elementi_drawer = (List<Object>) savedInstanceState.getSerializable("Lista_elementi");
			if (savedInstanceState.containsKey("position")) {
				actual_position = savedInstanceState.getInt("position");
				onNavigationDrawerItemSelected(actual_position, false);
			}
		} else {
			/**
			 * mostro schermata termini e condizioni
			 */
			DialogAlertAccettazioneTermini();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Re-queried whenever the activity returns to the foreground, so a purchase made in
        // another screen is seen here.
        isProVersion = isProVersion();
	}

	/**
	 * An ad is loaded only when all three hold: not pro, an active connected network, and no
	 * interstitial shown yet. A null NetworkInfo counts as offline.
	 */
	private void checkProVersion() {
		if (!(isProVersion())) {
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				if (isFirstStart) {
					avviaInterstitial();
				}
			}
		}
	}

	/**
	 * Avvio dell'interstitial quando l'utente è in fase di caricamento dell'applicazione
	 */
	private void avviaInterstitial() {

		// Create ad request.

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AD_UNIT_ID);

		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

		Log.d("avvio interstitial ");
		// The ad is shown as soon as it loads. A failure is logged and toasted with a readable
		// reason.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("onAdLoaded");
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
					isFirstStart = false;
				} else {
					Log.d("Interstitial ad was not ready to be shown.");
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

				// For example ERROR_CODE_NO_FILL gives "onAdFailedToLoad (No fill)". An unlisted
				// code maps to "" and gives "onAdFailedToLoad ()".
				String message = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));
				Log.d(message);
				popToast(message);
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);

	}

	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}

	@Override
	public void onListaDrawerElementCreated(List<Object> lista_elementi_drawer) {
		// Stored even when null. A null list opens nothing, and an empty list is only logged.
		this.lista_elementi_drawer = lista_elementi_drawer;
		/**
		 * TODO fare questa chiamata solo se è la prima volta che apro l'App
		 */
		if (lista_elementi_drawer != null) {
			if (lista_elementi_drawer.size() != 0) {
				avviaFragmentAssociataAllElementoDrawer(0,
											lista_elementi_drawer.get(1));
			} else {
					Log.d("lista drawer vuota");
			}
		}
	}

	/**
	 * Drawer position written to the saved state. It starts at 1 until a selection or a restored
	 * value replaces it.
	 */
	int actual_position = 1;

	@Override
	public void onNavigationDrawerItemSelected(int position,boolean fromSavedInstanceState) {
		// update the main content by replacing fragments

		if (!fromSavedInstanceState) {
			// Ignored while the list is null. position must be a valid index into the list.
			if (lista_elementi_drawer != null) {
				actual_position = position;
				avviaFragmentAssociataAllElementoDrawer(position,
						lista_elementi_drawer.get(position));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("Lista_elementi",(Serializable) lista_elementi_drawer);
		outState.putInt("position", actual_position);
	}

	/**
	 * Matching compares exact class names, so subclasses of Jp or Scenario match no branch. A null
	 * elemento_drawer throws NullPointerException.
	 */
	private void avviaFragmentAssociataAllElementoDrawer(int position, Object elemento_drawer) {
		FragmentManager fragmentManager = getFragmentManager();
		if (Jp.class.getName().equals(elemento_drawer.getClass().getName())) {
			// Only tipo "2" opens the digital fragment; any other value, including an unknown one,
			// opens the analog fragment. A null tipo throws. Both fragments get position + 1
			// together with the Jp id and name.
			if (((Jp) elemento_drawer).getTipo_Elemento().equals("2")) {
				// digitale
				fragmentManager
						.beginTransaction()
						.replace(
								R.id.container,
								Jp_digitale_Fragment.newInstance(
										position + 1,
										((Jp) elemento_drawer).getId_jp(),
										((Jp) elemento_drawer).getNome_jp())).commit();
			} else {
				// analogico
				fragmentManager
						.beginTransaction()
						.replace(
								R.id.container,
								Jp_analogico_Fragment.newInstance(position + 1,
										((Jp) elemento_drawer).getId_jp(),
										((Jp) elemento_drawer).getNome_jp())).commit();

			}

		} else if (Scenario.class.getName()
				.equals(elemento_drawer.getClass().getName())) {
			// The scenario id and name travel as extras. The result comes back to onActivityResult
			// under REQUEST_CODE_SETTING, which reloads the drawer.
			Intent intent = new Intent(
					MainActivity.this,
					Device_setup_fragment_activity.class);
			Bundle b = new Bundle();
			b.putLong("id_scenario", ((Scenario) elemento_drawer).getIdscenario());
			b.putString("nome_scenario",((Scenario) elemento_drawer).getNome_scenario());
			intent.putExtras(b);
			startActivityForResult(intent, REQUEST_CODE_SETTING);
		} else if (Add_new_element.class.getName().equals(elemento_drawer.getClass().getName())) {
			utils.avviaAnonymusAnalitics("SET_new_scenario", this);
			popBurntToast(getString(R.string.newscenario));
			// Inserts a base record with the new-scenario label and three fixed strings, then
			// reloads the drawer so the new entry appears.
			Database_Controller mio_data_controller = new Database_Controller(
					MainActivity.this);
			mio_data_controller.insertNewDevice_modo_base(
					getString(R.string.new_scenario_label),
					"JP3:", "JP5:", "JP6:");
			/**
			 * update del navigation Drawer
			 */
			mNavigationDrawerFragment.aggiornaDrawer();

		}
	}

	/**
	 * Must differ from the literal 2 used for the backup-recovery screen, because onActivityResult
	 * tells the two flows apart by code.
	 */
	private static final int REQUEST_CODE_SETTING = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			Log.d("onActivityResult " + requestCode);
		// The drawer is reloaded for any result code here, since the settings screen may have
		// changed or removed a scenario.
		if (requestCode == REQUEST_CODE_SETTING) {
			mNavigationDrawerFragment.aggiornaDrawer();
			/**
			 * utilizzo questa chiamata per indicare che ho cancellato uno scenario dalla lista
			 */
				Log.d("message da scenario setting ho CAncellato scenario");
		}
		// BACKUP-RECOVERY AVVISA CHE è STATO SVOLTO UN RECOVERY
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// Code 2 comes from the backup-recovery menu item, and the drawer is reloaded only
			// when that screen reports RESULT_OK.
			mNavigationDrawerFragment.aggiornaDrawer();
				Log.d("message da backup recovery " + resultCode);
		}
	}

	public void onSectionAttached(String title) {
		// Stored only; the title reaches the action bar when restoreActionBar runs.
		mTitle = title;
	}

	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu must contain both ids, because the returned items are used without null checks.
		MenuItem item_action_pro_version = menu.findItem(R.id.action_buy_pro_version);
		MenuItem item_action_test = menu.findItem(R.id.action_test);

		// The test item is visible only in debug mode. The buy item is hidden once the purchase
		// check reports pro.
		if (Log.isInDebugMode()) {
			item_action_test.setVisible(true);
		} else {
			item_action_test.setVisible(false);
		}

		if (isProVersion()) {
			item_action_pro_version.setVisible(false);
		} else {
			item_action_pro_version.setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_privacy:
			Intent intent = new Intent(MainActivity.this, Privacy.class);
			startActivity(intent);
			return true;
		case R.id.action_backup_recovery:
			Intent intent2 = new Intent(MainActivity.this,Backup_recovery.class);
			// Started for a result with code 2, matching the check in onActivityResult.
			startActivityForResult(intent2, 2);
			return true;
		case R.id.action_more_apps:
			toTalvovikMarketSearch();
			return true;
		case R.id.action_buy_pro_version:
			utils.avviaAnonymusAnalitics("USE_buy_rec_pro_version", this);
			navigate().toPurchaseProVesionActivity();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void setLista_elementi_drawer(List<Object> lista_elementi_drawer) {
		this.lista_elementi_drawer = lista_elementi_drawer;
	}
	
	private byte[] fromList_to_byte_array(List<Object> lista_elementi_drawer) {
		byte[] serializedList=null;
	     try {
	            // Serialize data object to a byte array
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            ObjectOutputStream oos = new ObjectOutputStream(baos);
	            oos.writeObject(lista_elementi_drawer);
	            serializedList = baos.toByteArray();
	     } catch (IOException e) {
	            e.printStackTrace();
	     }
	     return serializedList;
	}
	
	private List<Object>  from_byte_array_to_List(byte[] serializedList) throws IOException {
	     try {
				ObjectInputStream ois = new ObjectInputStream(
						new ByteArrayInputStream(serializedList));
				List<Object> lista_nuova = (List<Object>) ois.readObject();
				ois.close();
				return lista_nuova;
			 } catch (IOException e) {
			         e.printStackTrace();
			 } catch (ClassNotFoundException e) {
			         e.printStackTrace();
			 }
	     return null;
	}

	public void toTalvovikMarketSearch() {
		utils.avviaAnonymusAnalitics("USE_activity_more_apps", this);
		// If no installed app handles the market scheme, startActivity throws
		// ActivityNotFoundException.
		String url = "market://search?q=pub:ExamplePublisher";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);

	}

	@Override
	public void onBackPressed() {
		// When the drawer is closed, Back opens it instead of leaving. A second Back, with the
		// drawer open, runs the default behaviour.
		if (mNavigationDrawerFragment.isDrawerOpen()) {
			super.onBackPressed();
		} else {
			((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT);
		}
	}

	/**
	 * Both maps are returned as the live instances, so changes made by callers through the getters
	 * are seen by every other holder. The basket groups one Integer-keyed map per Long key.
	 */
	private HashMap<Integer , CheckBox_container> checkbox_container_hash_map = new HashMap<Integer, CheckBox_container>();
	private HashMap<Long, HashMap<Integer , CheckBox_container>> checkbox_container_basket = new HashMap<Long, HashMap<Integer , CheckBox_container>>();

	public HashMap<Integer , CheckBox_container> getCheckbox_container_hash_map() {
		return checkbox_container_hash_map;
	}

	public void setCheckbox_container_hash_map(HashMap<Integer , CheckBox_container> checkbox_container_hash_map) {
		this.checkbox_container_hash_map = checkbox_container_hash_map;
	}

	
	public HashMap<Long, HashMap<Integer , CheckBox_container>> getCheckbox_container_basket() {
		return checkbox_container_basket;
	}

	public void setCheckbox_container_basket(HashMap<Long, HashMap<Integer , CheckBox_container>> checkbox_container_basket) {
		this.checkbox_container_basket = checkbox_container_basket;
	}
	public boolean isProversion() {
		// Calls the inherited purchase check each time rather than returning the cached field.
		return isProVersion();
	}

	/*
	 * Dialog Inizio APP
	 */
	private void DialogAlertAccettazioneTermini() {
		String terminiaccettati = loadDataString("terminiaccettati");
		// A stored value of "not_used" or "no" means the terms are not yet accepted, and any other
		// value counts as accepted. Accepting stores "yes", runs the pro/ad check and closes the
		// dialog. Dismissing closes the dialog and finishes the activity.
		if (terminiaccettati.equals("not_used") || terminiaccettati.equals("no")) {
			terminiLetti = false;
		} else {
			terminiLetti = true;
		}

		if (!terminiLetti) {

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
			dialog.setContentView(R.layout.dialogcustom);
			dialog.setTitle(R.string.terms_and_conditions);
			dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
					R.drawable.ic_launcher2);

			Button bt_accept = (Button) dialog
					.findViewById(R.id.button_accept);
			bt_accept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveData("terminiaccettati", "yes");
					checkProVersion();
					dialog.dismiss();
				}
			});
			Button bt_dismiss = (Button) dialog
					.findViewById(R.id.button_dismiss);
			bt_dismiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
		} else {
			checkProVersion();
		}
	}

	public boolean isTerminiLetti() {
		return terminiLetti;
	}
}
