/*
 * Shows up to eight relays of one JP record as checkboxes, switches them on a device over SNMP and
 * reads their state back. onCreate loads the JP items, scenario, device and JP from the database,
 * and onCreateView wires the widgets and picks the device address from the local, public or
 * automatic radio choice. Every switch flips a per-relay CheckBox_container in the static basket,
 * which is keyed by JP row id, and then runs InvioSegnale. InvioSegnale turns all eight containers
 * into one bitmask and sends it, while RiceviSegnale reads a mask and writes it back into the
 * containers and boxes. Timed switching, voice commands and Wi-Fi rule address selection all end
 * in the same send path, and the basket and the running countdowns live in static maps that
 * outlive a single fragment instance.
 */
package com.talvovik.grafica;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import apps.util.Log;
import apps.util.Toaster;
import apps.util.Utils;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.CheckBox_container;
import com.talvovik.remoterelay.gestione_db.Constant;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.talvovik.remoterelay.gestione_db.Device;
import com.talvovik.remoterelay.gestione_db.Jp;
import com.talvovik.remoterelay.gestione_db.Jp_item;
import com.talvovik.remoterelay.gestione_db.Scenario;
import com.talvovik.remoterelay.gestione_db.Wifi_Rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;

import snm.MYSNMP;

import utils.Util_tools;

/**
 * Implements OnInitListener so the TextToSpeech engine built in onCreate reports back to onInit
 * once it is ready.
 */
