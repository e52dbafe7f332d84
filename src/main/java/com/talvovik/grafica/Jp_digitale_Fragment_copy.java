/*
 * Shows and drives up to eight relay channels of one Jp, a relay-board record loaded from the
 * database with its device, scenario and per-channel items. Each checkbox click, timer step or
 * matched voice command sends the whole eight-bit state of the checkboxes with an SNMP set
 * (InvioSegnale). The refresh action reads that word back with an SNMP get (RiceviSegnale) and
 * ticks the boxes to match. The target address comes from the selected mode: the device's local or
 * public address, or in auto mode a wifi or mobile rule chosen when a connectivity broadcast
 * arrives. onCreate must load the database rows before onCreateView binds the views and sets
 * address, OID and password, because every send reads them. View arrays, row ids and running
 * countdowns are static, so a countdown started by one instance still updates a recreated fragment
 * for the same Jp.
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import apps.util.Log;
import apps.util.Toaster;
import apps.util.Utils;

import com.talvovik.remotecontrolrelay.R;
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
 * Implements OnInitListener so the TextToSpeech engine created in onCreate calls onInit on this
 * fragment once it is ready.
 */
public class Jp_digitale_Fragment_copy extends Fragment implements TextToSpeech.OnInitListener{
	
	/**
	 * Keys for the arguments Bundle written by newInstance; onCreate reads the Jp row id back from
	 * it, so the id survives recreation of the fragment by the system.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private static final String ARG_ROW_ID_JP_SCENARIO = "id_scenario";
	private static final String ARG_ROW_ID_JP= "id_jp";
	
	
	/**
	 * Static, so every instance shares them and the most recent onCreate or newInstance wins.
	 * row_id_scenario comes from the first Jp item, row_id_device from the device linked to the
	 * Jp.
	 */
	private static long row_id_scenario=0;
	private static long row_id_JP=0;
	private static long row_id_device=0;
	
	/**
	 * Set only in newInstance; onAttach and onCreateOptionsMenu use it as the section name and the
	 * action bar title.
	 */
	private static String  nome_jp="";
	
	//tts
	private TextToSpeech tts;
	private ImageView btnSpeak ;
	/**
	 * Request code that onActivityResult uses to route the speech recognizer's result to
	 * trovaEdEseguiComando.
	 */
	protected  final int REQ_CODE_SPEECH_INPUT = 100;
	/**
	 * One row per relay channel, in order: index i drives relay i+1. Its size decides how many
	 * channels get views and listeners bound.
	 */
	List<Jp_item> jpItems ; 
	
	
	private Utils utils;
	private TextView current_ip_address;
		
	private RadioButton radioip_locale;
	private RadioButton radioip_pubblico;
	private RadioButton radioip_auto;
	
	private ImageView btn_set_wifirules;
	
	private  View rootView;
	
	/**
	 * Eight slots, indexed by relay number minus one. They are static so countdown callbacks,
	 * timer tasks and async sends reach the views of whichever instance bound them last.
	 */
	private  static TextView [ ] RelayLabelCh = new TextView[8];
	public  static CheckBox [ ]	checkBoxes= new CheckBox[8];
	public  static TextView [ ] RelayCronometerCh= new TextView[8];
	public  static ImageView [ ] RelayButtonTimerCh= new ImageView[8];
	public  static TextView[] RelayBarraCh=   new TextView[8];
    
    /**
     * Holds the most recently started send task per slot. Manual, voice and timer-start sends use
     * the zero-based channel, while the closing send of a countdown uses the relay number, so slot
     * 8 is reached by relay 8.
     */
    private  static AsyncTask[] asyncTasks=new AsyncTask[9];
    /**
     * This Jp's countdowns, keyed by zero-based relay index. An entry exists only while that relay's
     * countdown runs, and onFinish removes it. The timer button, the red icon and onTick all test
     * for the key.
     */
    private HashMap<Integer , CountDownTimer> countDownTimer_hash_map =new HashMap<Integer , CountDownTimer>() ;
    /**
     * Static and keyed by Jp row id, so running countdowns outlive this fragment instance.
     * onCreate reattaches the inner map for this Jp, and CountDownTimer_timer publishes it here
     * after each put.
     */
    private static HashMap< Long ,HashMap<Integer , CountDownTimer>>  countDownTimer_r =new HashMap< Long ,HashMap<Integer , CountDownTimer> >() ;
    
    private  Jp jp;
    ArrayList<Wifi_Rule> wifirules;
    private String packageName;
	Context context;
	private Toaster toast;

	private Device device;

	private Database_Controller database_controller;

	private Scenario scenario;
	/**
	 * Lets only the first onCreateOptionsMenu trigger an automatic read of the relay states; later
	 * menu rebuilds leave the read to the refresh action.
	 */
	boolean canAutomaticallyRefresh=true;
	
	 /**
	  * Created in inizializza_elementi_Grafici on the thread that inflates the views. Timer
	  * threads use it through notifyMessage, because they cannot touch views directly.
	  */
	 Handler handler=null;
	 Bundle b =null;
	 
	/**
	 * Set to true when a countdown turns the timer icon red, and cleared by UpdateGui when it
	 * restores the normal icon.
	 */
	public boolean[]  RelayButtonTimerisRed = {false, false, false, false, false, false, false, false};
	
	public boolean[]  countDownisRunnig = {false, false, false, false, false, false, false, false};
	private TextView avviso=null;
	 
	 /**
	  * Loaded from the Jp in onCreate. The radio buttons overwrite it and persist the same value
	  * through database_controller.
	  */
	 String Jp_Tipo_ip_address="2"; // 2:IP locale 1:IP pubblico 3:AUTO
	 
	 private  Menu mymenu;
	
		/**
		 * "not_used" marks an address never set, and InvioSegnale refuses to send while it is
		 * present. RiceviSegnale treats it and an empty string as unset.
		 */
		private String IPAddress="not_used";
		/**
		 * SnmpSocket holds the OID picked by inizializzaSnmpSocket, or "ERROR" for unknown types.
		 * Password is the device password, trimmed in inizializzaDevice.
		 */
		private String IpPort="";
		private String SnmpSocket="";
		private String Password="";
	
		/**
		 * Writes the static id and name at once, before any lifecycle call, and also stores the id
		 * in the arguments so that onCreate can restore it if the system rebuilds the fragment.
		 */
		public static Jp_digitale_Fragment_copy newInstance(int sectionNumber, long id_jp,String nomejp) {
		row_id_JP=id_jp;
		nome_jp=nomejp;
		
		Jp_digitale_Fragment_copy fragment = new Jp_digitale_Fragment_copy();	
	    Bundle args = new Bundle();
	    args.putInt(ARG_SECTION_NUMBER, sectionNumber);
	    args.putLong(ARG_ROW_ID_JP, id_jp);
	    fragment.setArguments(args);
	    return fragment;
		}

