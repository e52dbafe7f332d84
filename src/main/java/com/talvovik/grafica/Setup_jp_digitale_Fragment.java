/*
 * Edits the relay items of one JP module within one scenario. The scenario id and module type
 * arrive as fragment arguments, and onCreate loads the matching items. The view code then fills
 * one label field and one refresh-interval text per item, and sets the radio buttons for the IP
 * address type. Interval changes made in the minute/second dialog go straight into the in-memory
 * item list. Labels and the radio choice are read only when saveInDb runs, which writes the IP
 * type for the first item's JP row and then the whole item list. onCreate must precede
 * onCreateView, and saveInDb needs the views to exist.
 */
package com.talvovik.grafica;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Setup_jp_digitale_Fragment extends Fragment implements NumberPicker.OnValueChangeListener  {
	private static final String ARG_SECTION_NUMBER = "section_number";
	private static final String ARG_ROW_ID_JP_SCENARIO = "id_scenario";
	/**
	 * Static, so every instance shares it; onCreate takes it back from its own arguments.
	 */
	private static long row_id_scenario=0;
	/**
	 * Only updated when the list has items; with an empty list it stays 0, which matches no JP
	 * row.
	 */
	private long row_id_jp=0;	
	private static final String ARG_modulo_JP = "modulo_jp";
	/**
	 * Static like row_id_scenario and also overwritten from the arguments in onCreate; it selects
	 * which module type's items are loaded.
	 */
	private static String modulo_JP ="nessuno";

	/**
	 * Filled once in onCreate; the index of each item is also its slot in the three view arrays
	 * below.
	 */
	List<Jp_item> jpItems;

	private String packageName;
	private Context context;
	/**
	 * Fixed at eight slots, so more than eight items would overrun these arrays during view setup
	 * and save.
	 */
	private EditText[] RelayLabelCh= new EditText[8];
	private TextView[] RelayPannelButtonCronometerCh= new TextView[8];
	public ImageView[] RelayButtonTimerCh = new ImageView[8];
	private Database_Controller database_controller;
	private Activity myactivity;
	private View rootView;
	private Utils utils;
	private RadioButton radioip_locale,radioip_pubblico,radioip_auto;
	private Jp jp;
	/**
	 * Default "2" (local) stays in place when there are no items, so the local radio button ends
	 * up checked.
	 */
	String Jp_Tipo_ip_address="2";
	/**
	 * Writes the statics and the argument bundle; onCreate reads the bundle back, so a fragment
	 * the system recreates gets the same scenario and module type.
	 */
	public static Setup_jp_digitale_Fragment newInstance(int sectionNumber, long id_scenario,String tipo) {
		row_id_scenario=id_scenario;
		modulo_JP=tipo;
		Setup_jp_digitale_Fragment fragment = new Setup_jp_digitale_Fragment();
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
		context = this.getActivity();
		utils= new Utils(context); 
		packageName = getActivity().getPackageName();
		// The arguments win over the statics, which a later newInstance call for another fragment
		// may have changed.
		modulo_JP = getArguments().getString(ARG_modulo_JP);
		row_id_scenario = getArguments().getLong(ARG_ROW_ID_JP_SCENARIO);

		/*
		 * inizializzo il servizio del database
		 */
		database_controller = new Database_Controller(getActivity());
		/*
		 * recupero dal database la lista di tutti i dispositivi da visuallizzare
		 */
		jpItems = database_controller.get_Jp_item_by_idscenario_and_modulotipo(row_id_scenario,modulo_JP );
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myactivity=activity;
	}
	/*
	 *SALVA I PARAMETRI SU DATABASE 
	 * tipo ip: "1" pubblico, "2" locale, "3" automatico
	 */
	public boolean saveInDb() 
	{
		// Labels are copied by index from the edit fields, so this needs onCreateView to have
		// filled RelayLabelCh first.
		for(int i=0;i<jpItems.size();i++)
		{
			jpItems.get(i).setLABEL_JP(RelayLabelCh[i].getText().toString().trim());
		}
		if(jpItems.size()>0)
		{
			row_id_jp=jpItems.get(0).getROW_ID_JP();
		}
		// Radio state maps to the stored code; if neither public nor local is checked, "3"
		// (automatic) is written, even when nothing is checked at all.
		if(radioip_pubblico.isChecked())
		{
			database_controller.aggiorna_Jp_Tipo_ip_address_by_rowId_jp(row_id_jp, "1");
		}
		else if(radioip_locale.isChecked())
		{
			database_controller.aggiorna_Jp_Tipo_ip_address_by_rowId_jp(row_id_jp, "2");
		}
		else
		{
			database_controller.aggiorna_Jp_Tipo_ip_address_by_rowId_jp(row_id_jp, "3");
		}
		// Only the item update's result is returned; the IP-type update above is not checked.
		return database_controller.aggiornaJP_items(jpItems);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.setup_jp_digitale_fragment, container, false);
		inizializza_elementi_Grafici(rootView);
		this.rootView=rootView;
		return rootView;
	}
	private void inizializza_elementi_Grafici(View rootView)
	{
		radioip_locale = (RadioButton)rootView.findViewById(R.id.radioIplocale);
		radioip_pubblico = (RadioButton)rootView.findViewById(R.id.radioIppubblico);
		radioip_auto = (RadioButton)rootView.findViewById(R.id.radioIpauto);
		// The JP row and its IP type are looked up through the first item's ROW_ID_JP, which
		// assumes all items share one JP.
		if(jpItems.size()>0)
		{
			row_id_jp=jpItems.get(0).getROW_ID_JP();
			jp=database_controller.getJp_by_RowID_JP(row_id_jp);
			Jp_Tipo_ip_address=jp.getTipoIpAddressInUso();
		}
		for(int i=0;i<jpItems.size();i++)
		{
			// View ids are found by name with a 1-based suffix: item 0 uses RelayLabelCh1,
			// RelayPannelButtonCronometerCh1 and RelayPannelButtonCh1.
			String relaylabelCh="RelayLabelCh"+(i+1);
			RelayLabelCh[i] = (EditText) rootView.findViewById(getResources().getIdentifier(relaylabelCh, "id", packageName));
			RelayLabelCh[i].setText(jpItems.get(i).getLABEL_JP());
			String RelayPannelButtonCronometerCh_="RelayPannelButtonCronometerCh"+(i+1);
			RelayPannelButtonCronometerCh[i]=(TextView)rootView.findViewById(getResources().getIdentifier(RelayPannelButtonCronometerCh_, "id", packageName));  
			// The stored interval is in milliseconds and is shown in minute/second form.
			RelayPannelButtonCronometerCh[i].setText(utils.format_from_millisecon_to_minute_second(jpItems.get(i).getFrequenzaAggiornamento()));
			String RelayButtonTimerCh_s="RelayPannelButtonCh"+(i+1); 
			RelayButtonTimerCh[i]=(ImageView)rootView.findViewById(getResources().getIdentifier(RelayButtonTimerCh_s, "id", packageName));  
			// Both the interval text and its icon open the same dialog for this item index.
			associa_time_pickerdialog_a_timer(
					RelayPannelButtonCronometerCh[i],
					RelayButtonTimerCh[i] ,i );

		}
		// Radio state is set before the click listeners are attached.
		checkRadioButtonIp();
		radio_onclick();
	}
	private void associa_time_pickerdialog_a_timer(final TextView cronometro,final ImageView bottone_cronometro,final int posizione_relay )
	{
		cronometro.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				showDialogSetTimer(posizione_relay);
			}

		});
		bottone_cronometro.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				showDialogSetTimer(posizione_relay);
			}

		});
	}

	public void showDialogSetTimer(final int numrelay)
	{


		final Dialog d = new Dialog(this.getActivity());
		d.setTitle(this.getString(R.string.set_timer));
		d.setContentView(R.layout.dialog_set_timer_relay);
		Button button_set = (Button) d.findViewById(R.id.button_set);
		Button button_cancel = (Button) d.findViewById(R.id.button_cancel);
		// Used as-is if the conversion throws, so the pickers then start from zero.
		int[] minute_sec=new int[]{0,0};
		try
		{
			minute_sec = utils.from_millisecon_to_minute_second(jpItems.get(numrelay).getFrequenzaAggiornamento());
		} 
		catch (Exception e) 
		{

			e.printStackTrace();
		}
		final NumberPicker np_minute = (NumberPicker) d.findViewById(R.id.numberPicker_minute);
		// Minutes range from 0 to 100 and seconds from 1 to 60. With wrapping off, a start value
		// outside the range is clamped, so a 0 seconds value shows as 1.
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
		button_set.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Set updates only the shown text and the in-memory item; the database changes
				// only when saveInDb runs.
				int minute = np_minute.getValue();
				int second = np_second.getValue();
				RelayPannelButtonCronometerCh[numrelay].setText(utils.format_minute_second(minute, second));
				jpItems.get(numrelay).setFrequenzaAggiornamento(utils.fromMinute_Second_To_Millisecond(minute, second));
				utils.vibrate();
				d.dismiss();
			}
		});
		button_cancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				d.dismiss();
			}
		});    
		d.show();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

	}
	/**
	 * "2" checks local and "1" checks public. Any other value, including "3", checks automatic.
	 */
	public void checkRadioButtonIp() 
	{
		if(Jp_Tipo_ip_address.equals("2"))
		{
			radioip_locale.setChecked(true);
			radioip_pubblico.setChecked(false);
			radioip_auto.setChecked(false);
		}
		else if(Jp_Tipo_ip_address.equals("1"))
		{
			radioip_locale.setChecked(false);
			radioip_pubblico.setChecked(true);
			radioip_auto.setChecked(false);
		}
		else
		{
			radioip_locale.setChecked(false);
			radioip_pubblico.setChecked(false);
			radioip_auto.setChecked(true);
		}
	}
	private void radio_onclick()
	{
		// Each handler clears the other two buttons itself, keeping exactly one checked.
		radioip_locale.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				boolean checked = radioip_locale.isChecked();
				if(checked)
				{
					// Logs an analytics event each time the click leaves the button checked.
					utils.avviaAnonymusAnalitics("SET_on_ip_lan",getActivity());
					radioip_locale.setChecked(true);
					radioip_pubblico.setChecked(false);
					radioip_auto.setChecked(false);
				}
			}

		});
		radioip_pubblico.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean checked = radioip_pubblico.isChecked();
				if(checked)
				{
					utils.avviaAnonymusAnalitics("SET_on_ip_pubblic",getActivity());
					radioip_locale.setChecked(false);
					radioip_pubblico.setChecked(true);
					radioip_auto.setChecked(false);

				}
			}
		});
		radioip_auto.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Automatic mode is allowed only in the pro version; the cast requires the host
				// activity to be a Device_setup_fragment_activity.
				if(((Device_setup_fragment_activity)myactivity).isProversion())
				{
					boolean checked = radioip_auto.isChecked();
					if(checked)
					{
						utils.avviaAnonymusAnalitics("SET_on_ip_auto",getActivity());
						radioip_locale.setChecked(false);
						radioip_pubblico.setChecked(false);
						radioip_auto.setChecked(true);
					}
				}
				else
				{
					utils.dialogUnlockProVersion(getActivity());
					// Undoes the check the click just applied, after the unlock dialog is opened.
					radioip_auto.setChecked(false);
				}

			}
		});
	}
}
