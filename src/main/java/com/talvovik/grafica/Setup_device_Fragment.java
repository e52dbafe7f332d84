/*
 * Fragment screen that edits one scenario's device settings, plus the names and drawer order of
 * its three JP entries. onCreate loads the device and the JP rows for the scenario id held in the
 * fragment arguments. onCreateView fills the text fields from them and caches each JP type's row
 * id and position. Order changes made in the picker dialog only swap values in the in-memory
 * position array and refresh the labels. Nothing reaches the database until a caller invokes
 * saveInDb, which needs the views from onCreateView. Two buttons open the Wi-Fi rules and voice
 * command screens for the same scenario.
 */
package com.talvovik.grafica;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import apps.util.Toaster;
import apps.util.Utils;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.SpeakSettings;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.talvovik.remoterelay.gestione_db.Device;
import com.talvovik.remoterelay.gestione_db.Jp;

import java.util.List;

public class Setup_device_Fragment extends Fragment implements NumberPicker.OnValueChangeListener {
	private static final String ARG_SECTION_NUMBER = "section_number";
	private static final String ARG_ROW_ID_SCENARIO = "id_jp";
	private Context context;
	/**
	 * Indexes into orderJp_in_scenario for the JP types "3", "5" and "6" that onCreateView
	 * matches.
	 */
	private static final int JP3 = 0, JP5 = 1, JP6 = 2;
	private static long row_id_scenario = 0;
	/**
	 * Static, so it holds the device of whichever instance last ran onCreate; the Wi-Fi rules
	 * button sends this value.
	 */
	private static long row_id_device = 0;
	private static String nome_scenario = "";
	List<Jp> jpList;
	/**
	 * Database row ids of the JP entries, filled in onCreateView; a type with no row in jpList
	 * keeps 0.
	 */
	long rowId_JP3, rowId_JP5, rowId_JP6;
	/**
	 * Drawer positions starting at 1, indexed by JP3, JP5 and JP6; a default stays when the
	 * scenario has no row of that type. setta_ordine_jp_ keeps these a permutation of 1..3 only if
	 * they start as one.
	 */
	private int[] orderJp_in_scenario = { 1, 2, 3 };
	TextView tv_nome_scenario;
	TextView tv_label_jp3;
	TextView tv_label_jp5;
	TextView tv_label_jp6;
	TextView tv_ip_pubblico;
	TextView tv_ip_lan;
	TextView tv_setting_password;
	TextView tv_configurazioneipport;
	TextView tv_configurazione_ip_port_pubblic;
	TextView position_in_drawer_jp3;
	TextView position_in_drawer_jp5;
	TextView position_in_drawer_jp6;
	private ImageView ico_order_jp3;
	private ImageView ico_order_jp5;
	private ImageView ico_order_jp6;
	private Database_Controller database_controller;
	Device device;
	private Toaster popToast;
	private Utils utils;

	/**
	 * Scenario id and name go into static fields. onCreate takes the id back from the arguments,
	 * which a recreated fragment still has, so each instance loads its own scenario.
	 */
	public static Setup_device_Fragment newInstance(int sectionNumber, long id_scenario, String nomescenario) {
		row_id_scenario = id_scenario;
		nome_scenario = nomescenario;
		Setup_device_Fragment fragment = new Setup_device_Fragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putLong(ARG_ROW_ID_SCENARIO, id_scenario);
		fragment.setArguments(args);
		return fragment;
	}

	ActionBar actionBar;
	private Activity myactivity;