	/**
	 * Order matters: the context and database controller come first, then the Jp id from the
	 * arguments, the shared countdown map, the items, the scenario, the device, the Jp and its IP
	 * mode. onCreateView depends on all of these.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context= getActivity();
		toast=new Toaster(context);
		 utils=new Utils(context);
		 this.setHasOptionsMenu(true);
		 packageName = getActivity().getPackageName();
		 inizializzaCheckInternetConnection();
		 database_controller= new Database_Controller(getActivity());
		    
	    row_id_JP = getArguments().getLong(ARG_ROW_ID_JP);
	    // Reuses the map of an earlier instance for the same Jp, so new countdowns and the
	    // red-icon and button checks all see the same running timers.
	    if (countDownTimer_r.containsKey(row_id_JP)) countDownTimer_hash_map=countDownTimer_r.get(row_id_JP);
	    jpItems = database_controller.get_Jp_item_by_rowID_JP(row_id_JP);
	    //serve a recuperare l'id dello scenario
		if (jpItems.size()>0) 	    row_id_scenario = jpItems.get(0).getROW_ID_SCENARIO() ;
		
		scenario=database_controller.get_scenario_by_id_scenario(row_id_scenario);
		
		device=database_controller.get_device_by_id_JP(row_id_JP);
		
		// The device must exist for this Jp; its row id later selects the wifi rules used by auto
		// mode.
		row_id_device=device.getKeyRowid();
		
		jp=database_controller.getJp_by_RowID_JP(row_id_JP);
	    
		Jp_Tipo_ip_address=jp.getTipoIpAddressInUso();
		
	
	    
		  // Initializing the TTS
	    tts = new TextToSpeech(getActivity(), this);
	    
	    Log.d("Fragment Jp_digitale ID_JP on create " +row_id_JP + " "+ nome_jp);
	    
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Binding views first matters: inizializzaDevice then fills the address label and OID,
		// settaComandiVocali reads the labels just set, and radio_onclick needs the radio buttons
		// found here.
		View rootView = inflater.inflate(R.layout.fragment_jp_digitale, container, false);
		
		Log.d("ID_JP on create view fragment " +row_id_JP + " "+ nome_jp);
		this.rootView=rootView;
		inizializza_elementi_Grafici(rootView);
		
		
		
		inizializzaDevice();
		
		settaComandiVocali();
		radio_onclick();
		
		
		return rootView;
	}

	
	@Override
	public void onAttach(Activity activity) {
		// The hosting activity must be a MainActivity, and nome_jp must already have been set by
		// newInstance.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(nome_jp);
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);		
		// Clears items left by other fragments before inflating this Jp's menu. The first call
		// also reads relay states, passing the refresh item to the task.
		menu.clear();
		inflater.inflate(R.menu.menu_jp, menu);
		getActivity().getActionBar().setTitle(nome_jp);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		mymenu = menu;
		if (canAutomaticallyRefresh) {
			 refreshStatoRelay(menu);
			 canAutomaticallyRefresh=false;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("onOptionsItemSelected  jpDigital ");
		// Returns true for every item, so no menu selection falls through to the activity's
		// handler; only the refresh action does any work.
		switch (item.getItemId()) {
	       case R.id.action_refresh:
			// V E I B R A T I O N
	    	utils.vibrate();
			refreshStatoRelay(item);
			break;
				
		}
		return true;
}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.d("On RESUME");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Unregisters the connectivity receiver that auto mode registers;
		// stopScanningNetworkStatus does nothing when it is not registered.
		stopScanningNetworkStatus();
	}
	
	/**
	 * View ids are built from names. For i = 2 it looks up "RelayLabelCh3", "ch3",
	 * "RelayBarraCh3", "RelayPannelButtonCronometerCh3" and "RelayPannelButtonCh3". The layout
	 * must define each one for every item index, or the setText calls act on a null view.
	 */
	private void inizializza_elementi_Grafici(View rootView){
		
		
		current_ip_address= (TextView) rootView.findViewById(R.id.tv_current_ip_address);
		radioip_locale= (RadioButton) rootView.findViewById(R.id.radioIplocale);
		radioip_pubblico= (RadioButton) rootView.findViewById(R.id.radioIppubblico);
		radioip_auto= (RadioButton) rootView.findViewById(R.id.radioIpauto);
		
		//voice speak
		btnSpeak= (ImageView) rootView.findViewById(R.id.img_bottone_rosso);
		
		
		btn_set_wifirules=(ImageView) rootView.findViewById(R.id.btn_set_wifirules);
		btn_set_wifirules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					to_wifi_rules_setting();
			}	
		});
		
		
		btnSpeak.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				promptSpeechInput();				
			}
		});
		
		handler=new UpdateGui();
		b = new Bundle();
		
		avviso = (TextView) rootView.findViewById(R.id.RelayAvviso);
		
		for (int i=0;i<jpItems.size();i++){
				String relaylabelCh="RelayLabelCh"+(i+1);
				RelayLabelCh[i] = (TextView)rootView.findViewById(getResources().getIdentifier(relaylabelCh,"id", packageName));
				RelayLabelCh[i].setText(jpItems.get(i).getLABEL_JP());
				
				String checkBoxes_lab="ch"+(i+1);
				checkBoxes[i]= (CheckBox)rootView.findViewById(getResources().getIdentifier(checkBoxes_lab,"id", packageName));
				
				//barra di progresso del timer
				String RelayBarraCh_s="RelayBarraCh"+(i+1);
				RelayBarraCh[i]= (TextView)rootView.findViewById(getResources().getIdentifier(RelayBarraCh_s,"id", packageName));
				
				String RelayCronometerCh_s="RelayPannelButtonCronometerCh"+(i+1);
				RelayCronometerCh[i]= (TextView)rootView.findViewById(getResources().getIdentifier(RelayCronometerCh_s,"id", packageName));			
				// The cronometer starts out showing the item's full countdown length,
				// FrequenzaAggiornamento in milliseconds, formatted by utils.
				RelayCronometerCh[i].setText(utils.format_from_millisecon_to_minute_second(jpItems.get(i).getFrequenzaAggiornamento()));
				
				String RelayButtonTimerCh_s="RelayPannelButtonCh"+(i+1);
				RelayButtonTimerCh[i]= (ImageView)rootView.findViewById(getResources().getIdentifier(RelayButtonTimerCh_s,"id", packageName));
				
				//colora di rosso il simbolo del timer se il countdown e' attivo
				if (countDownTimer_r.containsKey(row_id_JP)){
					if(countDownTimer_r.get(row_id_JP).containsKey(i))
						RelayButtonTimerCh[i].setImageResource(R.drawable.ic_action_time_red);
				}
				
			// Passes the one-based relay number; the listeners convert it back to the array index.
			inizializzaRelay(RelayCronometerCh[i],RelayBarraCh[i],RelayButtonTimerCh[i],checkBoxes[i],i+1,jpItems.get(i).getFrequenzaAggiornamento());
				
				ExecuteChCommand(checkBoxes[i],i);
		}
			
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles two results. For speech, it toasts the first recognized phrase, rebuilds the
		// command list from the current labels and matches the phrase. For wifi rules, it rechecks
		// the IP mode so an edited rule can change the address.
		super.onActivityResult(requestCode, resultCode, data);
        Log.d("AA onActivityResult "+requestCode);
        
        switch (requestCode) {
        case REQ_CODE_SPEECH_INPUT: {
            if (resultCode == Activity.RESULT_OK && null != data) {
 
                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                toast.popToast(result.get(0));
                settaComandiVocali();//preparo i comandi vocali
                trovaEdEseguiComando(result.get(0));
            }
            break;
        }
        	case Constant.REQUEST_CODE_WIFI_RULES:{ 
        		checkRadioButtonIp();//per aggiornare l'ip address dopo la modifica di una regola
        		break;
        	}
    }
    }
	
	//inizializza il tipo degli indirizzi snmp a seconda del tipo di JP
	 protected void inizializzaSnmpSocket() {
		 // The first item's type decides the OID for the whole Jp. Types "3" and "5" each select
		 // one fixed OID and report a different analytics event. Any other type, or an empty item
		 // list, leaves "ERROR", which the SNMP calls then receive as the OID.
		 if (jpItems.size()>0){
			 String tipoJP = jpItems.get(0).getTIPO_JP();
			
				if(tipoJP.equals("3")){
					SnmpSocket   =".1.3.6.1.4.1.19865.1.2.1.33.0";
					utils.avviaAnonymusAnalitics("RelayPannelControll_P3",getActivity());

				}	
				else 	if(tipoJP.equals("5")){
						SnmpSocket   =".1.3.6.1.4.1.19865.1.2.2.33.0";
						utils.avviaAnonymusAnalitics("RelayPannelControll_P5",getActivity());

					}else {   SnmpSocket   ="ERROR"; }
		 }	else {  SnmpSocket   ="ERROR";}
		 
	}
	
		
	/**
	 * By the time onClick runs, the checkbox has already toggled itself, so InvioSegnale sends the
	 * new state of all eight boxes. If the send fails, its onPostExecute toggles the box back.
	 */
	private void ExecuteChCommand(final CheckBox chx, final int numrelay) {

	chx.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
			utils.avviaAnonymusAnalitics("B Invio segnale manuale",getActivity());
			asyncTasks[numrelay]=new InvioSegnale(getActivity(), chx ).execute();
		
			}
		});
		}
	
	private void inizializzaRelay(final TextView RelayCronometerChx, final TextView RelayBarraChx, final ImageView RelayButtonTimerChx, final CheckBox Chx, final int numRelay, final long millesecond) {
		
		// With no countdown recorded for this relay, a click starts relayTimer. With one running,
		// it cancels it and calls onFinish at once, which flips the relay back now and removes the
		// entry. For example, relay 3 timing down: a click sends the restoring state immediately.
		RelayButtonTimerChx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Log.d("numRelay "+numRelay+countDownisRunnig[numRelay-1]);
				if (countDownTimer_r!=null){
					Log.d("row_id_JP "+row_id_JP);
					if (!countDownTimer_r.containsKey(row_id_JP)){
							relayTimer(numRelay, RelayCronometerChx,RelayBarraChx, RelayCronometerChx, Chx, v, RelayButtonTimerChx, millesecond);
									
					}else if(!countDownTimer_r.get(row_id_JP).containsKey(numRelay-1)) {
						
						relayTimer(numRelay, RelayCronometerChx,RelayBarraChx, RelayCronometerChx, Chx, v, RelayButtonTimerChx, millesecond);
					}
					else{//permette di fermare il timer e azionare subito il relay
						countDownTimer_r.get(row_id_JP).get(numRelay-1).cancel();
						countDownTimer_r.get(row_id_JP).get(numRelay-1).onFinish();
					}
						
				}	
				else
					relayTimer(numRelay, RelayCronometerChx,RelayBarraChx, RelayCronometerChx, Chx, v, RelayButtonTimerChx, millesecond);
			}
		});
	}
	
	@Override
	public void onInit(int status) {
	        // The mic button is enabled only when the engine accepts the default locale; otherwise
	        // speech output stays unavailable and only a log line records it.
	        if (status == TextToSpeech.SUCCESS) {
	            int result = tts.setLanguage(Locale.getDefault());
	            if (result == TextToSpeech.LANG_MISSING_DATA
	                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
	                Log.d("TTSThis Language is not supported");
	            } else {
	                btnSpeak.setEnabled(true);
	                speakOut();
	            }
	 
	        } else {
	            Log.d("TTSInitilization Failed!");
	        }
		
	}
	
	/**
	 * Inverts the check state. It undoes a failed send and flips a relay back when its countdown
	 * ends.
	 */
	private void changeStateCh(final CheckBox chx) {
		
			if (chx.isChecked()) {
				chx.setChecked(false);
				chx.setVisibility(View.VISIBLE);
				}else{
					chx.setChecked(true); 
					chx.setVisibility(View.VISIBLE);
				}

			}
	
	/**
	 * "2" selects the device's local address and "1" its public address, both applied at once. Any
	 * other value is treated as auto: the address is set later, when a connectivity broadcast
	 * reaches checkInternetConnection.
	 */
	private void checkRadioButtonIp() {
		Log.d("Jp_Tipo_ip_address "+Jp_Tipo_ip_address );
		if (Jp_Tipo_ip_address.equals("2")) {
			radioip_locale.setChecked(true);
			radioip_pubblico.setChecked(false);
			radioip_auto.setChecked(false);	
			btn_set_wifirules.setVisibility(View.INVISIBLE);
			setCurrentIpAddress_and_port(device.getIpAddressLocale(), device.getPortAddressLocale());
		}
		
		else if(Jp_Tipo_ip_address.equals("1")){	
			radioip_locale.setChecked(false);
			radioip_pubblico.setChecked(true);
			radioip_auto.setChecked(false);	
			btn_set_wifirules.setVisibility(View.INVISIBLE);
			setCurrentIpAddress_and_port(device.getIpAddressPubblico(), device.getPortAddressPubblico());
		}
	else	{ //anche gli altri casi come se fosse l'ip auto
			radioip_locale.setChecked(false);
			radioip_pubblico.setChecked(false);
			radioip_auto.setChecked(true);
			startToScanningNetworkStatus();	
		}
	}
	
	/**
	 * The address comes first, then the OID and the password, so all three are ready before the
	 * first read triggered by the options menu.
	 */
	private void inizializzaDevice() {
		    
		checkRadioButtonIp();
		
		    inizializzaSnmpSocket();
		    Password=device.getPasswordDevice().trim();
		   } 
		   
	
	/**
	 * These three overloads all start a RiceviSegnale. The Menu form looks up the refresh item,
	 * and the bare form serves radio clicks and rule matches.
	 */
	private void refreshStatoRelay(MenuItem menuItem) {		
		 new RiceviSegnale(context,menuItem).execute();
	}
	
	private void refreshStatoRelay(Menu mymenu) {
		new RiceviSegnale(context,mymenu.findItem(R.id.action_refresh)).execute();
	}
	
	
	private void refreshStatoRelay( ) {
			
			new RiceviSegnale(context).execute();
		}
	
	
	private void radio_onclick() {
		// The local and public buttons save the mode in the database and in memory, stop the auto
		// receiver, apply the device address and then read the relay states from it. Auto saves
		// "3" and starts the receiver, leaving the read to a rule match.
		radioip_locale.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = radioip_locale.isChecked();
				
				if( checked){
				radioip_locale.setChecked(true); 
				radioip_pubblico.setChecked(false);
				radioip_auto.setChecked(false);		
				btn_set_wifirules.setVisibility(View.INVISIBLE);
				
				stopScanningNetworkStatus(); 
				setCurrentIpAddress_and_port(device.getIpAddressLocale(), device.getPortAddressLocale() );
				database_controller.aggiorna_Jp_Tipo_ip_address_by_rowId_jp(row_id_JP,"2");
				Jp_Tipo_ip_address="2";

				}
				refreshStatoRelay();
			}// end on click method
		});//end listner
		
		radioip_pubblico.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = radioip_pubblico.isChecked();
				
				if( checked){
					
				radioip_locale.setChecked(false);
				radioip_pubblico.setChecked(true);
				radioip_auto.setChecked(false);
				btn_set_wifirules.setVisibility(View.INVISIBLE);
				
				setCurrentIpAddress_and_port(device.getIpAddressPubblico(), device.getPortAddressPubblico());
				
				stopScanningNetworkStatus(); 
				database_controller.aggiorna_Jp_Tipo_ip_address_by_rowId_jp(row_id_JP,"1");
				Jp_Tipo_ip_address="1";
				}
				refreshStatoRelay();
			}// end on click method
		});//end listner
		

		
		radioip_auto.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = radioip_auto.isChecked();
				
				if( checked){
					
				radioip_locale.setChecked(false);
				radioip_pubblico.setChecked(false);
				radioip_auto.setChecked(true);
				
				database_controller.aggiorna_Jp_Tipo_ip_address_by_rowId_jp(row_id_JP,"3");
				Jp_Tipo_ip_address="3";
				
				startToScanningNetworkStatus();
				}
			}// end on click method
		});//end listner
		
	}//method
	
	
	
		/**
		 * The setters and getters all lock the fragment, so the background threads of InvioSegnale
		 * and RiceviSegnale read the values last set from the main thread. The label shows the
		 * pair as "ip: port".
		 */
		private synchronized void setCurrentIpAddress_and_port(String ip,String port) {
			setCurrentIpAddress( ip);setCurrentPort( port);
			current_ip_address.setText(ip+": "+port);
		}

		private synchronized void setCurrentIpAddress(String ip) {
			IPAddress=ip;
			Log.d("current ip address "+IPAddress);
		}

		private synchronized void setCurrentPort(String port) {
			IpPort=port;
			Log.d("current port "+IpPort);
		}
		
		public synchronized String getCurrentIPAddress(){
			return IPAddress;
			
		}
		public synchronized String getCurrentIpPort(){
			return IpPort;
			
		}

		
	/**
	 * Each run sends one SNMP set. The checkbox-only constructor serves manual and voice sends,
	 * the six-argument one serves the closing send of a countdown (isTimerSignal), and the long
	 * one serves the send that starts a countdown (istimer).
	 */
	public class InvioSegnale extends AsyncTask<Void, Void, Boolean>  {

		
		/**
		 * numrey is the one-based relay number; it stays 0 for manual and voice sends. done turns
		 * true only after the device answers.
		 */
		boolean isTimerSignal=false;
		boolean done = false  ;
		int numrey=0;
		
		//L I B R E R I A 
		final MYSNMP snmp = new MYSNMP();
		
		/**
		 * Starts at 0, and each line in onPreExecute sets or clears one bit, so only checked boxes
		 * end up set.
		 */
		private int mask =0;
		
		private String testoDelTextView = "....";
		private boolean IpAddressSettato=false;
		Context context;
		private ProgressDialog dialog ;
		private ImageView buttonCh=null;
		private  TextView barrach=null;
		private CheckBox chx=null;
		private boolean istimer=false;
		private TextView crono;
		long millesecond;
		View v;
		TextView tempo;
		
	 public InvioSegnale(Context context, CheckBox chxx) {
		    this.context = context;
		    dialog = new ProgressDialog(context);
		    chx=chxx;
				}
		
		//inviasegnale timer
		public InvioSegnale(Context context,ImageView bottone_timer,boolean timersignal,TextView barra_label,int numrelay , CheckBox chxx ) {
			this.context = context;
			chx=chxx;
			dialog = new ProgressDialog(context);	
			isTimerSignal=timersignal;
			buttonCh=bottone_timer;
			barrach=barra_label;
			numrey=numrelay;
		}
		
		public InvioSegnale(Context context,ImageView bottone_timer,boolean timersignal,TextView barra_label,int numrelay , CheckBox chxx,boolean is_timer,TextView crono_, long millesec,View v_,TextView tempo_ ) {
			this.context = context;
			chx=chxx;
			dialog = new ProgressDialog(context);	
			isTimerSignal=timersignal;
			buttonCh=bottone_timer;
			barrach=barra_label;
			numrey=numrelay;
			istimer=is_timer;
			crono=crono_;
			millesecond=millesec;
			v=v_;
			tempo=tempo_;
		}
		
		

		@Override
		protected void onPreExecute() {
			dialog.setMessage(context.getString(R.string.isconnecting));
			dialog.show();

			testoDelTextView  = context.getString(R.string.isconnecting);
			avviso.setText(testoDelTextView);

			 
			// Bit i mirrors checkBoxes[i]. If boxes 1 and 4 are checked, mask = 0x01 | 0x08 = 9.
			if (checkBoxes[7].isChecked()) mask=mask | 0x80; else	mask=mask & 0x7f ;
			if (checkBoxes[6].isChecked()) mask=mask | 0x40; else	mask=mask & 0xbf ;
			if (checkBoxes[5].isChecked()) mask=mask | 0x20; else	mask=mask & 0xdf ;
			if (checkBoxes[4].isChecked()) mask=mask | 0x10; else	mask=mask & 0xef ;
			if (checkBoxes[3].isChecked()) mask=mask | 0x08; else	mask=mask & 0xf7 ;
			if (checkBoxes[2].isChecked()) mask=mask | 0x04; else	mask=mask & 0xfb ;
			if (checkBoxes[1].isChecked()) mask=mask | 0x02; else	mask=mask & 0xfd ;
			if (checkBoxes[0].isChecked()) mask=mask | 0x01 ; else	mask=mask & 0xfe ;
			
			// Read on the main thread so doInBackground can skip the network entirely when no
			// address was ever set.
			if (!IPAddress.equals("not_used"))IpAddressSettato=true;
		}



		@Override
		protected void onPostExecute(final Boolean success) {
			// Outcomes: a successful start send begins the countdown, a successful closing send
			// flashes green, and any failed send undoes its checkbox change.
			Log.d("onPostExecute "+success);
			if (dialog.isShowing() && dialog != null) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (final Exception e) {
				
				}
			}
			
			// Without an address, the status line explains that the IP is not configured instead
			// of showing a connection error.
			if (!IpAddressSettato)testoDelTextView = context.getString(R.string.Errore_ip_non_configutato);
			
				avviso.setText(testoDelTextView);
				Log.d("done "+done+ " istimer "+istimer+ " success " +success);
				// The countdown starts only if the switching send succeeded. Otherwise the
				// cronometer view that relayTimer disabled becomes clickable again.
				if (istimer && success ) CountDownTimer_timer( numrey,  crono,  barrach,  tempo,  chx,  v,  buttonCh, millesecond) ;
				else if (istimer) crono.setClickable(true);

				// After a successful closing send, the icon and label turn green, and 1500 ms
				// later updateWaitButton asks UpdateGui to restore them.
				if (isTimerSignal&& done && !istimer){
					Log.d("isTimerSignal && done  "+isTimerSignal + " "+done);
					
						RelayButtonTimerCh[numrey-1].setImageResource(R.drawable.ic_action_time_green);
						RelayLabelCh[numrey-1].setTextColor(context.getResources().getColor(R.color.green));
						updateWaitButton myTask = new updateWaitButton(numrey);
				           Timer myTimer = new Timer();
				           myTimer.schedule(myTask, 1500L);
				}
				 // Any failed send toggles its checkbox back, including a failed timer start,
				 // which undoes changeStateChPrima. For manual sends numrey is 0, so UpdateGui's
				 // range check ignores the reset message.
				 if (!done){
					 Log.d("!done   "+!done);
					 changeStateCh(chx);
					 updateWaitButton myTask = new updateWaitButton(numrey);
			           Timer myTimer = new Timer();
			           myTimer.schedule(myTask, 1500L);
				 }
		}
		

		@Override
		protected Boolean doInBackground(final Void... params) {
			final Object lock = new Object();
			final String[] uscita={"no"};
			
			if (IpAddressSettato){
			try {
				 
				ResponseListener listener = new ResponseListener() {
			            @Override
			            public void onResponse(ResponseEvent event) {
			              // Always cancel async request when response has been received
			              // otherwise a memory leak is created!
			              ((Snmp)event.getSource()).cancel(event.getRequest(), this);
			              Log.d("Received response PDU is: " + event.getResponse());
			              Log.d("Received request PDU is: " + event.getRequest());
			              
			              // A null response means the request timed out, so the result stays "no".
			              if (event.getResponse()==null){Log.d("no ");uscita[0]="no";}
			              else {uscita[0]="ok";Log.d("si");}
			              
			              synchronized (lock) {
			            	lock.notify(); 
			              }
			            }
			          };
			          // Wait for response to come or time out to pass
			          synchronized (lock) {
			            // The request is sent while holding the lock, so the listener cannot notify
			            // before the wait. The background thread resumes only when the listener calls
			            // notify; the outcome is then read from uscita[0].
			            snmp.SnmpSetNew(getCurrentIPAddress(), getCurrentIpPort(),Password,  SnmpSocket, mask ,listener);
			            lock.wait();
			          }

				Log.d ("result codice relay  "+ Integer.toString(mask)) ;
				Log.d ("uscita a.snmpSet  "+ uscita[0]) ;
				// Only here does done become true, which onPostExecute uses to tell a confirmed
				// switch from one that must be undone.
				if (  uscita[0].equals("ok") ) {
					testoDelTextView = context.getString(R.string.done);
					done=true;
					return true;
				}
				else {
					testoDelTextView = context.getString(R.string.Error_unable_to_connect);
				}
				
			}catch ( NumberFormatException e) {

				testoDelTextView = context.getString(R.string.Error_unable_to_connect);

			}
			
			catch (final Exception e) {

				e.printStackTrace();
				testoDelTextView = context.getString(R.string.Error_unable_to_connect);
				
				}
			return false;
			}
			return false;
		}

	}// fine INVIO SEGNALE
	
	/**
	 * Runs on the Timer's own thread, so it cannot change views; it posts a "wait_button" message
	 * for the relay to the main-thread handler.
	 */
	private class updateWaitButton extends TimerTask {
       	int num=0;
       	 	
    	public updateWaitButton(int num) {
			this.num=num;
			
		}
    	@Override
        public void run() {
    		notifyMessage("wait_button",num);
        }
    }//end timer
	