public class Jp_digitale_Fragment extends Fragment implements
TextToSpeech.OnInitListener {

	private static final String ARG_ROW_ID_JP = "id_jp";
	private static final String ARG_ROW_ID_JP_SCENARIO = "id_scenario";
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * These four statics are shared by every instance, so row_id_JP always names the JP that was
	 * set up most recently, and the countdown callbacks compare against it.
	 */
	private static long row_id_scenario = 0;
	private static long row_id_JP = 0;
	private static long row_id_device = 0;
	private static String nome_jp = "";
	private TextToSpeech tts;
	/**
	 * Index i of each widget array belongs to relay i (0-based). Entries are filled only for i
	 * below jpItems.size() in inizializza_elementi_Grafici.
	 */
	private static TextView[] RelayLabelCh = new TextView[8];
	public static CheckBox[] checkBoxes = new CheckBox[8];
	public static TextView[] RelayCronometerCh = new TextView[8];
	public static ImageView[] RelayButtonTimerCh = new ImageView[8];
	public static TextView[] RelayBarraCh = new TextView[8];
	/**
	 * Holds nine slots because the countdown end stores its task at numRelay (1 to 8), while the
	 * other paths store at indexes 0 to 7.
	 */
	private static AsyncTask[] asyncTasks = new AsyncTask[9];
	/**
	 * Maps a JP row id to relay index (0-based) to its running countdown. Being static, it keeps
	 * timers reachable after the fragment is recreated.
	 */
	private static HashMap<Long, HashMap<Integer, CountDownTimer>> countDownTimer_r = new HashMap<Long, HashMap<Integer, CountDownTimer>>();
	/**
	 * Maps a JP row id to relay index to the stored checked state. The mask sent to the device is
	 * built from here, not from the widgets.
	 */
	private static HashMap<Long, HashMap<Integer, CheckBox_container>> checkbox_container_basket = new HashMap<Long, HashMap<Integer, CheckBox_container>>();
	private ImageView btnSpeak;
	private ImageView btn_set_wifirules;
	private TextView current_ip_address;
	private RadioButton radioip_locale;
	private RadioButton radioip_pubblico;
	private RadioButton radioip_auto;
	private Device device;
	String[] comandi;
	private Scenario scenario;
	private Toaster toast;
	private View rootView;
	Context context;
	Activity myactivity;
	private Database_Controller database_controller;
	ArrayList<Wifi_Rule> wifirules;
	private Menu mymenu;
	/**
	 * Records whether the receiver is registered, so stopScanningNetworkStatus unregisters only
	 * what was actually registered.
	 */
	private boolean isRegistered_networkChangeStatus_receiver = false;
	private NetworkChangeStatus_Receiver networkChangeStatus_receiver;
	private Utils utils;
	/**
	 * Allows exactly one automatic state read when the menu is first built. onAttach clears it
	 * when the activity's isTerminiLetti is false.
	 */
	boolean canAutomaticallyRefresh = true;
	Handler handler = null;
	Bundle b = null;
	/**
	 * Set to true when a countdown starts and back to false when the "wait_button" message
	 * restores the normal icon.
	 */
	public boolean[] RelayButtonTimerisRed = { false, false, false, false,
			false, false, false, false };
	public boolean[] countDownisRunnig = { false, false, false, false, false,
			false, false, false };
	/**
	 * Relay index to countdown for this JP. onCreate swaps it for the shared map already stored in
	 * countDownTimer_r, if there is one.
	 */
	private HashMap<Integer, CountDownTimer> countDownTimer_hash_map = new HashMap<Integer, CountDownTimer>();
	/**
	 * Relay index to container for this JP. It is filled while the widgets are built and then
	 * stored in the basket under row_id_JP.
	 */
	private HashMap<Integer, CheckBox_container> checkbox_container_hash_map = new HashMap<Integer, CheckBox_container>();
	private TextView avviso = null;
	List<Jp_item> jpItems;
	/**
	 * "2" selects the local address and "1" the public one. Any other value selects automatic
	 * mode, and the auto radio writes "3".
	 */
	String Jp_Tipo_ip_address = "2";
	/**
	 * "not_used" marks that no address has been chosen yet. The synchronized accessors guard it
	 * because background tasks read it.
	 */
	private String IPAddress = "not_used";
	private String IpPort = "";
	private String SnmpSocket = "";
	private String Password = "";
	/**
	 * Request code for the speech recognizer, matched again in onActivityResult.
	 */
	protected final int REQ_CODE_SPEECH_INPUT = 100;
	private String packageName;
	private Jp jp;
	boolean primoAttach = true;

	/**
	 * Plain getter for this JP's relay-to-container map.
	 */
	public HashMap<Integer, CheckBox_container> getCheckbox_container_hash_map() {
		return checkbox_container_hash_map;
	}

	/**
	 * Replaces this JP's map. The basket keeps whatever map was stored in it earlier.
	 */
	public void setCheckbox_container_hash_map(
			HashMap<Integer, CheckBox_container> checkbox_container_hash_map) {
		this.checkbox_container_hash_map = checkbox_container_hash_map;
	}

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static Jp_digitale_Fragment newInstance(int sectionNumber,
			long id_jp, String nomejp) {
		// The JP id and name are written to statics before the instance exists. The id is also
		// stored in the arguments, where onCreate reads it back.
		row_id_JP = id_jp;
		nome_jp = nomejp;
		Jp_digitale_Fragment fragment = new Jp_digitale_Fragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putLong(ARG_ROW_ID_JP, id_jp);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Empty constructor; the fragment is set up through newInstance and its arguments.
	 */
	public Jp_digitale_Fragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is cached as the context for the toaster, utils, the database, dialogs and
		// the receiver registration.
		context = getActivity();
		toast = new Toaster(context);
		utils = new Utils(context);
		setHasOptionsMenu(true);
		packageName = getActivity().getPackageName();
		inizializzaCheckInternetConnection();
		database_controller = new Database_Controller(getActivity());
		// The id is read again from this fragment's own arguments, because a later newInstance
		// call may have overwritten the static.
		row_id_JP = getArguments().getLong(ARG_ROW_ID_JP);
		// Countdowns still running for this JP stay in its one map, so new ones are added to it.
		if (countDownTimer_r.containsKey(row_id_JP))
			countDownTimer_hash_map = countDownTimer_r.get(row_id_JP);
		jpItems = database_controller.get_Jp_item_by_rowID_JP(row_id_JP);
		// The scenario id comes from the first item only. With no items, row_id_scenario keeps its
		// previous static value, which starts at 0.
		if (jpItems.size() > 0) {
			row_id_scenario = jpItems.get(0).getROW_ID_SCENARIO();
		}

		scenario = database_controller
				.get_scenario_by_id_scenario(row_id_scenario);
		device = database_controller.get_device_by_id_JP(row_id_JP);
		// The device row id is used later to look up Wi-Fi rules and is passed to the Wi-Fi rules
		// screen.
		row_id_device = device.getKeyRowid();
		jp = database_controller.getJp_by_RowID_JP(row_id_JP);
		// The address mode stored on the JP decides which radio is checked in checkRadioButtonIp.
		Jp_Tipo_ip_address = jp.getTipoIpAddressInUso();
		// The engine initializes asynchronously and reports the outcome through onInit.
		tts = new TextToSpeech(getActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_jp_digitale,
				container, false);
		this.rootView = rootView;
		// Order matters here: the widgets must exist before inizializzaDevice sets the radios and
		// address text, and before settaComandiVocali reads the relay labels.
		inizializza_elementi_Grafici(rootView);
		inizializzaDevice();
		settaComandiVocali();
		radio_onclick();
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		// onAttach runs before onCreate, so the activity's basket is in place by the time the
		// widgets look up stored relay states.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(nome_jp);
		myactivity = activity;
		setCheckbox_container_basket(((MainActivity) activity)
				.getCheckbox_container_basket());
		// When the activity's isTerminiLetti reports false, the automatic state read in
		// onCreateOptionsMenu is skipped.
		if (!(((MainActivity) activity).isTerminiLetti()))
			canAutomaticallyRefresh = false;
	}

	public static void setCheckbox_container_basket(
			HashMap<Long, HashMap<Integer, CheckBox_container>> checkbox_container_basket_t) {
		// Replaces the static basket with the activity's map, so every fragment instance and the
		// activity work on one set of relay states.
		if (checkbox_container_basket != null)
			checkbox_container_basket = checkbox_container_basket_t;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Existing items are cleared first, so the inflated JP menu replaces what was there
		// instead of adding to it.
		menu.clear();
		inflater.inflate(R.menu.menu_jp, menu);
		getActivity().getActionBar().setTitle(nome_jp);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		mymenu = menu;
		// The first menu build triggers one state read. The flag is then cleared so later menu
		// rebuilds do not read again.
		if (canAutomaticallyRefresh) {
			refreshStatoRelay(menu);
			canAutomaticallyRefresh = false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// action_test logs the whole basket, and action_refresh vibrates and then reads the relay
		// state. Every item returns true.
		switch (item.getItemId()) {
		case R.id.action_test:
			leggiStato();
			break;
		case R.id.action_refresh:
			utils.vibrate();
			refreshStatoRelay(item);
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		((MainActivity) myactivity)
				.setCheckbox_container_basket(checkbox_container_basket);
		// Unregisters the network receiver while the fragment is not in the foreground.
		stopScanningNetworkStatus();

	}

	private void inizializza_elementi_Grafici(View rootView) {
		// Looks up the fixed widgets first. The per-relay widgets are found later by resource
		// names built at runtime.
		current_ip_address = (TextView) rootView
				.findViewById(R.id.tv_current_ip_address);
		radioip_locale = (RadioButton) rootView
				.findViewById(R.id.radioIplocale);
		radioip_pubblico = (RadioButton) rootView
				.findViewById(R.id.radioIppubblico);
		radioip_auto = (RadioButton) rootView.findViewById(R.id.radioIpauto);
		btnSpeak = (ImageView) rootView.findViewById(R.id.img_bottone_rosso);
		btn_set_wifirules = (ImageView) rootView
				.findViewById(R.id.btn_set_wifirules);
		btn_set_wifirules.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				to_wifi_rules_setting();
			}
		});
		btnSpeak.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				utils.avviaAnonymusAnalitics("USE_command_speak",
						getActivity());
				promptSpeechInput();
			}
		});
		// The handler is created on the UI thread, so TimerTask callbacks that go through
		// notifyMessage end up updating views on that thread.
		handler = new UpdateGui();
		b = new Bundle();
		avviso = (TextView) rootView.findViewById(R.id.RelayAvviso);

		// For relay i the layout must provide ids such as RelayLabelCh1, ch1, RelayBarraCh1,
		// RelayPannelButtonCronometerCh1 and RelayPannelButtonCh1 (here i = 0). getIdentifier
		// resolves these names at runtime.
		for (int i = 0; i < jpItems.size(); i++) {
			String relaylabelCh = "RelayLabelCh" + (i + 1);
			RelayLabelCh[i] = (TextView) rootView.findViewById(getResources()
					.getIdentifier(relaylabelCh, "id", packageName));
			RelayLabelCh[i].setText(jpItems.get(i).getLABEL_JP());
			String checkBoxes_lab = "ch" + (i + 1);
			checkBoxes[i] = (CheckBox) rootView.findViewById(getResources()
					.getIdentifier(checkBoxes_lab, "id", packageName));
			// A container already stored in the basket for this JP and relay is reused, so a
			// relay's checked state survives the fragment being recreated. Otherwise a fresh
			// container is made.
			if (checkbox_container_basket.containsKey(row_id_JP)) {
				if (!checkbox_container_basket.get(row_id_JP).containsKey(i)) {
					checkbox_container_hash_map.put(i, new CheckBox_container());
				} else {
					CheckBox_container checkBox_container = checkbox_container_basket
							.get(row_id_JP).get(i);
					checkbox_container_hash_map.put(i, checkBox_container);
				}
			} else {
				checkbox_container_hash_map.put(i, new CheckBox_container());
			}
			String RelayBarraCh_s = "RelayBarraCh" + (i + 1);
			RelayBarraCh[i] = (TextView) rootView.findViewById(getResources()
					.getIdentifier(RelayBarraCh_s, "id", packageName));
			String RelayCronometerCh_s = "RelayPannelButtonCronometerCh" + (i + 1);
			RelayCronometerCh[i] = (TextView) rootView.findViewById(getResources()
					.getIdentifier(RelayCronometerCh_s, "id", packageName));
			// The cronometer starts out showing the item's update frequency, formatted by utils,
			// which is the countdown length used when the timer is started.
			RelayCronometerCh[i].setText(utils.format_from_millisecon_to_minute_second(jpItems.get(i).getFrequenzaAggiornamento()));
			String RelayButtonTimerCh_s = "RelayPannelButtonCh" + (i + 1);
			
			RelayButtonTimerCh[i] = (ImageView) rootView.findViewById(getResources()
					.getIdentifier(RelayButtonTimerCh_s, "id", packageName));
			
			// A relay whose countdown is still present in the shared map gets the red timer icon
			// straight away.
			if (countDownTimer_r.containsKey(row_id_JP)
					&& countDownTimer_r.get(row_id_JP).containsKey(i)) {
				RelayButtonTimerCh[i]
						.setImageResource(R.drawable.ic_action_time_red);
			}
			// Timer listeners receive the 1-based relay number, while the checkbox listener
			// receives the 0-based index.
			inizializzaRelay(RelayCronometerCh[i], RelayBarraCh[i],
					RelayButtonTimerCh[i], checkBoxes[i], i + 1,
					jpItems.get(i).getFrequenzaAggiornamento());
			ExecuteChCommand(checkBoxes[i], i);
		}
		// Stores this JP's map in the basket, replacing any map stored earlier under the same JP.
		checkbox_container_basket.put(row_id_JP, checkbox_container_hash_map);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Constant.REQUEST_CODE_WIFI_RULES:
			// The Wi-Fi rules screen may have changed the address mode, so it is read again from
			// the database before the radios are redrawn.
			Jp_Tipo_ip_address = database_controller.getJp_by_RowID_JP(row_id_JP).getTipoIpAddressInUso();
			checkRadioButtonIp();
			break;
		case REQ_CODE_SPEECH_INPUT: {
			// Only the first recognition result is used, both for the toast and for matching.
			if (resultCode == Activity.RESULT_OK && null != data) {
				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				toast.popToast(result.get(0));
				// The command list is rebuilt from the current label texts before matching.
				settaComandiVocali();
				trovaEdEseguiComando(result.get(0));
			}
			break;
		}
		default:
			break;
		}
	}

	// scelgo il comando SNMP adatto in base al tipo di JP.
	protected void inizializzaSnmpSocket() {
		// The OID is picked by the first item's TIPO_JP: "3" and "5" each have their own value.
		if (jpItems.size() > 0) {
			String tipoJP = jpItems.get(0).getTIPO_JP();
			if (tipoJP.equals("3")) {
				SnmpSocket = ".1.3.6.1.4.1.19865.1.2.1.33.0";
				utils.avviaAnonymusAnalitics("USE_activity_Jp3",
						getActivity());
				return;
			}
			if (tipoJP.equals("5")) {
				SnmpSocket = ".1.3.6.1.4.1.19865.1.2.2.33.0";
				utils.avviaAnonymusAnalitics("USE_activity_Jp5",
						getActivity());
				return;
			}
		}
		// No items, or any other type, ends here with the "ERROR" text as the OID.
		SnmpSocket = "ERROR";

	}

	private void ExecuteChCommand(final CheckBox chx, final int numrelay) {
		chx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The box has already toggled itself by the time of the click. The container is
				// flipped before the task starts, so the mask built in onPreExecute carries the
				// new state.
				checkbox_container_basket.get(row_id_JP).get(numrelay)
						.changeStateChecked();
				utils.avviaAnonymusAnalitics("USE_command_single_relay",
						getActivity());
				asyncTasks[numrelay] = new InvioSegnale(row_id_JP,
						getActivity(), chx).execute();
			}

		});
	}

	private void inizializzaRelay(final TextView RelayCronometerChx,
			final TextView RelayBarraChx, final ImageView RelayButtonTimerChx,
			final CheckBox Chx, final int numRelay, final long millesecond) {
		// A click on the cronometer starts a timer for this relay if none is present under this
		// JP. Otherwise the running timer is cancelled and its onFinish is called at once, which
		// switches the relay back and sends immediately. Example: numRelay 3 looks up key 2.
		RelayCronometerChx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (((MainActivity) myactivity).isProversion()) {
					if (countDownTimer_r != null) {
						if (!countDownTimer_r.containsKey(row_id_JP)) {
							relayTimer(numRelay, RelayCronometerChx,
									RelayBarraChx, RelayCronometerChx, Chx, v,
									RelayButtonTimerChx, millesecond);
						} else {

							if (!countDownTimer_r.get(row_id_JP).containsKey(
									numRelay - 1)) {
								relayTimer(numRelay, RelayCronometerChx,
										RelayBarraChx, RelayCronometerChx, Chx,
										v, RelayButtonTimerChx, millesecond);
							} else {
								countDownTimer_r.get(row_id_JP)
										.get(numRelay - 1).cancel();
								countDownTimer_r.get(row_id_JP)
										.get(numRelay - 1).onFinish();
							}

						}
					} else {
						relayTimer(numRelay, RelayCronometerChx, RelayBarraChx,
								RelayCronometerChx, Chx, v, RelayButtonTimerChx,
								millesecond);
					}
				} else {
					utils.dialogUnlockProVersion(myactivity);
				}
			}
		});

		// The timer icon follows exactly the same rules as the cronometer label above.
		RelayButtonTimerChx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (((MainActivity) myactivity).isProversion()) {
					if (countDownTimer_r != null) {
						if (!countDownTimer_r.containsKey(row_id_JP)) {
							relayTimer(numRelay, RelayCronometerChx,
									RelayBarraChx, RelayCronometerChx, Chx, v,
									RelayButtonTimerChx, millesecond);
						} else {

							if (!countDownTimer_r.get(row_id_JP).containsKey(
									numRelay - 1)) {
								relayTimer(numRelay, RelayCronometerChx,
										RelayBarraChx, RelayCronometerChx, Chx,
										v, RelayButtonTimerChx, millesecond);
							} else {
								countDownTimer_r.get(row_id_JP)
										.get(numRelay - 1).cancel();
								countDownTimer_r.get(row_id_JP)
										.get(numRelay - 1).onFinish();
							}

						}
					} else {
						relayTimer(numRelay, RelayCronometerChx, RelayBarraChx,
								RelayCronometerChx, Chx, v, RelayButtonTimerChx,
								millesecond);
					}
				} else {
					utils.dialogUnlockProVersion(myactivity);
				}
			}

		});
	}

	// Implements TextToSpeech.OnInitListener
	public void onInit(int status) {
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
		if (status == TextToSpeech.SUCCESS) {
			// The default locale is requested. Missing data or an unsupported language leaves the
			// speak button as it was.
			int result = tts.setLanguage(Locale.getDefault());
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.d("TTS" + "This Language is not supported");
			} else {
				// Speaks an empty string once the language is accepted.
				btnSpeak.setEnabled(true);
				speakOut();
			}
		} else {
			Log.d("TTS" + "Initilization Failed!");
		}
	}

	/**
	 * Toggles the box and also forces it visible.
	 */
	private void changeStateCh(CheckBox chx) {
		if (chx.isChecked()) {
			chx.setChecked(false);
			chx.setVisibility(CheckBox.VISIBLE);

		} else {
			chx.setChecked(true);
			chx.setVisibility(CheckBox.VISIBLE);
		}
	}

	/**
	 * For "2" and "1" the matching device address and port are shown and used. In auto mode no
	 * address is set here; it is chosen later by the network receiver.
	 */
	private void checkRadioButtonIp() {
		if (Jp_Tipo_ip_address.equals("2")) {
			radioip_locale.setChecked(true);
			radioip_pubblico.setChecked(false);
			radioip_auto.setChecked(false);
			btn_set_wifirules.setVisibility(View.INVISIBLE);
			setCurrentIpAddress_and_port(device.getIpAddressLocale(),
					device.getPortAddressLocale());
		} else if (Jp_Tipo_ip_address.equals("1")) {
			radioip_locale.setChecked(false);
			radioip_pubblico.setChecked(true);
			radioip_auto.setChecked(false);
			btn_set_wifirules.setVisibility(View.INVISIBLE);
			setCurrentIpAddress_and_port(device.getIpAddressPubblico(),
					device.getPortAddressPubblico());
		} else {
			radioip_locale.setChecked(false);
			radioip_pubblico.setChecked(false);
			radioip_auto.setChecked(true);
			startToScanningNetworkStatus();
		}

	}

	/**
	 * Sets the address first, then the OID, then the device password with surrounding spaces
	 * trimmed. All three are later sent with each request.
	 */
	private void inizializzaDevice() {
		checkRadioButtonIp();
		inizializzaSnmpSocket();
		Password = device.getPasswordDevice().trim();
	}

	/**
	 * Runs a read with the given menu item passed to the task.
	 */
	private void refreshStatoRelay(MenuItem menuItem) {
		new RiceviSegnale(context, menuItem).execute((Void[]) null);
	}

	/**
	 * Runs a read with the refresh item taken from the menu.
	 */
	private void refreshStatoRelay(Menu mymenu) {
		new RiceviSegnale(context, mymenu.findItem(R.id.action_refresh)).execute((Void[]) null);
	}

	/**
	 * Runs a read with no menu item.
	 */
	private void refreshStatoRelay() {
		new RiceviSegnale(context).execute((Void[]) null);
	}

	private void radio_onclick() {
		// The local and public radios write "2" or "1" to the database and stop scanning. A read
		// runs after the click whether or not the radio ended up checked.
		radioip_locale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Is the button now checked?
				boolean checked = radioip_locale.isChecked();
				if (checked) {
					utils.avviaAnonymusAnalitics("SET_on_ip_lan",
							getActivity());
					radioip_locale.setChecked(true);
					radioip_pubblico.setChecked(false);
					radioip_auto.setChecked(false);
					btn_set_wifirules.setVisibility(View.INVISIBLE);
					stopScanningNetworkStatus();
					setCurrentIpAddress_and_port(device.getIpAddressLocale(),
							device.getPortAddressLocale());
					database_controller
							.aggiorna_Jp_Tipo_ip_address_by_rowId_jp(
									row_id_JP, "2");
				}
				refreshStatoRelay();
			}
		});

		// aggiorno il database in relazione al tipo di ip scelta.
		radioip_pubblico.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Is the button now checked?
				boolean checked = radioip_pubblico.isChecked();
				if (checked) {
					utils.avviaAnonymusAnalitics("SET_on_ip_pubblic",
							getActivity());
					radioip_locale.setChecked(false);
					radioip_pubblico.setChecked(true);
					radioip_auto.setChecked(false);
					btn_set_wifirules.setVisibility(View.INVISIBLE);
					setCurrentIpAddress_and_port(
							device.getIpAddressPubblico(),
							device.getPortAddressPubblico());
					stopScanningNetworkStatus();
					database_controller
							.aggiorna_Jp_Tipo_ip_address_by_rowId_jp(
									row_id_JP, "1");
				}
				refreshStatoRelay();
			}
		});

		// Auto mode is for the pro version only, otherwise the radio is unchecked again. When it
		// is set, the read happens only after a rule is matched in one of the autoIpSetting
		// methods.
		radioip_auto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Is the button now checked?
				boolean checked = radioip_auto.isChecked();
				if (((MainActivity) myactivity).isProversion()) {
					if (checked) {
						utils.avviaAnonymusAnalitics("SET_on_ip_auto",
								getActivity());
						radioip_locale.setChecked(false);
						radioip_pubblico.setChecked(false);
						radioip_auto.setChecked(true);
						database_controller
								.aggiorna_Jp_Tipo_ip_address_by_rowId_jp(
										row_id_JP, "3");
						startToScanningNetworkStatus();
					}

				} else {
					utils.dialogUnlockProVersion(myactivity);
					radioip_auto.setChecked(false);
				}

			}
		});
	}

	/**
	 * Each setter is synchronized because the background SNMP threads read the address and port
	 * through the getters.
	 */
	private synchronized void setCurrentIpAddress_and_port(String ip,
			String port) {
		setCurrentIpAddress(ip);
		setCurrentPort(port);
		current_ip_address.setText(ip + ": " + port);
	}

	private synchronized void setCurrentIpAddress(String ip) {
		this.IPAddress = ip;
	}

	private synchronized void setCurrentPort(String port) {
		this.IpPort = port;
	}

	public synchronized String getCurrentIPAddress() {
		return this.IPAddress;
	}

	public synchronized String getCurrentIpPort() {
		return this.IpPort;
	}

	/**
	 * Toggles the box without changing its visibility.
	 */
	private void changeStateChPrima(CheckBox chx) {
		if (chx.isChecked()) {
			chx.setChecked(false);

		} else {
			chx.setChecked(true);
		}
	}

	private void relayTimer(final int numRelay, final TextView crono,
			final TextView barra, final TextView tempo, final CheckBox chx,
			final View v, final ImageView bottonTimer, final long millesecond) {
		// The cronometer stays disabled until the countdown ends or the send fails. The checkbox
		// and container are flipped before sending, and the countdown starts only after a
		// successful send (see onPostExecute).
		RelayCronometerCh[numRelay - 1].setClickable(false);
		barra.setText(getString(R.string.relayBarra));
		changeStateChPrima(chx);
		checkbox_container_basket.get(row_id_JP).get(numRelay - 1)
				.changeStateChecked();
		utils.avviaAnonymusAnalitics("USE_command_timer", getActivity());
		// Passes the 1-based relay number and sets istimer to true. In onPostExecute a successful
		// send then starts CountDownTimer_timer.
		asyncTasks[numRelay - 1] = new InvioSegnale(row_id_JP, context,
				bottonTimer, false, barra, numRelay, chx, true, crono,
				millesecond, v, tempo).execute((Void[]) null);

	}

	/**
	 * Runs a countdown of millesecond that ticks every 1000 ms. The label is updated only while
	 * the timer is still in the shared map and its JP is the one currently shown (the static
	 * row_id_JP).
	 */
	private void CountDownTimer_timer(final long id_jp_countdowntimer,
			final int numRelay, final TextView crono, final TextView barra,
			final TextView tempo, final CheckBox chx, final View v,
			final ImageView bottonTimer, final long millesecond) {
		RelayButtonTimerCh[numRelay - 1]
				.setImageResource(R.drawable.ic_action_time_red);
		RelayButtonTimerisRed[numRelay - 1] = true;
		// The timer is stored under its 0-based relay index. That key is how the click listeners
		// find it and cancel it.
		countDownTimer_hash_map.put(numRelay - 1, new CountDownTimer(
				millesecond, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (countDownTimer_r.containsKey(row_id_JP)
						&& countDownTimer_r.get(row_id_JP).containsKey(
								numRelay - 1)
						&& id_jp_countdowntimer == get_Jp_id_Current_Activity())
					RelayCronometerCh[numRelay - 1]
							.setText(utils
									.format_from_millisecon_to_minute_second(millisUntilFinished));
			}

			@Override
			public void onFinish() {
				// At the end everything is re-enabled. The box and label are touched only if this
				// timer's JP is still shown, while the container of the timer's own JP is always
				// flipped back.
				v.setClickable(true);// riabilita a capo bottone crono
				checkBoxes[numRelay - 1].setClickable(true);
				RelayCronometerCh[numRelay - 1].setClickable(true);
				if (id_jp_countdowntimer == get_Jp_id_Current_Activity()) {
					changeStateCh(checkBoxes[numRelay - 1]);
					RelayCronometerCh[numRelay - 1]
							.setText(utils
									.format_from_millisecon_to_minute_second(millesecond));
				}
				checkbox_container_basket.get(id_jp_countdowntimer)
						.get(numRelay - 1).changeStateChecked();
				// Sends with isTimerSignal set, so a successful send flashes the green icon before
				// the normal one comes back.
				asyncTasks[numRelay] = new InvioSegnale(id_jp_countdowntimer,
						context, bottonTimer, true, barra, numRelay, chx)
						.execute((Void[]) null);
				// Removes the entry and stores the map under the timer's JP again, so a new timer
				// can be started for that relay.
				countDownTimer_hash_map.remove(numRelay - 1);
				countDownTimer_r.put(id_jp_countdowntimer, countDownTimer_hash_map);
			}
		}.start());
		// Stores the map under the JP, so a recreated fragment for the same JP reuses it in
		// onCreate.
		countDownTimer_r.put(id_jp_countdowntimer, countDownTimer_hash_map);

	}

	/**
	 * Builds whole seconds, a colon, and at most the first two digits of the leftover
	 * milliseconds. Example: 1234 gives "1:23", and 1005 gives "1:5".
	 */
	private String formatMillesecToSecString(long millesecond) {
		long sec = millesecond / 1000;
		long parz = millesecond % 1000;
		String parzs = "" + parz;
		if (parzs.length() > 2)
			parzs = parzs.substring(0, 2);
		return sec + ":" + parzs;
	}

	/**
	 * Runs from Timer threads, so the data goes through the handler to the UI thread. It is
	 * synchronized because the field b is replaced on each call.
	 */
	private synchronized void notifyMessage(String inputlabel, int numberRelay) {
		Message msg = handler.obtainMessage();
		b = new Bundle();
		b.putInt(inputlabel, numberRelay);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * "wait_button" with a value from 1 to 8 brings back the normal timer icon and label color for
	 * that relay and clears the notice. A value of 0 changes nothing. "done_label" only clears the
	 * notice.
	 */
	private class UpdateGui extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle.containsKey("wait_button")) {
				int value = bundle.getInt("wait_button");
				if (value > 0 && value <= 8) {
					RelayButtonTimerCh[value - 1]
							.setImageResource(R.drawable.ic_action_time);
					RelayButtonTimerisRed[value - 1] = false;
					RelayLabelCh[value - 1].setTextColor(context
							.getResources().getColor(R.color.theme_text));
					avviso.setText("");
				}

			} else if (bundle.containsKey("avviso")) {
				String value = bundle.getString("avviso");
				avviso.setText(value);
			} else if (bundle.containsKey("done_label")) {
				avviso.setText("");
			

			}
		}
	}

	private void trovaEdEseguiComando(String comandoVocale) {
		boolean comando_di_acceso = false;
		boolean procedo = false;
		// utils returns 0 for an on command, 1 for off, 2 when it is not recognized and 3 when too
		// many words are recognized, as the comments below note.
		int azione = utils.esaminaComandoVocale(comandoVocale,
				scenario.getCommands_on(), scenario.getCommands_off());
		if (azione == 0) { // il comando è di accensione
			comando_di_acceso = true;
			procedo = true;
		} else if (azione == 1) {// il comando è di spegnimento
			comando_di_acceso = false;
			procedo = true;
		} else if (azione == 3) {// comando di accensioni e spegnimeto troppe
									// parola riconosciute
			tts.speak(getString(R.string.msg_3), TextToSpeech.QUEUE_FLUSH, null);
			toast.popBurntToast(getString(R.string.msg_acceso_o_spento));
			procedo = false;
		} else if (azione == 2) {// non riconosco il comando di accenzione e
									// spegnimento
			tts.speak(getString(R.string.msg_2), TextToSpeech.QUEUE_FLUSH, null);
			toast.popBurntToast(getString(R.string.msg_acceso_o_spento));
			procedo = false;
		}

		if (procedo) {
			// Counts, for each relay label, how many of its words equal a spoken word, ignoring
			// case. Example: "accendi luce cucina" against "Luce cucina" and "Luce bagno" scores 2
			// and 1, so relay 0 wins.
			String[] tokens = comandoVocale.split(" ");
			Integer[] numeroDiParoleRiconosciute = { 0, 0, 0, 0, 0, 0, 0, 0 };
			for (int i = 0; i < comandi.length; i++) {
				for (int j = 0; j < tokens.length; j++) {
					String[] comandi_token = comandi[i]
							.split("\\s+|,\\s*|\\.\\s*|\\;\\s*|\\:\\s*");
					for (int h = 0; h < comandi_token.length; h++) {
						if (comandi_token[h].trim().toLowerCase()
								.equals(tokens[j].trim().toLowerCase())) {
							numeroDiParoleRiconosciute[i]++;
						}
					}
				}
			}
			// Returns -2 when the top score is tied, which asks the user to choose, and -1 when
			// nothing matched, which asks the user to repeat.
			int posioneVincitore = dammiPosizioneDelvaloreinteromax(numeroDiParoleRiconosciute);
			String msg = "";
			if (comando_di_acceso) {
				msg = getString(R.string.msg_sto_accendendo);
			} else {
				msg = getString(R.string.msg_sto_spegnendo);
			}
			if (posioneVincitore == -2) {
				tts.speak(getString(R.string.msg_piu_scelte_possibili),
						TextToSpeech.QUEUE_FLUSH, null);
			} else if (posioneVincitore < 0 || posioneVincitore > 8) {
				tts.speak(getString(R.string.msg_di_ripetere),
						TextToSpeech.QUEUE_FLUSH, null);
			} else {
				// The box and container are set to the spoken state rather than toggled, and the
				// state is then sent. A spoken on for a relay that is already on still sends.
				checkBoxes[posioneVincitore].setChecked(comando_di_acceso);
				checkbox_container_basket.get(row_id_JP)
						.get(posioneVincitore).setChecked(comando_di_acceso);
				asyncTasks[posioneVincitore] = new InvioSegnale(row_id_JP,
						getActivity(), checkBoxes[posioneVincitore])
						.execute((Void[]) null);
				tts.speak(
						msg
								+ " "
								+ RelayLabelCh[posioneVincitore].getText()
										.toString(), TextToSpeech.QUEUE_FLUSH,
						null);
			}
		}
	}

	/**
	 * Returns the index of the single highest count, -1 when every count is 0, or -2 as soon as
	 * the highest value is found a second time. Example: {1,0,3,0,...} gives 2, and {0,2,2,...}
	 * gives -2.
	 */
	private int dammiPosizioneDelvaloreinteromax(Integer[] numeri) {
		int numeroMax = 0;
		int contatoredeiMax = 0;
		int posizioneinArraydelMax = 0;
		for (int i = 0; i < numeri.length; i++) {
			if (numeri[i] > numeroMax) {
				numeroMax = numeri[i];
			}
		}
		if (numeroMax == 0) {
			posizioneinArraydelMax = -1; // non ho capito cosa è stato chiesto
		} else {
			for (int j = 0; j < numeri.length; j++) {
				if (numeri[j] == numeroMax) {
					if (contatoredeiMax != 0) {
						return -2; // più di una scelta possibile
					} else {
						contatoredeiMax++;
						posizioneinArraydelMax = j;
					}
				}
			}
		}
		return posizioneinArraydelMax;
	}

	protected void settaComandiVocali() {
		// Reads the trimmed label text of all eight relays, one command per relay.
		comandi = new String[8];
		for (int i = 0; i < 8; i++) {
			comandi[i] = RelayLabelCh[i].getText().toString().trim();
		}
	}

	private void speakOut() {
		tts.speak("", TextToSpeech.QUEUE_FLUSH, null);
	}

	/**
	 * Asks for free-form speech in the default locale. The answer arrives in onActivityResult
	 * under REQ_CODE_SPEECH_INPUT.
	 */
	protected void promptSpeechInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.speech_prompt));
		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException e) {
			toast.popBurntToast(getString(R.string.speech_not_supported));
		}
	}

	/**
	 * Sends the full eight-relay state of one JP as a single SNMP set. The first constructor is a
	 * plain switch, the second is the end of a timer and the third is the start of a timer.
	 */
	public class InvioSegnale extends AsyncTask<Void, Void, Boolean> {
		boolean isTimerSignal = false;
		boolean done = false;
		int numrey = 0;
		final MYSNMP snmp = new MYSNMP();
		/**
		 * Bit i is set when relay i's container is checked. The mask is built in onPreExecute on
		 * the UI thread.
		 */
		private int mask = 0x0000;
		private String testoDelTextView = "....";
		private boolean IpAddressSettato = false;
		Context context;
		private ProgressDialog dialog;
		private ImageView buttonCh = null;
		private TextView barrach = null;
		private CheckBox chx = null;
		private boolean istimer = false;
		private TextView crono;
		TextView tempo;
		long millesecond;
		View v;
		long id_jp;

		public InvioSegnale(long id_jp_, Context context, CheckBox chxx) {
			this.context = context;
			dialog = new ProgressDialog(context);
			chx = chxx;
			id_jp = id_jp_;

		}

		public InvioSegnale(long id_jp_, Context context,
				ImageView bottone_timer, boolean timersignal,
				TextView barra_label, int numrelay, CheckBox chxx) {
			id_jp = id_jp_;
			this.context = context;
			chx = chxx;
			dialog = new ProgressDialog(context);
			isTimerSignal = timersignal;
			buttonCh = bottone_timer;
			barrach = barra_label;
			numrey = numrelay;

		}

		public InvioSegnale(long id_jp_, Context context,
				ImageView bottone_timer, boolean timersignal,
				TextView barra_label, int numrelay, CheckBox chxx,
				boolean is_timer, TextView crono_, long millesec, View v_,
				TextView tempo_) {
			this.context = context;
			chx = chxx;
			dialog = new ProgressDialog(context);
			isTimerSignal = timersignal;
			buttonCh = bottone_timer;
			barrach = barra_label;
			numrey = numrelay;
			istimer = is_timer;
			crono = crono_;
			millesecond = millesec;
			v = v_;
			tempo = tempo_;
			id_jp = id_jp_;

		}

		protected void onPreExecute() {
			dialog.setMessage(context.getString(R.string.isconnecting));
			dialog.show();
			testoDelTextView = context.getString(R.string.isconnecting);
			avviso.setText(testoDelTextView);

			// Each relay sets or clears its own bit, reading only the basket. Example: relays 0
			// and 3 checked give 0x0001 | 0x0008 = 9. A relay missing from the basket counts as
			// off.
			if (checkAndGet_isCheckedValue_by_checkbox_container_basket(id_jp,
					7)) {
				mask = mask | 0x0080;
			} else {
				mask = mask & 0x007f;
			}

			if (checkAndGet_isCheckedValue_by_checkbox_container_basket(id_jp,
					6)) {
				mask = mask | 0x0040;
			} else {
				mask = mask & 0x00bf;
			}

			if (checkAndGet_isCheckedValue_by_checkbox_container_basket(id_jp,
					5)) {
				mask = mask | 0x0020;
			} else {
				mask = mask & 0x00df;
			}

			if (checkAndGet_isCheckedValue_by_checkbox_container_basket(id_jp,
					4)) {
				mask = mask | 0x0010;
			} else {
				mask = mask & 0x00ef;
			}

			if (checkAndGet_isCheckedValue_by_checkbox_container_basket(id_jp,
					3)) {
				mask = mask | 0x0008;
			} else {
				mask = mask & 0x00f7;
			}

			if (checkAndGet_isCheckedValue_by_checkbox_container_basket(id_jp,
					2)) {
				mask = mask | 0x0004;
			} else {
				mask = mask & 0x00fb;
			}

			if (checkAndGet_isCheckedValue_by_checkbox_container_basket(id_jp,
					1)) {
				mask = mask | 0x0002;
			} else {
				mask = mask & 0x00fd;
			}

			if (checkAndGet_isCheckedValue_by_checkbox_container_basket(id_jp,
					0)) {
				mask = mask | 0x0001;
			} else {
				mask = mask & 0x00fe;
			}
			// Here only the initial "not_used" marks the address unset. With no address,
			// doInBackground sends nothing and returns false.
			if (!getCurrentIPAddress().equals("not_used"))
				IpAddressSettato = true;

		}

		protected void onPostExecute(final Boolean success) {

			// Closes the dialog and ignores any error from doing so.
			if (dialog.isShowing() && dialog != null) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {

				}
			}

			// A missing address replaces the message from doInBackground with the "not configured"
			// text.
			if (!IpAddressSettato) {
				testoDelTextView = context
						.getString(R.string.Errore_ip_non_configutato);

			}

			avviso.setText(testoDelTextView);

			// Timer start: the countdown begins only after a successful send. After a failure the
			// cronometer is made clickable again.
			if (istimer) {
				if (success)
					CountDownTimer_timer(id_jp, numrey, crono, barrach, tempo,
							chx, v, buttonCh, millesecond);
				else
					crono.setClickable(true);
			}
			// A successful end-of-timer send for the JP still shown turns the icon and label
			// green. After 1.5 s the wait_button message restores them.
			if (isTimerSignal && done == true && !istimer && id_jp==row_id_JP ) {
				RelayButtonTimerCh[numrey - 1]
						.setImageResource(R.drawable.ic_action_time_green);
				RelayLabelCh[numrey - 1].setTextColor(context.getResources()
						.getColor(R.color.green));
				updateWaitButton myTask = new updateWaitButton(numrey);
				Timer t = new Timer();
				t.schedule(myTask, 1500);
			}

			// On failure the checkbox and container are flipped back, so the screen matches the
			// device again. The box's id name (ch1 to ch8) tells which relay of id_jp was switched.
			if (done == false) {
				Log.d("!done   " + (!done));
				changeStateCh(chx);
				// Example: a box with id "ch3" gives "3", so container index 2 of id_jp is flipped
				// back.
				checkbox_container_basket.get(id_jp).get(Integer.parseInt(context.getResources()
				.getResourceEntryName(chx.getId()).substring(2)) - 1)
				.changeStateChecked();
				// For plain switches numrey is 0, so the delayed wait_button message falls outside
				// 1 to 8 and changes nothing.
				updateWaitButton myTask = new updateWaitButton(numrey);
				Timer t = new Timer();
				t.schedule(myTask, 1500);
			} else {
				// After a success the notice is cleared 2 s later.
				updateDoneLabel myTask = new updateDoneLabel();
				Timer t = new Timer();
				t.schedule(myTask, 2000);
			}

		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			// A new lock is made for each run and is shared only with this run's listener.
			final Object lock = new Object();
			if (IpAddressSettato)
				try {
					// A one-element array lets the anonymous listener write the outcome. It starts
					// as "no".
					final String[] uscita = { "no" };
					ResponseListener listener = new ResponseListener() {
						public void onResponse(ResponseEvent event) {
							((Snmp) event.getSource()).cancel(event.getRequest(), this);
							if (event.getResponse() == null) {
								Log.d("no ");
								uscita[0] = "no";
							} else {
								uscita[0] = "ok";
								Log.d("si");
							}
							synchronized (lock) {
								lock.notify();
							}
						}
					};
					// Blocks this background thread until the listener has answered. The request
					// is sent while holding the lock, so an answer cannot notify before the wait.
					synchronized (lock) {
						// The request goes out while the lock is held, and the thread waits until
						// the listener calls notify.
						snmp.SnmpSetNew(getCurrentIPAddress(),
								getCurrentIpPort(), Password, SnmpSocket, mask,
								listener);
						lock.wait();
					}
					Log.d("result codice relay  "
							+ Integer.toString(mask));
					Log.d("uscita a.snmpSet  " + uscita[0]);
					// Only an "ok" answer sets done and returns true. Every other path, including
					// an exception, returns false.
					if (uscita[0].equals("ok")) {
						testoDelTextView = context.getString(R.string.done);
						done = true;
						return true;
					} else {
						testoDelTextView = context
								.getString(R.string.Error_unable_to_connect);

					}
				} catch (final NumberFormatException e1) {
					testoDelTextView = context
							.getString(R.string.Error_unable_to_connect);

				} catch (Exception e) {
					e.printStackTrace();
					testoDelTextView = context
							.getString(R.string.Error_unable_to_connect);
				}
			return false;
		}

	}

	/**
	 * Reads the state of all eight relays with one SNMP get and copies the bits into the
	 * containers and boxes of the JP currently shown. doInBackground always returns false; the
	 * outcome is carried by mask and testoDelTextView.
	 */
	public class RiceviSegnale extends AsyncTask<Void, Void, Boolean> {
		final MYSNMP snmp = new MYSNMP();
		private int mask = 0x0000;
		private String testoDelTextView = "....";
		private boolean IpAddressSettato = false;
		Context context;
		private ProgressDialog dialog;
		MenuItem menuItem;
		Util_tools util_tools;

		/**
		 * The constructor without a menu item leaves util_tools unset.
		 */
		public RiceviSegnale(Context context) {
			dialog = new ProgressDialog(context);
			this.context = context;
		}

		public RiceviSegnale(Context context, MenuItem menu_Item) {
			dialog = new ProgressDialog(context);
			this.context = context;
			menuItem = menu_Item;
			util_tools = new Util_tools();
		}

		protected void onPreExecute() {
			dialog.setMessage(context.getString(R.string.isconnecting));
			dialog.show();
			testoDelTextView = context.getString(R.string.isconnecting);
			avviso.setText(testoDelTextView);
			// An empty address and the initial "not_used" count as unset.
			if (!getCurrentIPAddress().equals("") && !getCurrentIPAddress().equals("not_used"))
				IpAddressSettato = true;
		}

		protected void onPostExecute(final Boolean success) {
			// Bit i of the value read sets relay i, the reverse of the mask built by InvioSegnale.
			// Example: 9 turns on relays 0 and 3 and turns off the rest. After a failed read, mask
			// is 0, so every relay is stored as off.
			if ((mask & 0x0080) == 0) {
				setCheckBoxe(row_id_JP, 7, false);

			} else {
				setCheckBoxe(row_id_JP, 7, true);
			}
			if ((mask & 0x0040) == 0) {
				setCheckBoxe(row_id_JP, 6, false);

			} else {
				setCheckBoxe(row_id_JP, 6, true);
			}
			if ((mask & 0x0020) == 0) {
				setCheckBoxe(row_id_JP, 5, false);
			} else {
				setCheckBoxe(row_id_JP, 5, true);
			}
			if ((mask & 0x0010) == 0) {
				setCheckBoxe(row_id_JP, 4, false);

			} else {
				setCheckBoxe(row_id_JP, 4, true);
			}
			if ((mask & 0x0008) == 0) {
				setCheckBoxe(row_id_JP, 3, false);
			} else {
				setCheckBoxe(row_id_JP, 3, true);
			}
			if ((mask & 0x0004) == 0) {
				setCheckBoxe(row_id_JP, 2, false);
			} else {
				setCheckBoxe(row_id_JP, 2, true);
			}
			if ((mask & 0x0002) == 0) {
				setCheckBoxe(row_id_JP, 1, false);
			} else {
				setCheckBoxe(row_id_JP, 1, true);
			}
			if ((mask & 0x0001) == 0) {
				setCheckBoxe(row_id_JP, 0, false);
			} else {
				setCheckBoxe(row_id_JP, 0, true);
			}

			// The dialog is closed only after all eight containers have been updated.
			if (dialog.isShowing() && dialog != null) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {
				}
			}
			// With no address set, the message points to the menu.
			if (!IpAddressSettato) {
				testoDelTextView = context
						.getString(R.string.setta_ip_address_menu);
			}

			avviso.setText(testoDelTextView);

			// The boxes are redrawn from the containers just updated, so the screen shows the
			// state read from the device.
			disegnaCheckBoxStato_daCheckBox_container(row_id_JP);
			updateDoneLabel myTask = new updateDoneLabel();
			Timer t = new Timer();
			t.schedule(myTask, 2000);
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			try {
				String reply = snmp.SNMP_GET(getCurrentIPAddress(),
						getCurrentIpPort(), SnmpSocket, Password);
				// "no" means the request failed. Any other reply is parsed as a decimal mask, and
				// a non-number ends in the catch with mask 0.
				if (!reply.equals("no")) {
					mask = Integer.parseInt(reply);
					testoDelTextView = context.getString(R.string.connessione_stabilita);
				} else {
					mask = 0x0000;
					testoDelTextView = context
							.getString(R.string.Error_unable_to_connect);

				}
			} catch (final NumberFormatException e1) {
				e1.printStackTrace();
				mask = 0x0000;
				testoDelTextView = context
						.getString(R.string.Error_unable_to_connect);
			} catch (Exception e) {
				e.printStackTrace();
				mask = 0x0000;
				testoDelTextView = context
						.getString(R.string.Error_unable_to_connect);
			}

			return false;

		}

	}

	/**
	 * Runs on a Timer thread and only passes the relay number on through notifyMessage.
	 */
	private class updateWaitButton extends TimerTask {
		int num = 0;

		public updateWaitButton(int num) {
			this.num = num;
		}

		public void run() {
			notifyMessage("wait_button", num);
		}
	}

	/**
	 * Clears the notice through the handler.
	 */
	private class updateDoneLabel extends TimerTask {
		public updateDoneLabel() {
		}

		public void run() {
			notifyMessage("done_label", 0);

		}
	}

	@Override
	public void onDestroy() {
		// Destroy Text to speech engine
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	private void inizializzaCheckInternetConnection() {
		// Only creates the receiver; registration happens in startToScanningNetworkStatus.
		networkChangeStatus_receiver = new NetworkChangeStatus_Receiver();

	}

	/**
	 * Listens for connectivity changes, and each broadcast runs checkInternetConnection.
	 */
	private void startToScanningNetworkStatus() {
		IntentFilter filters = new IntentFilter();
		filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		isRegistered_networkChangeStatus_receiver = true;
		context.registerReceiver(networkChangeStatus_receiver, filters);
	}

	private void stopScanningNetworkStatus() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// flag is checked first.
		if (networkChangeStatus_receiver != null
				&& isRegistered_networkChangeStatus_receiver) {
			isRegistered_networkChangeStatus_receiver = false;
			context.unregisterReceiver(networkChangeStatus_receiver);
		}
	}

	private class NetworkChangeStatus_Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			checkInternetConnection();
		}
	}

	/**
	 * Wi-Fi and mobile networks each pick an address from the device's rules. Other connected
	 * network types change nothing, and no connection shows a toast.
	 */
	private void checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();
		if (isConnected) {
			boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
			boolean isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
			if (isWiFi) {
				autoIpSettingOverWifi();
			} else if (isMobile) {
				autoIpSettingOverMobile();
			}
		} else {
			Log.d("AA Non connesso");
			toast.popBurntToast("Not connected to Network !");
		}
	}

	/**
	 * Uses only the first rule marked "lte". Its address and port are taken unless its SSID field
	 * equals the literal checked here, and the search stops at that rule either way.
	 */
	private void autoIpSettingOverMobile() {
		boolean isRouleFound = false;
		wifirules = database_controller.get_Wifi_Rules_by_id_device(row_id_device);
		int i=0;
		while (i < wifirules.size()) {
			Wifi_Rule wifi_rule = wifirules.get(i);
			if (wifirules.get(i).getWifi_or_Mobile().equals("lte")) {		
				if (!wifirules.get(i).getWifi_ssd().equals("00.00.00.00.00.00")) {
					setCurrentIpAddress_and_port(wifi_rule.getIprelay().trim(),
							wifi_rule.getPortrelay());
					isRouleFound = true;
				}
				break;
			}
			i++;
		}
		// A rule found triggers a read. Otherwise the rules button and a hint are shown instead of
		// an address.
		if (isRouleFound) {
			btn_set_wifirules.setVisibility(View.INVISIBLE);
			refreshStatoRelay();
		} else {
			btn_set_wifirules.setVisibility(View.VISIBLE);
			current_ip_address.setText(context.getString(R.string.no_rules_found_set_one));
		}	
	}

	/**
	 * Picks the first rule whose trimmed SSID and BSSID match the connected network. Other
	 * networks show the rules button.
	 */
	private void autoIpSettingOverWifi() {
		wifirules = database_controller
				.get_Wifi_Rules_by_id_device(row_id_device);
		String current_ssid = "none";
		String current_bssid = "none";
		boolean isRouleFound = false;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		if (connectionInfo != null
				&& !TextUtils.isEmpty(connectionInfo.getSSID())) {
			current_ssid = connectionInfo.getSSID();
			// getSSID returns the name wrapped in double quotes when it decodes as UTF-8, so the
			// first and last characters are dropped.
			current_ssid = current_ssid.substring(1, current_ssid.length() - 1);
			current_bssid = connectionInfo.getBSSID();
		}

		for (int i = 0; i < wifirules.size(); i++) {
			Wifi_Rule wifi_rule = wifirules.get(i);
			if (current_ssid.equals(wifi_rule.getWifi_ssd().trim())
					&& current_bssid.equals(wifi_rule.getMacAddress())) {
				setCurrentIpAddress_and_port(wifi_rule.getIprelay().trim(),
						wifi_rule.getPortrelay());
				isRouleFound = true;
				break;
			}
		}
		if (isRouleFound) {
			btn_set_wifirules.setVisibility(View.INVISIBLE);
			refreshStatoRelay();
		} else {
			btn_set_wifirules.setVisibility(View.VISIBLE);
			current_ip_address.setText(context
					.getString(R.string.no_rules_found_set_one));
		}
	}

	/**
	 * Opens the Wi-Fi rules screen for this device and scenario. Its result returns through
	 * REQUEST_CODE_WIFI_RULES.
	 */
	public void to_wifi_rules_setting() {
		Intent intent = new Intent(context, Wifi_rules_settings.class);
		Bundle b = new Bundle();
		b.putLong("id_device", row_id_device);
		b.putLong("id_scenario", row_id_scenario);
		intent.putExtras(b);
		startActivityForResult(intent, Constant.REQUEST_CODE_WIFI_RULES);
	}

	/**
	 * Copies each stored container state onto its box for relays 0 to 7. A missing JP or relay
	 * leaves that box unchanged.
	 */
	public void disegnaCheckBoxStato_daCheckBox_container(long id_jp) {
		for (int numRelay = 0; numRelay < 8; numRelay++) {
			if (checkbox_container_basket.containsKey(id_jp)) {
				if (checkbox_container_basket.get(id_jp)
						.containsKey(numRelay)) {
					checkBoxes[numRelay].setChecked(checkbox_container_basket
							.get(id_jp).get(numRelay).isChecked());
				}
			}
		}
	}

	/**
	 * Updates the stored container in place, then also puts it into this fragment's map and stores
	 * that map under row_id.
	 */
	private void setCheckBoxe(long row_id, int numRelay, boolean ischecked) {
		if (checkbox_container_basket.containsKey(row_id)) {
			if (checkbox_container_basket.get(row_id).containsKey(numRelay)) {
				CheckBox_container checkBox_container = checkbox_container_basket
						.get(row_id).get(numRelay);
				checkBox_container.setChecked(ischecked);
				checkbox_container_hash_map.put(numRelay, checkBox_container);
				checkbox_container_basket
						.put(row_id, checkbox_container_hash_map);
			}
		}
	}

	/**
	 * Returns false when the JP or the relay is absent, so that relay's bit stays clear in the
	 * mask.
	 */
	private boolean checkAndGet_isCheckedValue_by_checkbox_container_basket(
			long id_jp, int numRelay) {
		if (checkbox_container_basket.containsKey(id_jp)) {
			if (checkbox_container_basket.get(id_jp).containsKey(numRelay)) {
				return checkbox_container_basket.get(id_jp).get(numRelay)
						.isChecked();
			}
		}
		return false;
	}

	public static HashMap<Long, HashMap<Integer, CheckBox_container>> getCheckbox_container_basket() {
		return checkbox_container_basket;
	}

	/**
	 * Returns the static row id, which countdowns compare with their own JP to decide whether to
	 * touch the visible widgets.
	 */
	public long get_Jp_id_Current_Activity() {
		return row_id_JP;
	}

	/**
	 * Logs the checked state of relays 0 to 7 for every JP in the basket, expecting each map to
	 * hold all eight entries.
	 */
	private void leggiStato() {
		for (Long membri : checkbox_container_basket.keySet()) {
			Log.d("membri " + membri);
			for (int numRel = 0; numRel < 8; numRel++) {
				boolean checked = checkbox_container_basket.get(membri)
						.get(numRel).isChecked();
				Log.d("jp " + membri + " numRel " + numRel + " " + checked);
			}
		}
	}


}