	public Setup_device_Fragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		utils = new Utils(context);
		popToast = new Toaster(getActivity());
		database_controller = new Database_Controller(getActivity());
		row_id_scenario = getArguments().getLong(ARG_ROW_ID_SCENARIO);
		// The device and JP list are loaded once here; onCreateView and saveInDb work on these
		// same objects, so saving writes back the edited device object.
		device = database_controller.get_device_by_id_scenari(row_id_scenario);
		row_id_device = device.getKeyRowid();
		jpList = database_controller.getJp_by_RowID_Scenario_groupbyTipo(row_id_scenario);
		// Needed by the scenario name watcher in onCreateView, which mirrors the typed name into
		// the title.
		actionBar = getActivity().getActionBar();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so the Set button can ask the host, cast to Device_setup_fragment_activity, whether
		// the pro version is active; a host of another type would fail that cast.
		myactivity = activity;

	}

	/**
	 * Must run after onCreateView, since it reads every value from the views. Positions come from
	 * orderJp_in_scenario, not from the position labels; aggiorna_ordine_jp_inGui keeps the labels
	 * equal to the array.
	 */
	public boolean saveInDb() {
		// salva i dati del device e le etichette/ordine dei JP dello scenario
		String nome_device = tv_nome_scenario.getText().toString().trim();
		String ip_lan = tv_ip_lan.getText().toString().trim();
		String ip_pub = tv_ip_pubblico.getText().toString().trim();
		String pass = tv_setting_password.getText().toString().trim();
		String ip_portlan = tv_configurazioneipport.getText().toString().trim();
		String ip_portpubl = tv_configurazione_ip_port_pubblic.getText().toString().trim();
		// Read from the same field as nome_device, so the scenario and its device get the same
		// name; this local shadows the static nome_scenario.
		String nome_scenario = tv_nome_scenario.getText().toString().trim();
		String labelJP3 = tv_label_jp3.getText().toString().trim();
		String labelJP5 = tv_label_jp5.getText().toString().trim();
		String labelJP6 = tv_label_jp6.getText().toString().trim();

		try {
			int order_jp3 = Integer.valueOf(position_in_drawer_jp3.getText().toString().trim());
			int order_jp5 = Integer.valueOf(position_in_drawer_jp5.getText().toString().trim());
			int order_jp6 = Integer.valueOf(position_in_drawer_jp6.getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The JP update runs first and always; its result is held until the device update
		// finishes.
		boolean status_aggiornamento_jp3_5_6_scenario = database_controller.aggiornaJP_items(row_id_scenario,
				nome_scenario, rowId_JP3, labelJP3, orderJp_in_scenario[JP3], rowId_JP5, labelJP5, orderJp_in_scenario[JP5],
				rowId_JP6, labelJP6, orderJp_in_scenario[JP6]);

		device.setNOME_DEVICE(nome_device);
		device.setIP_ADDRESS_LOCALE(ip_lan);
		device.setPORT_ADDRESS_LOCALE(ip_portlan);
		device.setIP_ADDRESS_PUBBLICO(ip_pub);
		device.setPORT_ADDRESS_PUBBLICO(ip_portpubl);
		device.setPASSWORD_DEVICE(pass);
		// aggiornaDevice is the left operand, so it runs whatever the JP result; the method
		// returns true only when both updates report success.
		return database_controller.aggiornaDevice(device) && status_aggiornamento_jp3_5_6_scenario;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.setup_device_fragment, container, false);

		final ImageView bottoneComandiVocali_icon = (ImageView) rootView.findViewById(R.id.img_mic);
		Button bottoneComandiVocali = (Button) rootView.findViewById(R.id.bt_voice_commands);
		Button bottone_wifi_rules = (Button) rootView.findViewById(R.id.bt_wifi_rules);

		bottone_wifi_rules.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both ids are passed so the rules screen works on this device and scenario;
				// row_id_device is the static value set in onCreate.
				Intent intent = new Intent(getActivity(), Wifi_rules_settings.class);
				Bundle b = new Bundle();
				b.putLong("id_device", row_id_device);
				b.putLong("id_scenario", row_id_scenario);
				intent.putExtras(b);
				getActivity().startActivity(intent);

			}
		});

		bottoneComandiVocali.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClicSpeakSetting();
			}
		});

		bottoneComandiVocali_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClicSpeakSetting();
			}
		});

		tv_nome_scenario = (TextView) rootView.findViewById(R.id.setting_label_square_1);
		// The watcher is attached before the setText below, so the initial name also sets the
		// action bar title, and each later edit updates it live.
		tv_nome_scenario.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				actionBar.setTitle(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Uses the static name set by newInstance, not a value from the arguments.
		tv_nome_scenario.setText(nome_scenario);

		tv_label_jp3 = (TextView) rootView.findViewById(R.id.setting_label_square_2);
		tv_label_jp5 = (TextView) rootView.findViewById(R.id.settings_label_square_3);
		tv_label_jp6 = (TextView) rootView.findViewById(R.id.settings_label_square_4);

		position_in_drawer_jp3 = (TextView) rootView.findViewById(R.id.position_setting_label_square_2);
		position_in_drawer_jp5 = (TextView) rootView.findViewById(R.id.position_setting_label_square_3);
		position_in_drawer_jp6 = (TextView) rootView.findViewById(R.id.position_setting_label_square_4);

		ico_order_jp3 = (ImageView) rootView.findViewById(R.id.ico2);
		ico_order_jp5 = (ImageView) rootView.findViewById(R.id.ico3);
		ico_order_jp6 = (ImageView) rootView.findViewById(R.id.ico4);

		ico_order_jp3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogSetJpOrder(JP3);
			}
		});

		ico_order_jp5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogSetJpOrder(JP5);
			}
		});
		ico_order_jp6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogSetJpOrder(JP6);
			}
		});
		position_in_drawer_jp3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogSetJpOrder(JP3);
			}
		});

		position_in_drawer_jp5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogSetJpOrder(JP5);
			}
		});
		position_in_drawer_jp6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogSetJpOrder(JP6);
			}
		});

		// Matches each JP by its type string. A type other than "3", "5" or "6" is ignored, and if
		// two rows share a type the later one wins.
		for (int i = 0; i < jpList.size(); i++) {
			Jp jp = jpList.get(i);
			if (jp.getTIPO_JP3_5_6().equals("3")) {
				tv_label_jp3.setText(jp.getNome_jp());
				rowId_JP3 = jp.getId_jp();
				orderJp_in_scenario[JP3] = jp.getPosizione_relativa_in_drawer();
			} else if (jp.getTIPO_JP3_5_6().equals("5")) {
				tv_label_jp5.setText(jp.getNome_jp());
				rowId_JP5 = jp.getId_jp();
				orderJp_in_scenario[JP5] = jp.getPosizione_relativa_in_drawer();
			} else if (jp.getTIPO_JP3_5_6().equals("6")) {
				tv_label_jp6.setText(jp.getNome_jp());
				rowId_JP6 = jp.getId_jp();
				orderJp_in_scenario[JP6] = jp.getPosizione_relativa_in_drawer();
			}

		}

		// Runs after the loop so the labels show the loaded positions, and after the position
		// views are found, since it writes to them.
		aggiorna_ordine_jp_inGui();

		tv_ip_lan = (TextView) rootView.findViewById(R.id.configurazioneiplan);
		tv_ip_lan.setText(device.getIpAddressLocale());

		tv_ip_pubblico = (TextView) rootView.findViewById(R.id.configurazioneippubblic);
		tv_ip_pubblico.setText(device.getIpAddressPubblico());

		tv_setting_password = (TextView) rootView.findViewById(R.id.setting_password);
		tv_setting_password.setText(device.getPasswordDevice());

		tv_configurazioneipport = (TextView) rootView.findViewById(R.id.configurazioneipport_lan);
		tv_configurazioneipport.setText(device.getPortAddressLocale());

		tv_configurazione_ip_port_pubblic = (TextView) rootView.findViewById(R.id.configurazione_ip_port_pubblic);
		tv_configurazione_ip_port_pubblic.setText(device.getPortAddressPubblico());

		return rootView;
	}

	private void aggiorna_ordine_jp_inGui() {
		// Concatenating with an empty string passes text, because setText with an int argument
		// would be treated as a resource id.
		position_in_drawer_jp3.setText("" + orderJp_in_scenario[JP3]);
		position_in_drawer_jp5.setText("" + orderJp_in_scenario[JP5]);
		position_in_drawer_jp6.setText("" + orderJp_in_scenario[JP6]);
	}

	private void onClicSpeakSetting() {
		// Shared by the voice command button and its microphone icon, so both open the same screen
		// for this scenario.
		Intent intent = new Intent(getActivity(), SpeakSettings.class);
		Bundle b = new Bundle();
		b.putLong("id_scenario", row_id_scenario);
		intent.putExtras(b);
		getActivity().startActivity(intent);
	}

	/**
	 * Lets the user pick a new position for the JP at jpIndex. The picker is limited to 1..3
	 * without wrapping and starts at the current position. Its value is read only when Set is
	 * pressed.
	 */
	public void showDialogSetJpOrder(final int jpIndex) {
		utils.avviaAnonymusAnalitics("SET_order_in_scenario", getActivity());
		final Dialog d = new Dialog(getActivity());
		d.setTitle(getString(R.string.set_order));
		d.setContentView(R.layout.dialog_set_jp_order);
		Button button_set = (Button) d.findViewById(R.id.button_set);
		Button button_cancel = (Button) d.findViewById(R.id.button_cancel);
		final NumberPicker np_order = (NumberPicker) d.findViewById(R.id.numberPicker_order_jp);
		np_order.setMaxValue(3);
		np_order.setMinValue(1);
		np_order.setWrapSelectorWheel(false);
		np_order.setOnValueChangedListener(this);
		np_order.setValue(orderJp_in_scenario[jpIndex]);

		button_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the pro version the order stays unchanged and the unlock dialog is shown
				// instead; the picker dialog closes in both cases.
				if (((Device_setup_fragment_activity) myactivity).isProversion()) {

					setta_ordine_jp_(jpIndex, np_order.getValue());
				} else {
					utils.dialogUnlockProVersion(getActivity());
				}

				d.dismiss();
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();

	}

	/**
	 * Empty because showDialogSetJpOrder reads the picker value directly when Set is pressed.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

	}

	/**
	 * Example: with positions {1, 2, 3}, moving JP6 (index 2) to 1 sets old_order to 3. Index 0
	 * holds 1, so it becomes 3 and index 2 becomes 1, giving {3, 2, 1}. Choosing the current
	 * position finds jpIndex itself and leaves the array as it was. If no entry holds new_order,
	 * nothing changes.
	 */
	private void setta_ordine_jp_(int jpIndex, int new_order) {
		// scambia la posizione con il JP che occupa gia' new_order
		int old_order = orderJp_in_scenario[jpIndex];
		for (int i = 0; i < orderJp_in_scenario.length; i++) {
			if (orderJp_in_scenario[i] == new_order) {
				orderJp_in_scenario[i] = old_order;
				orderJp_in_scenario[jpIndex] = new_order;

				break;
			}
		}
		// Only the labels are refreshed here; the new order is stored when saveInDb runs.
		aggiorna_ordine_jp_inGui();
	}

}
