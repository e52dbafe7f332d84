/*
 * Edits the analog inputs of one JP module in a scenario: each input's label, minimum, maximum and
 * unit, one refresh interval shared by all inputs, and the IP address type the module uses ("1"
 * public, "2" local, "3" automatic). onCreate loads the items from Database_Controller by scenario
 * id and module type. onCreateView binds one set of EditText views per item by generated resource
 * names and fills them. The public saveInDb copies the views back into the items and writes them,
 * so it needs the view to exist. The interval dialog and the automatic IP choice go through the
 * hosting Device_setup_fragment_activity's pro check.
 */
package com.talvovik.grafica;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import apps.util.Utils;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.talvovik.remoterelay.gestione_db.Jp;
import com.talvovik.remoterelay.gestione_db.Jp_item;

import java.util.List;

public class Setup_jp_analogico_Fragment extends Fragment implements
		NumberPicker.OnValueChangeListener {

	private Utils utils;
	private Activity myactivity;
	/**
	 * The scenario id and module type are static, so every instance shares them; onCreate takes
	 * both back from its own arguments. The JP row id belongs to each instance.
	 */
	private static long row_id_scenario = 0;
	private long row_id_jp = 0;
	private static String modulo_JP = "nessuno";
	private static final String ARG_SECTION_NUMBER = "section_number";
	private static final String ARG_ROW_ID_JP_SCENARIO = "id_scenario";
	private static final String ARG_modulo_JP = "modulo_jp";

	Context context;
	private TextView frequencyvalue;
	private ImageView iv_freq;

	Database_Controller database_controller;

	private RadioButton radioip_locale, radioip_pubblico, radioip_auto;
	private String packageName = "";

	/**
	 * Room for eight inputs; item i uses the views whose ids end in i + 1, so at most eight items
	 * fit and a ninth would index past the arrays.
	 */
	private EditText input_min_value[] = new EditText[8];
	private EditText input_max_value[] = new EditText[8];
	private EditText input_unit_value[] = new EditText[8];
	private EditText input_label[] = new EditText[8];

	private Jp jp;
	/**
	 * Interval in milliseconds, stored on every item by saveInDb; stays 1000 unless onCreateView
	 * finds items or the dialog's Set button replaces it.
	 */
	private long frequenzaaggiornamentoLong = 1000;// 1 secondo

	/**
	 * checkRadioButtonIp treats "2" as local, "1" as public and any other value as automatic;
	 * saveInDb writes "3" for automatic.
	 */
	String Jp_Tipo_ip_address = "2";// di default la prima volta è sempre in
										// locale

	List<Jp_item> jpItems;

	public Setup_jp_analogico_Fragment() {
	}

	public static Setup_jp_analogico_Fragment newInstance(int sectionNumber,
			long id_scenario, String tipo) {
		// The module type and the scenario id are read back from the arguments in onCreate.
		row_id_scenario = id_scenario;
		modulo_JP = tipo;
		Setup_jp_analogico_Fragment fragment = new Setup_jp_analogico_Fragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putLong(ARG_ROW_ID_JP_SCENARIO, id_scenario);
		args.putString(ARG_modulo_JP, tipo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading both static values from this instance's own arguments restores them when the
		// system recreates the fragment without calling newInstance.
		modulo_JP = getArguments().getString(Setup_jp_analogico_Fragment.ARG_modulo_JP);
		row_id_scenario = getArguments().getLong(ARG_ROW_ID_JP_SCENARIO);
		context = getActivity();
		utils = new Utils(context);
		// The list loaded here decides how many input rows onCreateView binds and saveInDb writes.
		database_controller = new Database_Controller(getActivity());
		// estraggo item JP esistenti
		jpItems = database_controller.get_Jp_item_by_idscenario_and_modulotipo(this.row_id_scenario, modulo_JP);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myactivity = activity;
	}

	/**
	 * Copies trimmed text from the views at each index into the matching item, puts the IP type on
	 * the first item's JP row, then returns whatever aggiornaJP_items reports. Views and radio
	 * buttons are assigned in onCreateView, so calling this first would fail on null fields.
	 */
	public boolean saveInDb() {
		for (int i = 0; i < jpItems.size(); i++) {
			jpItems.get(i).setLABEL_JP(input_label[i].getText().toString()
					.trim());
			jpItems.get(i).setMIN(input_min_value[i].getText().toString()
					.trim());
			jpItems.get(i).setMAX(input_max_value[i].getText().toString()
					.trim());
			jpItems.get(i).setUNITA_MISURA(
					input_unit_value[i].getText().toString().trim());
			jpItems.get(i).setFrequenzaAggiornamento(frequenzaaggiornamentoLong);
		}
		// With no items, row_id_jp stays 0, which matches no JP row.
		if(jpItems.size() > 0){
			row_id_jp = jpItems.get(0).getROW_ID_JP();
		}

		// Public is tested before local; when neither is checked "3" is written, even if the
		// automatic button is unchecked too.
		if (radioip_pubblico.isChecked()) {
			database_controller.aggiorna_Jp_Tipo_ip_address_by_rowId_jp(
					row_id_jp, "1");
		} else if (radioip_locale.isChecked()) {
			database_controller.aggiorna_Jp_Tipo_ip_address_by_rowId_jp(
					row_id_jp, "2");
		} else {
			// automatico
			database_controller.aggiorna_Jp_Tipo_ip_address_by_rowId_jp(
					row_id_jp, "3");
		}

		return database_controller.aggiornaJP_items(jpItems);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.setup_jp_analogico_fragment, container, false);
		inizializza_elementi_Grafici(rootView);
		return rootView;
	}

	private void inizializza_elementi_Grafici(View rootView) {
		packageName = getActivity().getPackageName();
		radioip_locale = (RadioButton) rootView.findViewById(R.id.radioIplocale);
		radioip_pubblico = (RadioButton) rootView.findViewById(R.id.radioIppubblico);
		radioip_auto = (RadioButton) rootView.findViewById(R.id.radioIpauto);
		frequencyvalue = (TextView) rootView.findViewById(R.id.analogic_input_frequency_value);
		iv_freq = (ImageView) rootView.findViewById(R.id.iv_freq);
		// The image and the text share one rule: pro users get the interval dialog, others the
		// unlock prompt. The cast requires the host activity to be a
		// Device_setup_fragment_activity.
		iv_freq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((Device_setup_fragment_activity) (myactivity)).isProversion()) {
					showDialogSetTimer();
				} else {
					utils.dialogUnlockProVersion(myactivity);
				}
			}
		});
		frequencyvalue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((Device_setup_fragment_activity) (myactivity)).isProversion()) {
					showDialogSetTimer();
				} else {
					utils.dialogUnlockProVersion(myactivity);
				}				
			}
		});
		
		// With no items the interval stays 1000, no JP row is read and the IP type keeps its
		// default "2".
		if(jpItems.size() > 0){
			//tutti hanno lo stesso tempo, utilizzo solo il primo oggetto
			frequenzaaggiornamentoLong = jpItems.get(0).getFrequenzaAggiornamento();
			frequencyvalue.setText(utils.format_from_millisecon_to_minute_second(frequenzaaggiornamentoLong));
			row_id_jp = jpItems.get(0).getROW_ID_JP();
			jp = database_controller.getJp_by_RowID_JP(row_id_jp);
			// The JP row of the first item supplies the IP type that checkRadioButtonIp shows.
			Jp_Tipo_ip_address = jp.getTipoIpAddressInUso();
		}
		

		for (int i = 0; i < jpItems.size(); i++) {
			if (jpItems.size() != 0) {
				// Example: for i = 0 the id name is "analogic_input_min_value_1", resolved by
				// getIdentifier in the app's package, so the layout must declare ids numbered from
				// 1.
				String analogic_input_min_value = "analogic_input_min_value_"
						+ (i + 1);
				input_min_value[i] = (EditText) rootView.findViewById(
						getResources().getIdentifier(
								analogic_input_min_value, "id",
								packageName));

				String analogic_input_max_value = "analogic_input_max_value_"
						+ (i + 1);
				input_max_value[i] = (EditText) rootView.findViewById(
						getResources().getIdentifier(
								analogic_input_max_value, "id",
								packageName));

				String analogic_input_unit_value = "analogic_input_unit_value_"
						+ (i + 1);
				input_unit_value[i] = (EditText) rootView.findViewById(
						getResources().getIdentifier(
								analogic_input_unit_value, "id",
								packageName));

				String analogic_input_label = "analogic_input_label_"
						+ (i + 1);
				input_label[i] = (EditText) rootView.findViewById(
						getResources().getIdentifier(
								analogic_input_label, "id",
								packageName));

				// Fills the four views from item i right after they are bound.
				setItembyrow(i, input_label[i], input_min_value[i],
						input_max_value[i], input_unit_value[i]);
			}

		}

		// The radio state is set from the stored type before the click listeners are attached.
		checkRadioButtonIp();
		radio_onclick();
	}

	private void setItembyrow(int i, EditText input_label, EditText input_min, EditText input_max, EditText input_unit) {
		Jp_item jp_item = jpItems.get(i);
		input_label.setText(jp_item.getLABEL_JP());
		input_min.setText(jp_item.getMIN());
		input_max.setText(jp_item.getMAX());
		input_unit.setText(jp_item.getUNITA_MISURA());
	}

	/**
	 * Example: a stored "3", or any other value besides "1" and "2", checks only the automatic
	 * button. Each branch sets all three buttons, so exactly one ends up checked.
	 */
	public void checkRadioButtonIp() {
		if (Jp_Tipo_ip_address.equals("2")) {
			radioip_locale.setChecked(true);
			radioip_pubblico.setChecked(false);
			radioip_auto.setChecked(false);
		} else {
			if (Jp_Tipo_ip_address.equals("1")) {
				radioip_locale.setChecked(false);
				radioip_pubblico.setChecked(true);
				radioip_auto.setChecked(false);
			} else {
				// automatico
				radioip_locale.setChecked(false);
				radioip_pubblico.setChecked(false);
				radioip_auto.setChecked(true);
			}
		}
	}

	/**
	 * Each listener clears the other two buttons itself and sends an analytics event naming the
	 * choice.
	 */
	private void radio_onclick() {
		radioip_locale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button is already checked by the click, so the test only guards the
				// analytics call and the resets.
				boolean checked = radioip_locale.isChecked();
				if (checked) {
					utils.avviaAnonymusAnalitics("SET_on_ip_lan", getActivity());
					radioip_locale.setChecked(true);
					radioip_pubblico.setChecked(false);
					radioip_auto.setChecked(false);
				}
			}
		});

		radioip_pubblico.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean checked = radioip_pubblico.isChecked();
				if (checked) {
					utils.avviaAnonymusAnalitics("SET_on_ip_pubblic", getActivity());
					radioip_locale.setChecked(false);
					radioip_pubblico.setChecked(true);
					radioip_auto.setChecked(false);
				}
			}
		});
		radioip_auto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Automatic is kept only for pro users; otherwise the unlock prompt opens and
				// automatic is unchecked.
				if(((Device_setup_fragment_activity) (myactivity)).isProversion()) {
					boolean checked = radioip_auto.isChecked();
					if (checked) {
						utils.avviaAnonymusAnalitics("SET_on_ip_auto", getActivity());
						radioip_locale.setChecked(false);
						radioip_pubblico.setChecked(false);
						radioip_auto.setChecked(true);
					}
				}else{
					utils.dialogUnlockProVersion(getActivity());
					radioip_auto.setChecked(false);
				}
				
			}
		});
	}
	
	/**
	 * Required by the interface, because this fragment registers itself on both pickers in
	 * showDialogSetTimer; value changes are read only when Set is pressed.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	}

	/**
	 * Shows minute and second pickers preset from the current interval; Set turns them back into
	 * milliseconds and updates the label, Cancel just closes.
	 */
	public void showDialogSetTimer() {
		final Dialog d = new Dialog(getActivity());
		d.setTitle(getString(R.string.frequency));
		d.setContentView(R.layout.dialog_set_timer_relay);

		Button button_set = (Button) d.findViewById(R.id.button_set);
		Button button_cancel = (Button) d.findViewById(R.id.button_cancel);

		// Stays {0, 0} if the conversion throws.
		int[] minute_sec = { 0, 0 };
		try {
			// Reads the interval on screen, which may be picked but not yet saved.
			minute_sec = utils
					.from_millisecon_to_minute_second(frequenzaaggiornamentoLong);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final NumberPicker np_minute = (NumberPicker) d.findViewById(R.id.numberPicker_minute);
		// Minutes range from 0 to 100 and seconds from 1 to 60, with wrapping off; setValue clamps
		// to that range, so a preset of 0 seconds shows as 1.
		np_minute.setMaxValue(100);
		np_minute.setMinValue(0);
		np_minute.setWrapSelectorWheel(false);
		np_minute.setOnValueChangedListener(this);
		np_minute.setValue(minute_sec[0]);

		final NumberPicker np_second = (NumberPicker) d.findViewById(R.id.numberPicker_second);
		np_second.setMaxValue(60);
		np_second.setMinValue(1);
		np_second.setWrapSelectorWheel(false);
		np_second.setOnValueChangedListener(this);
		np_second.setValue(minute_sec[1]);

		button_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the final picker values are used, since onValueChange does nothing.
				int minute = np_minute.getValue();
				int second = np_second.getValue();
				frequencyvalue.setText(utils.format_minute_second(minute,second));
				// The new interval lives only in this field until saveInDb stores it on every
				// item.
				frequenzaaggiornamentoLong = utils.fromMinute_Second_To_Millisecond(minute, second);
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
}