//---------------------------------------------------------------------------------
	// RICEVE SEGNALE
	//---------------------------------------------------------------------------------	
	public class RiceviSegnale extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Reads the relay word with an SNMP get, then mirrors it onto all eight checkboxes in
		 * onPostExecute.
		 */
		final MYSNMP snmp = new MYSNMP();
		/**
		 * Stays 0 unless doInBackground parses a reply, and a 0 clears every box.
		 */
		private int mask = 0;
		
		private String testoDelTextView = "....";
		private boolean IpAddressSettato=false;
		Context context;
		private ProgressDialog dialog;
		MenuItem menuItem;
		Util_tools util_tools;
	
	
		public RiceviSegnale(final Context context) {
			dialog = new ProgressDialog(context);
			this.context = context;
		}
	
		public RiceviSegnale(final Context context,MenuItem menu_Item) {
			dialog = new ProgressDialog(context);
			this.context = context;
			menuItem=menu_Item;
			util_tools=new Util_tools();
		}
	
		@Override
		protected void onPreExecute() {
			dialog.setMessage(context.getString(R.string.isconnecting));
			dialog.show();
	
			testoDelTextView = context.getString(R.string.isconnecting);
			avviso.setText(testoDelTextView);
			
			// An empty address and the initial "not_used" count as unset here.
			if (!getCurrentIPAddress().equals("") && !getCurrentIPAddress().equals("not_used")) IpAddressSettato=true;
			
		}
	
		@Override
		protected void onPostExecute(final Boolean success) {
	
			Log.d("is checked"+ checkBoxes[0].isChecked());
			
			// The reply is decoded with the same layout used for sending: bit i sets
			// checkBoxes[i]. A reply of "5" checks relays 1 and 3 and clears the rest. A failed
			// read leaves mask at 0 and clears all eight.
			if ((mask & 0x80) == 0 ) checkBoxes[7].setChecked(false);
			else  checkBoxes[7].setChecked(true);
			
			if ((mask & 0x40) == 0 ) checkBoxes[6].setChecked(false);
			else  checkBoxes[6].setChecked(true);
			
			if ((mask & 0x20) == 0 ) checkBoxes[5].setChecked(false);
			else  checkBoxes[5].setChecked(true);
			
			if ((mask & 0x10) == 0 ) checkBoxes[4].setChecked(false);
			else  checkBoxes[4].setChecked(true);
			
			if ((mask & 0x08) == 0 ) checkBoxes[3].setChecked(false);
			else  checkBoxes[3].setChecked(true);
			
			if ((mask & 0x04) == 0 ) checkBoxes[2].setChecked(false);
			else  checkBoxes[2].setChecked(true);
			
			if ((mask & 0x02) == 0 ) checkBoxes[1].setChecked(false);	
			else  checkBoxes[1].setChecked(true);
			
			if (  (mask& 0x01) == 0 ) checkBoxes[0].setChecked(false);
			else  checkBoxes[0].setChecked(true);
			
			if (dialog.isShowing() && dialog != null) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (final Exception e) {
				}
			}
			
			// With no address, the status line points the user to setting one instead of showing
			// the connection result.
			if (!IpAddressSettato)testoDelTextView = context.getString(R.string.setta_ip_address_menu);
				
			avviso.setText(testoDelTextView);
			
		}
	
	
		@Override
		protected Boolean doInBackground(final Void... params) {
	
			try {
				
				String reply=snmp.SNMP_GET(getCurrentIPAddress(), getCurrentIpPort(), SnmpSocket, Password);
				
				if (!reply.equals("no")){
					mask = Integer.parseInt(reply);
					testoDelTextView = context.getString(R.string.connessione_stabilita);
				}else{ 
					mask = 0;
					testoDelTextView = context.getString(R.string.Error_unable_to_connect); 
				}
		} catch (final NumberFormatException e) {
					e.printStackTrace();
					mask = 0;
					testoDelTextView = context.getString(R.string.Error_unable_to_connect);
		} catch (final Exception e) {
			e.printStackTrace();
			mask = 0;
			testoDelTextView = context.getString(R.string.Error_unable_to_connect);
			}
			return false;
		}
	}
	//---------------------------------------------------------------------------------
	// RICEVE SEGNALE fine
	//---------------------------------------------------------------------------------
	
	
	// RELAY TIMER
	private void  relayTimer(final int numRelay,final TextView crono,final TextView barra, final TextView tempo, final CheckBox chx, final View v, final ImageView bottonTimer, final long millesecond ){

		// Disables the cronometer view so the countdown cannot start twice while the send runs.
		// The checkbox is flipped first, so the mask sent carries the new state; onPostExecute
		// then starts the countdown or re-enables the view.
		RelayCronometerCh[numRelay-1].setClickable(false);
		barra.setText(getString(R.string.relayBarra));

		changeStateChPrima(chx);

		utils.avviaAnonymusAnalitics("A Invio segnale timer",getActivity());
		asyncTasks[numRelay-1]= new InvioSegnale(context,bottonTimer,false,barra,numRelay ,chx,true,crono,millesecond,v, tempo).execute();	

	}
	
		private void changeStateChPrima(final CheckBox chx) {
				// Inverts the box without touching visibility, before the countdown's first send.
				if (chx.isChecked()) chx.setChecked(false);else	chx.setChecked(true);

				}
	
	// COUNT DOWN
		private void  CountDownTimer_timer(final int numRelay, final TextView crono,final TextView barra, TextView tempo, final CheckBox chx, final View v, final ImageView bottonTimer, final long millesecond){

			// The CountDownTimer ticks every 1000 ms for millesecond. onTick shows the time left
			// while this relay's entry exists. onFinish re-enables the views, resets the label,
			// flips the box back and sends that state, then drops the entry. Example: 90000 ms on
			// relay 2, off: it turns on now and off after 90 s.
			RelayButtonTimerCh[numRelay-1].setImageResource(R.drawable.ic_action_time_red);
			RelayButtonTimerisRed[numRelay-1]=true;


			// start() returns the timer itself, so the map holds the running instance that the
			// timer button can later cancel.
			countDownTimer_hash_map.put(numRelay-1, new CountDownTimer(millesecond,1000) {
			
					@Override
					public void onTick(long millisUntilFinished) {
					if (countDownTimer_r.containsKey(row_id_JP)){
						 if(countDownTimer_r.get(row_id_JP).containsKey(numRelay-1)) {
							 RelayCronometerCh[numRelay-1].setText(utils.format_from_millisecon_to_minute_second(millisUntilFinished));}}}

					@Override
					public void onFinish() {
						Log.d("on finish "+numRelay);
						v.setClickable(true);
						checkBoxes[numRelay-1].setClickable(true);
						RelayCronometerCh[numRelay-1].setClickable(true);
						RelayCronometerCh[numRelay-1].setText(utils.format_from_millisecon_to_minute_second(millesecond));
					
						changeStateCh(checkBoxes[numRelay-1]);
						
						asyncTasks[numRelay]=new InvioSegnale(context,bottonTimer,true,barra,numRelay,chx).execute();
						countDownTimer_hash_map.remove(numRelay-1);		
					}
				}.start());
			// Publishes this Jp's map in the static map, so a recreated fragment and the timer
			// button's check find the running countdown.
			countDownTimer_r.put(row_id_JP , countDownTimer_hash_map);
	}
	
		/**
		 * Seconds, a colon, then at most the first two digits of the millisecond remainder: 12345
		 * gives "12:34", and 12005 gives "12:5".
		 */
		private String formatMillesecToSecString(long millesecond) {
			long sec=millesecond/1000;
			long parz=millesecond%1000;
			
			String parzs=parz+"";
			if(parzs.length()>2) parzs= parzs.substring(0, 2);
			return sec+":"+parzs;
		}
		
		//per aggiornare la view
		private synchronized void notifyMessage(String inputlabel ,int  numberRelay ) {
			// A new Bundle per message, whose key tells UpdateGui which action to take. The method
			// is synchronized because several Timer threads may call it.
			Message msg = handler.obtainMessage();
			b = new Bundle();
			b.putInt(inputlabel, numberRelay );
			msg.setData(b);
			handler.sendMessage(msg);
			
		}
		
		/**
		 * "wait_button" with a relay number 1 to 8 restores that relay's normal icon, red flag and
		 * label color; other numbers are ignored. "avviso" replaces the status text.
		 */
		private class UpdateGui extends Handler {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle=msg.getData();
				Log.d("update");
				if(bundle.containsKey("wait_button")){
					int value=bundle.getInt("wait_button");
					Log.d( "Value UpdateGui "+value);
					if (value>0 && value<= 8){
						Log.d("Value UpdateGui 2 "+value);
						RelayButtonTimerCh[value-1].setImageResource(R.drawable.ic_action_time);
					    RelayButtonTimerisRed[value-1]=false;	
					    RelayLabelCh[value-1].setTextColor(context.getResources().getColor(R.color.theme_text));
					} 
				}else if(bundle.containsKey("avviso")){
					String value=bundle.getString("avviso");
					avviso.setText(value);
				}
			}
			}
	
		//------------------- Speak part ----------------------
		// vocal handler
		private void trovaEdEseguiComando( String comandoVocale) {
			boolean comando_di_acceso=false;
			boolean	procedo=false;
			
			// Result 0 means switch on and 1 means switch off. Results 2 and 3 speak a prompt and
			// toast a hint, and no relay is touched.
			int azione=utils.esaminaComandoVocale(comandoVocale,scenario.getCommands_on(), scenario.getCommands_off());
			
			if (azione==0){ comando_di_acceso=true;procedo=true;	}
			else if (azione==1){comando_di_acceso=false; procedo=true;}
			else  if (azione==3){tts.speak(getString(R.string.msg_3), TextToSpeech.QUEUE_FLUSH, null);toast.popBurntToast(getString(R.string.msg_acceso_o_spento));procedo=false;	}
			else if (azione==2){tts.speak(getString(R.string.msg_2), TextToSpeech.QUEUE_FLUSH, null);toast.popBurntToast(getString(R.string.msg_acceso_o_spento));procedo=false;}

			if(procedo){
			// Every spoken word scores a point for each label that contains it. "turn on garden
			// light" against "Garden light" and "Kitchen light" scores 2 and 1, so relay 1 wins.
			String[] tokens = comandoVocale.split(" ");
			Integer[]numeroDiParoleRiconosciute ={0,0,0,0,0,0,0,0};
			
			for (int i = 0; i <comandi.length; i++) {
				for (int j = 0; j <tokens.length; j++) {
					if (comandi[i].trim().toLowerCase().contains(tokens[j].trim().toLowerCase())) {
							numeroDiParoleRiconosciute[i]++;	
					}				
				}
			}
			// -2 means a tie, which asks the user to choose. -1, when nothing matched, falls to
			// the last branch and asks the user to repeat.
			int posioneVincitore=dammiPosizioneDelvaloreinteromax(numeroDiParoleRiconosciute);
			
			String msg="";
			if (comando_di_acceso) 	msg=getString(R.string.msg_sto_accendendo);
			else 	msg=getString(R.string.msg_sto_spegnendo);	
			
			if (posioneVincitore==-2)   tts.speak( getString(R.string.msg_piu_scelte_possibili), TextToSpeech.QUEUE_FLUSH, null);
			else if (posioneVincitore>=0 && posioneVincitore<=8)	{
				// Sets the box straight to the spoken state instead of toggling it, then sends. A
				// failed send still inverts it through changeStateCh.
				checkBoxes[posioneVincitore].setChecked(comando_di_acceso);
				asyncTasks[posioneVincitore]=new InvioSegnale(getActivity(),checkBoxes[posioneVincitore] ).execute();	
				tts.speak(msg+ " " +RelayLabelCh[posioneVincitore].getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
				utils.avviaAnonymusAnalitics("B Invio segnale vocale",getActivity());

			}
			else tts.speak(getString(R.string.msg_di_ripetere), TextToSpeech.QUEUE_FLUSH, null);
			}
		}
	
		/**
		 * Returns the index of the single highest count: {1,3,0,…} gives 1. All zeros give -1. If
		 * the maximum appears twice, the second hit returns -2, so {0,2,0,2,…} gives -2.
		 */
		private int dammiPosizioneDelvaloreinteromax(Integer[] numeri) {
			int numeroMax=0; int contatoredeiMax=0;
			int posizioneinArraydelMax=0;
			//estraggo il valore massimo e conto quante volte si ripete
			for (int i = 0; i < numeri.length; i++) 	if (numeri[i]>numeroMax) numeroMax=numeri[i];
			if (numeroMax==0) posizioneinArraydelMax=-1;
			else{	
				for (int j = 0; j < numeri.length; j++) if (numeri[j]==numeroMax){ if (contatoredeiMax!=0)return -2; contatoredeiMax++;posizioneinArraydelMax=j;}
			}
			return posizioneinArraydelMax;
		}
		 
		/**
		 * One trimmed label per slot, rebuilt from RelayLabelCh before each match;
		 * settaComandiVocali reads all eight slots.
		 */
		String[] comandi;
		protected void settaComandiVocali() {
			
			comandi = new String[8];
			for (int i = 0; i < 8; i++)	comandi[i] = RelayLabelCh[i].getText().toString().trim();
		}
	  
		 private void speakOut() {
		        tts.speak("", TextToSpeech.QUEUE_FLUSH, null);
		}
		 
		//---------------------------------------------------------------------------------------------------------------
		 // Showing speech input dialog
	    protected void promptSpeechInput() {
	        // Free-form recognition in the default locale. The phrase returns to onActivityResult
	        // under REQ_CODE_SPEECH_INPUT, and a device without a recognizer activity gets a toast
	        // instead.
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
	   //------------------- fine Speak part ----------------------
	    
	 // Don't forget to shutdown tts!
	    @Override
	    public void onDestroy() {
	        // Releases the speech engine. Running countdowns are not cancelled and stay in the
	        // static map.
	        if (tts != null) {
	            tts.stop();
	            tts.shutdown();
	        }
	        super.onDestroy();
	    }
	    

		private NetworkChangeStatus_Receiver networkChangeStatus_receiver;	
		/**
		 * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is
		 * not registered.
		 */
		private boolean isRegistered_networkChangeStatus_receiver=false;
		private void inizializzaCheckInternetConnection() {
			
			networkChangeStatus_receiver = new NetworkChangeStatus_Receiver();
		}
		
		private void startToScanningNetworkStatus() {
			// Every CONNECTIVITY_ACTION broadcast runs checkInternetConnection, which picks the
			// auto address.
			IntentFilter filters = new IntentFilter();
			filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			isRegistered_networkChangeStatus_receiver=true;
			context.registerReceiver(networkChangeStatus_receiver,filters);
			
		}
		private void stopScanningNetworkStatus() {
			if (networkChangeStatus_receiver!=null)
				if (isRegistered_networkChangeStatus_receiver){
					isRegistered_networkChangeStatus_receiver=false;	
					context.unregisterReceiver(networkChangeStatus_receiver);
				}
			
		}
		
		private void checkInternetConnection() {
			
			 ConnectivityManager cm =
			         (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			     NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			    
			     // WiFi and mobile each choose their rule lookup. Other connected network types
			     // change nothing, and with no network only a toast appears.
			     boolean isConnected = activeNetwork != null &&
			                           activeNetwork.isConnectedOrConnecting();
			     if (isConnected){
			    	boolean   isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
			    	boolean  isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
			    	if (isWiFi){
			    		Log.d("AA IS WIFI");
			    		autoIpSettingOverWifi();}
			    	else if (isMobile) {
			    		Log.d("AA IS MOBILE");
			    		autoIpSettingOverMobile();
			    		}
			    	
			     }
			     else {
			    	Log.d("AA Non connesso");
			    	toast.popBurntToast("Not connected to Network !");
			     }
			
		}
		
		
		private void autoIpSettingOverMobile() {    
			// Scans this device's rules in stored order and skips any whose type is not "lte". The
			// first "lte" rule decides: if its ssid is the marker value the search stops
			// unmatched; otherwise its relay IP and port become the address.
			boolean isRouleFound = false;		
			 wifirules = database_controller.get_Wifi_Rules_by_id_device(row_id_device);
			 for (int i = 0; i < wifirules.size(); i++) {
				 Wifi_Rule wifi_rule =wifirules.get(i);
			
			if (!wifirules.get(i).getWifi_or_Mobile().equals("lte")) {
				continue;
			}
			if (wifirules.get(i).getWifi_ssd().equals("00.00.00.00.00.00")) {
				break;
			} else {
				setCurrentIpAddress_and_port(wifi_rule.getIprelay().trim(),
						wifi_rule.getPortrelay());
				isRouleFound = true;
				break;
			}
			
		}
	
		// A match hides the rules button and reads the relay states. Without one, the button
		// appears and the address label asks the user to create a rule.
		if (isRouleFound) {
			btn_set_wifirules.setVisibility(View.INVISIBLE);
			refreshStatoRelay();
		}		
		else {
				btn_set_wifirules.setVisibility(View.VISIBLE);
				current_ip_address.setText(context.getString(R.string.no_rules_found_set_one));
		}	

	}
		
		
		private void autoIpSettingOverWifi() {
			 // Matches the connected network against this device's rules, and the first rule that
			 // fits sets the address. Without a network name, both values stay "none".
			 wifirules = database_controller.get_Wifi_Rules_by_id_device(row_id_device);
			
			  String current_ssid    ="none";
		      String current_bssid="none";
		      boolean isRouleFound=false;
		      
		      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		      WifiInfo wifiInfo      = wifiManager.getConnectionInfo();

		      if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
		    	  current_ssid=wifiInfo.getSSID();
		    	  // Drops the first and last characters, the quotes around the SSID.
		    	  current_ssid=current_ssid.substring(1, current_ssid.length()-1);
		    	  current_bssid=wifiInfo.getBSSID();
		          }	
		     
			  for (int i = 0; i < wifirules.size(); i++) {
				  Wifi_Rule wifi_rule =wifirules.get(i);
				
				  Log.d("current_ssid "+current_ssid+" "+wifi_rule.getWifi_ssd().trim());
				  Log.d("current_bssid "+current_bssid+" "+wifi_rule.getMacAddress().trim());
				  // The SSID must equal the trimmed rule SSID, and the BSSID must equal the rule's
				  // MAC address exactly as stored.
				  if (current_ssid.equals(wifi_rule.getWifi_ssd().trim()) && current_bssid.equals(wifi_rule.getMacAddress())) {
					  setCurrentIpAddress_and_port(wifi_rule.getIprelay().trim(), wifi_rule.getPortrelay());
					  isRouleFound=true;	
					  break;
				  }
				 
			}
			  
		if (isRouleFound) {
				btn_set_wifirules.setVisibility(View.INVISIBLE);	
				refreshStatoRelay();
			}		
		else {
				btn_set_wifirules.setVisibility(View.VISIBLE);
				current_ip_address.setText(context.getString(R.string.no_rules_found_set_one));
			}	
	   }
		
	/**
	 * An inner class, so onReceive can reach the fragment's rules, views and address setters.
	 */
	private class NetworkChangeStatus_Receiver extends BroadcastReceiver {

			@Override
			public void onReceive(final Context c, final Intent intent) {

				Log.d("AA Configurazione di rete CAMBIATA !!! ");
				checkInternetConnection();
			}
		}
	 
	    
	    public void to_wifi_rules_setting() {
			 // Passes the device and scenario ids. The result code makes onActivityResult recheck
			 // the IP mode when the settings screen closes.
			 Intent intent=new Intent(context, Wifi_rules_settings.class);
			 Bundle b=new Bundle();
			 b.putLong("id_device",row_id_device);
			 b.putLong("id_scenario", row_id_scenario);
			 
			 intent.putExtras(b);
			 startActivityForResult(intent, Constant.REQUEST_CODE_WIFI_RULES);
		}
		
}
