/*
 * Shows eight analog inputs of one device, read over SNMP on a repeating timer and scaled to each
 * input's configured range. onCreate loads the items, device and record from the database using
 * the row id passed to newInstance. onCreateView binds the views, applies the saved address mode
 * and builds the handlers that notifyMessage posts to. A Timer thread runs TaskSNMP_GET, which
 * reads through the synchronized address and port getters, fills the shared value array and posts
 * copies to UpdateGui, which scales and shows them on the UI thread. In automatic mode a
 * connectivity receiver picks the address from the device's Wi-Fi or mobile rules and restarts
 * polling, while isPlay and isconnected gate starting and stopping.
 */
package com.talvovik.grafica;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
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
import com.talvovik.remoterelay.gestione_db.Wifi_Rule;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import snm.MYSNMP;

import utils.Util_tools;

/**
 * Implements the NumberPicker listener only so the timer dialog's pickers can register it; the
 * chosen values are read when Set is pressed.
 */
public class Jp_analogico_Fragment extends Fragment  implements NumberPicker.OnValueChangeListener{
	Util_tools util_tools;
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private static final String ARG_ROW_ID_JP = "id_jp";
	/**
	 * Static, so the value written by newInstance is shared by every instance of this fragment;
	 * onCreate and onAttach read it back from the arguments.
	 */
	private static long row_id_JP= 0;
	private static long row_id_device = 0;  
	private static long row_id_scenario = 0;
	/**
	 * Static and set only by newInstance; onAttach and onCreateOptionsMenu use it as the section
	 * title.
	 */
	private static String nome_jp="";
	Database_Controller database_controller;
	List<Jp_item> jpItems;
	private Device device;
	private Jp jp;

	private TextView input_value_1=null;
	private TextView input_value_2=null;
	private TextView input_value_3=null;
	private TextView input_value_4=null;
	private TextView input_value_5=null;
	private TextView input_value_6=null;
	private TextView input_value_7=null;
	private TextView input_value_8=null;
	private TextView avviso=null;
	private TextView frequencyvalue; //frequenza di lettura visualizzata
	/**
	 * Interval in milliseconds chosen in the timer dialog, which saveInDb writes to every item;
	 * the 1000 default applies only if saveInDb runs before the dialog has set it.
	 */
	private long frequenzaaggiornamentoLong=1000; //frequenza di aggiornamento in Long
	Toaster toast;
	private Menu mymenu;

	/**
	 * True until the first menu creation starts polling; automatic address mode clears it so that
	 * polling waits until a rule supplies an address.
	 */
	boolean canAutomaticallyRefresh=true;
	private TextView current_ip_address;
	private RadioButton radioip_locale,radioip_pubblico,radioip_auto;
	private ImageView btn_set_wifirules,iv_freq;
	Context context;
	private NetworkChangeStatus_Receiver networkChangeStatus_receiver;
	ArrayList<Wifi_Rule> wifirules;
	private Utils utils;
	Activity myactivity;
	 
	Handler valueHandler=null;
	Bundle valueBundle = null;
	Handler avvisoHandler=null;
	Bundle avvisoBundle = null;
	
	/**
	 * True only while refreshStatoRelay has a Timer scheduled; refreshStatoRelay stops polling
	 * when it is true and starts polling when it is false.
	 */
	boolean  isPlay=false;
	/**
	 * Read by the timer thread on each cycle; when false, the task posts a connection error and
	 * cancels itself.
	 */
	private boolean isconnected=true;
	/**
	 * Used from the Timer thread for every reading.
	 */
	MYSNMP snmp = new MYSNMP();
	String value[]=null;  

	/**
	 * Start delay and repeat interval in milliseconds, both set by initializeController.
	 * refreshStatoRelay needs that to have run first, since Timer.schedule rejects a period of 0.
	 */
	private long delay = 0;
	private long period = 0 ;
	TaskSNMP_GET myTask;
	Timer myTimer = null;
	private TextView[] input_label = new TextView[8];
	private TextView[] analogic_input_unit_value = new TextView[8];
	/**
	 * Scale bounds per input, parsed in inizializza_elementi_Grafici; an input with no item keeps
	 * 0 for both bounds.
	 */
	private int[] input_min_value = new int[8];
	private int[] input_max_value = new int[8];
	
	/**
	 * "2" selects the local address and "1" the public one, and any other value selects the
	 * automatic rules; "3" is what the auto button saves.
	 */
	String Jp_Tipo_ip_address="2";
	private String packageName="";
	private String IPAddress="not_used";
	private String IpPort="";
	private String Password="";

	
	/**
	 * Stores the id and name in the static fields and also packs the id into the arguments for
	 * onCreate and onAttach; the section number is stored but not read in this class.
	 */
	public static Jp_analogico_Fragment newInstance(int sectionNumber,long id_jp,String nomejp) {
		row_id_JP=id_jp;
		nome_jp=nomejp;
		Jp_analogico_Fragment fragment = new Jp_analogico_Fragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putLong(ARG_ROW_ID_JP, id_jp);
		fragment.setArguments(args);
		return fragment;
	}

	public Jp_analogico_Fragment() { 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		toast = new Toaster(context);
		inizializzaCheckInternetConnection();
		setHasOptionsMenu(true);
		util_tools = new Util_tools();
		utils=new Utils(context);
		utils.avviaAnonymusAnalitics("USE_activity_Jp6", getActivity());
		row_id_JP = getArguments().getLong(ARG_ROW_ID_JP); 
		Log.d("ID_JP analogico on create view fragment "+row_id_JP);
		packageName=getActivity().getPackageName();
		database_controller=new Database_Controller(getActivity()); 
		jpItems=database_controller.get_Jp_item_by_rowID_JP(row_id_JP);
		// The device and jp records are dereferenced right away, so the row id must match stored
		// records.
		device=database_controller.get_device_by_id_JP(row_id_JP);

		row_id_device=device.getKeyRowid();
		// The scenario id comes from the first item only; with no items it keeps whatever the
		// static field already held.
		if (jpItems.size()>0){
			row_id_scenario=jpItems.get(0).getROW_ID_SCENARIO();
		}
		jp=database_controller.getJp_by_RowID_JP(row_id_JP);
		Jp_Tipo_ip_address=jp.getTipoIpAddressInUso();
		Log.d("jpItems.size() "+jpItems.size());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_jp_analogico,
				container, false);
		// The views must be bound before inizializzaDevice, because checkRadioButtonIp sets the
		// radio buttons and the address label; initializeController runs last and creates the
		// handlers that notifyMessage needs.
		inizializza_elementi_Grafici(rootView); //inizializza elementi della grafica
		inizializzaDevice();//inizializza device	
		radio_onclick();//imposta i comportamenti dei radioButton
		initializeController();
		return rootView;
	}
	@Override
	public void onPause() {
		super.onPause(); 
		Log.d( "On Pause");
		// Stops both the receiver and the timer; nothing in this class restarts them on resume, so
		// polling waits for refresh, an address change or the timer dialog.
		stopScanningNetworkStatus(); 
		if(isPlay){ 
			// myTimer is non-null here, since isPlay is set true only in refreshStatoRelay right
			// after a Timer is created.
			myTimer.cancel();  
			myTimer.purge();
			isPlay=false;
			isconnected=false;
			notifyMessage("avviso", getString(R.string.pause)); //notify message
		}
	} 

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(nome_jp);
		row_id_JP = getArguments().getLong(ARG_ROW_ID_JP);  
		myactivity=activity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater); 
		// Clears the menu before inflating so its items are not added twice.
		menu.clear();
		inflater.inflate(R.menu.menu_jp, menu);  
		getActivity().getActionBar().setTitle(nome_jp);	 
		mymenu=menu; //assegnazione del menu a variabile globale
		
		// Polling starts on the first menu creation only; later menu rebuilds leave the running
		// state alone.
		if (canAutomaticallyRefresh){
			refreshStatoRelay();
			canAutomaticallyRefresh=false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh: 
			utils.vibrate();
			refreshStatoRelay();
			break; 
		}
		// Reports every item as handled.
		return true;
	}


	//REFRESH RELAY STATE
	private void refreshStatoRelay(){
		// Toggles polling. A running timer is cancelled; otherwise a new task and a new Timer are
		// scheduled, because a cancelled Timer or TimerTask cannot be scheduled again. Callers
		// that want a restart set isPlay false first so this takes the start branch.
		if(isPlay){ 
			isPlay=false;
			isconnected=false;
			notifyMessage("avviso", getString(R.string.pause)); //notify message
			myTimer.cancel();  
			myTimer.purge();
		}else{			
			myTask = new TaskSNMP_GET(); 
			// Also ends a Timer whose task already stopped itself after an error, so its thread
			// does not linger.
			if (myTimer!=null) myTimer.cancel();
			myTimer = new Timer();  
			myTimer.schedule(myTask, delay, period);
			isPlay=true;
			isconnected=true;
			notifyMessage("avviso", getString(R.string.isconnecting)); //notify message
		}
	}
	
	//INIZIALIZZA GLI ELEMENTI GRAFICI SULLA PAGINA
	private void inizializza_elementi_Grafici(final View rootView){
		packageName=getActivity().getPackageName();		
		//elementi grafici impostazioni rete
		frequencyvalue=(TextView)rootView.findViewById(R.id.analogic_input_frequency_value);
		current_ip_address=(TextView)rootView.findViewById(R.id.tv_current_ip_address);
		radioip_locale=(RadioButton)rootView.findViewById(R.id.radioIplocale);
		radioip_pubblico=(RadioButton)rootView.findViewById(R.id.radioIppubblico);
		radioip_auto=(RadioButton)rootView.findViewById(R.id.radioIpauto);
		btn_set_wifirules=(ImageView)rootView.findViewById(R.id.btn_set_wifirules);
		btn_set_wifirules.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) { 
				to_wifi_rules_setting();
			}
		});	
		iv_freq=(ImageView)rootView.findViewById(R.id.iv_freq);
		iv_freq.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The interval dialog is for the pro version only; other users get the unlock
				// dialog.
				if(((MainActivity) myactivity).isProversion() ){
					showDialogSetTimer();
				}else{
					utils.dialogUnlockProVersion(myactivity);
				} 
			}
		});
		
		
		//inizializza il tempo visualizzato con quello presente su database
		frequencyvalue.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(((MainActivity) myactivity).isProversion() ){
					showDialogSetTimer();
				}else{
					utils.dialogUnlockProVersion(myactivity);
				}
			}
		});
		// All items share one interval, since saveInDb writes the same value to every item, so the
		// first item's value is shown.
		if (jpItems.size()>0){
			frequencyvalue.setText(utils.format_from_millisecondto_minute_or_second(jpItems.get(0).getFrequenzaAggiornamento()));
		}else{
			frequencyvalue.setText("...");
		}
				
		avviso=(TextView)rootView.findViewById(R.id.analogic_input_avviso);
		//VALORI PORTE
		input_value_1=(TextView)rootView.findViewById(R.id.analogic_input_value_1);
		input_value_2=(TextView)rootView.findViewById(R.id.analogic_input_value_2);
		input_value_3=(TextView)rootView.findViewById(R.id.analogic_input_value_3);
		input_value_4=(TextView)rootView.findViewById(R.id.analogic_input_value_4);
		input_value_5=(TextView)rootView.findViewById(R.id.analogic_input_value_5);
		input_value_6=(TextView)rootView.findViewById(R.id.analogic_input_value_6);
		input_value_7=(TextView)rootView.findViewById(R.id.analogic_input_value_7);
		input_value_8=(TextView)rootView.findViewById(R.id.analogic_input_value_8);
		
		// The label and unit views are looked up by an id name built from the 1-based position, so
		// item 0 uses analogic_input_label_1; the per-input arrays have eight slots.
		for (int i=0;i<jpItems.size();i++){
			if (jpItems.size()!=0){
				Jp_item jp_item = jpItems.get(i);	 
				String analogic_input_label="analogic_input_label_"+(i+1);
				input_label[i]=(TextView)rootView.findViewById(getResources().getIdentifier(analogic_input_label, "id", packageName));
				input_label[i].setText(jp_item.getLABEL_JP());
				
				String analogic_input_unit_value_="analogic_input_unit_value_"+(i+1);
				analogic_input_unit_value[i]=(TextView)rootView.findViewById(getResources().getIdentifier(analogic_input_unit_value_, "id", packageName));
				analogic_input_unit_value[i].setText(jp_item.getUNITA_MISURA());
				
				// MIN and MAX are integer strings. One that is not, such as a lone "-" saved in the
				// settings, leaves that bound at 0 and the screen still opens.
				try {
					input_min_value[i] = Integer.parseInt(jp_item.getMIN());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					input_max_value[i] = Integer.parseInt(jp_item.getMAX());	
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//CON QUESTO METODO CONFIGURO RADIOBUTTON IP IN BASE AL TIPO DI CONNESSIONE 
	private void checkRadioButtonIp(){ 	
		Log.d("Jp_Tipo_ip_address "+Jp_Tipo_ip_address);
		// Mode "2" uses the device's local address and mode "1" its public address, and both hide
		// the Wi-Fi rules button.
		if (Jp_Tipo_ip_address.equals("2")){
			radioip_locale.setChecked(true);	 
			radioip_pubblico.setChecked(false);	
			radioip_auto.setChecked(false);
			btn_set_wifirules.setVisibility(View.INVISIBLE);
			setCurrentIpAddress_and_port(device.getIpAddressLocale(),device.getPortAddressLocale());			
		}else if(Jp_Tipo_ip_address.equals("1")){
			radioip_locale.setChecked(false);	 
			radioip_pubblico.setChecked(true);	
			radioip_auto.setChecked(false);	
			btn_set_wifirules.setVisibility(View.INVISIBLE);
			setCurrentIpAddress_and_port(device.getIpAddressPubblico(),device.getPortAddressPubblico());
		}else{
			radioip_locale.setChecked(false);	 
			radioip_pubblico.setChecked(false);	
			radioip_auto.setChecked(true);
			startToScanningNetworkStatus();
			// Keeps onCreateOptionsMenu from starting a poll before a rule has supplied an
			// address.
			canAutomaticallyRefresh=false;
		} 
	} 
	
//INIZIALIZZA DEVICE E AGGIORNA GUI CON I RELATIVI VALORI
	private void inizializzaDevice(){		
		checkRadioButtonIp();
		// The trimmed password is sent with every SNMP_GET.
		Password=device.getPasswordDevice().trim();		
	}
	
	//notifyMessage
	private synchronized void notifyMessage(String inputlabel,String[] inputvalue) {
		// Needs initializeController to have run first, since valueHandler and valueBundle are
		// null until then.
		// The same Bundle is reused for every message, so each send overwrites the previous
		// "value" entry.
		Message msg = valueHandler.obtainMessage();
		valueBundle.putStringArray(inputlabel, inputvalue);
		msg.setData(valueBundle);
		valueHandler.sendMessage(msg);
	}
	
	//notifyMessage
	private synchronized void notifyMessage(String inputlabel,String inputvalue) {
		// Needs initializeController to have run first, since avvisoHandler and avvisoBundle are
		// null until then. avvisoBundle only ever carries "avviso", and UpdateGui tells the two
		// kinds apart by key alone.
		Message msg = avvisoHandler.obtainMessage();
		avvisoBundle.putString(inputlabel, inputvalue);
		msg.setData(avvisoBundle);
		avvisoHandler.sendMessage(msg);	
	}

	//INIZIALIZZA GLI HANDLER PER LA GRAFICA 
	private void initializeController(){
		// Holds one slot per input, with eight inputs in total. The timer thread writes these
		// slots and the handler reads a copy made for each message.
		value=new String[]{"","","","","","","",""};
		// The period is the first item's stored interval in milliseconds, or one second when there
		// are no items.
		if (jpItems.size()>0){
			period = jpItems.get(0).getFrequenzaAggiornamento();	
		}else{
			period=1000;
		}
		
		//valueHandler
		valueHandler=new UpdateGui();
		valueBundle = new Bundle();
		//avvisoHandler
		avvisoHandler=new UpdateGui();
		avvisoBundle = new Bundle();
		// Waits 50 ms before the first read after each start.
		delay=50;
	}
	
	
	//TIMERTASK
	class TaskSNMP_GET extends TimerTask{ 
		/**
		 * Counts successful cycles, for the log only.
		 */
		int i =0;
		@Override
		public boolean cancel() {
			// Only logs, then does the normal TimerTask cancel.
			Log.d("Cancel timer task");
			return super.cancel();	
		}
		
		@Override
		public void run() { 
			// Runs on the Timer thread. When isconnected is false the task posts the error and
			// cancels itself, but the Timer thread keeps running until refreshStatoRelay or
			// onPause cancels the Timer.
			if (isconnected ){
				try {
					// The first reading also serves as a probe: a reply of "no" counts as a
					// connection error, so the other seven inputs are read only after it succeeds.
					value[0] = snmp.SNMP_GET(getCurrentIPAddress(), getCurrentIpPort(),".1.3.6.1.4.1.19865.1.2.3.1.0",Password);
					if (!value[0].equals("no")){
						Log.d("get value"+i);
						i++;
						value[1] = snmp.SNMP_GET(getCurrentIPAddress(), getCurrentIpPort(),".1.3.6.1.4.1.19865.1.2.3.2.0",Password);
						value[2] = snmp.SNMP_GET(getCurrentIPAddress(), getCurrentIpPort(),".1.3.6.1.4.1.19865.1.2.3.3.0",Password);
						value[3] = snmp.SNMP_GET(getCurrentIPAddress(), getCurrentIpPort(),".1.3.6.1.4.1.19865.1.2.3.4.0",Password);
						value[4] = snmp.SNMP_GET(getCurrentIPAddress(), getCurrentIpPort(),".1.3.6.1.4.1.19865.1.2.3.5.0",Password);
						value[5] = snmp.SNMP_GET(getCurrentIPAddress(), getCurrentIpPort(),".1.3.6.1.4.1.19865.1.2.3.6.0",Password);
						value[6] = snmp.SNMP_GET(getCurrentIPAddress(), getCurrentIpPort(),".1.3.6.1.4.1.19865.1.2.3.7.0",Password);
						value[7] = snmp.SNMP_GET(getCurrentIPAddress(), getCurrentIpPort(),".1.3.6.1.4.1.19865.1.2.3.8.0",Password);
						// The receiving notice is posted only while isPlay is set.
						if (isPlay) notifyMessage("avviso", getString(R.string.is_receiving)); //notify message, solo se la scenario e in esecuzione
						// Sends a copy because the next cycle overwrites value on this thread
						// while the UI thread is reading it.
						notifyMessage("value", value.clone()); //notify message   
					}else{
						notifyMessage("avviso", "Connection Error !!"); //notify message
						// With isconnected cleared, the next cycle takes the else branch and
						// cancels the task; the error notice also clears isPlay in UpdateGui, so
						// the next refresh starts a new poll.
						isconnected=false; 
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace(); 
				}
			}else{ 
				notifyMessage("avviso", "Connection Error !!"); //notify message 	
				isconnected=false; 
				this.cancel();
			}
		}
	} 
	
	//SCALA IL VALORE RICEVUTO IN BASE ALLA SCALA IMPOSTATA
	private String scalaValore(String dvalore_s,int i ){ 
		// i must be between 0 and 7. When both bounds are 0, because they failed to parse or there
		// is no item, every numeric reading scales to zero.
		int pmin = input_min_value[i];
		int pmax = input_max_value[i];
		String ritorno_s;
		double valorescalato;
		try {		
			double dvalore=Double.valueOf(dvalore_s);	 
			// The divisor 1023 maps a raw reading onto the span from min to max. Example: min 10,
			// max 110, raw 512 gives 10 + 100/1023*512 = 60.05.
			// A reading that fails to parse, such as "no" or an empty string, is shown as it came.
			double dmax_dmin=1023;
			double pmax_pmin=pmax-pmin;
			 valorescalato=pmin+(pmax_pmin/dmax_dmin)*dvalore; 
			 // String.format uses the default locale, so the decimal separator may be a comma.
			 ritorno_s=String.format("%.02f", valorescalato);
		} catch (Exception e) {
			e.printStackTrace();
			ritorno_s=dvalore_s;
		}
		return ritorno_s;
	}
	
	
	double roundTwoDecimals(double d) {
	    DecimalFormat twoDecimals = new DecimalFormat("#,##");
	    return Double.valueOf(twoDecimals.format(d));
	}

	/**
	 * The local and public buttons each save their mode code, stop the receiver and restart
	 * polling. The auto button only saves "3" and registers the receiver, so any running poll
	 * keeps its old address until a rule matches.
	 */
	private void radio_onclick() {
		radioip_locale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				boolean checked = radioip_locale.isChecked();
				if (checked){
					utils.avviaAnonymusAnalitics("SET_on_ip_lan",getActivity());
					radioip_locale.setChecked(true);	 
					radioip_pubblico.setChecked(false);	
					radioip_auto.setChecked(false);					
					setCurrentIpAddress_and_port(device.getIpAddressLocale(),device.getPortAddressLocale());
					database_controller.aggiorna_Jp_Tipo_ip_address_by_rowId_jp(row_id_JP, "2");
					btn_set_wifirules.setVisibility(View.INVISIBLE);
					stopScanningNetworkStatus();					
				}
				// Cancelling the task and clearing isPlay makes refreshStatoRelay take its start
				// branch, and that branch also cancels the old Timer; this restart runs even when
				// the button was not checked.
				if (myTask!=null)myTask.cancel();
				isPlay=false;
				isconnected=false; 
				refreshStatoRelay();
			}
		}); 
		
		radioip_pubblico.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				boolean checked = radioip_pubblico.isChecked();
				if (checked){
					utils.avviaAnonymusAnalitics("SET_on_ip_pubblic",getActivity());
					radioip_locale.setChecked(false);	 
					radioip_pubblico.setChecked(true);	
					radioip_auto.setChecked(false);					
					setCurrentIpAddress_and_port(device.getIpAddressPubblico(),device.getPortAddressPubblico());
					btn_set_wifirules.setVisibility(View.INVISIBLE);
					database_controller.aggiorna_Jp_Tipo_ip_address_by_rowId_jp(row_id_JP, "1");
					stopScanningNetworkStatus();					
				}
				if (myTask!=null)myTask.cancel();
				isPlay=false;
				isconnected=false;
				refreshStatoRelay();
			}
		}); 
		
		radioip_auto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Automatic mode is for the pro version only; other users get the unlock dialog
				// and the button is unchecked again.
				if( ((MainActivity) myactivity).isProversion() ){
					boolean checked = radioip_auto.isChecked();
					if (checked){ 
						utils.avviaAnonymusAnalitics("SET_on_ip_auto",getActivity());
						radioip_locale.setChecked(false);	 
						radioip_pubblico.setChecked(false);	
						radioip_auto.setChecked(true);
						//salva il valore su database
						database_controller.aggiorna_Jp_Tipo_ip_address_by_rowId_jp(row_id_JP, "3");
						startToScanningNetworkStatus();	
					}
				}else{
					utils.dialogUnlockProVersion(myactivity);
					radioip_auto.setChecked(false) ;
				} 
			}
		}); 
	}
	
	
	
	
 // METODO WRAPPER: setto i parametri nell'ordine corretto
	private synchronized void setCurrentIpAddress_and_port(String ip,String port){
		// Address and port are guarded by this object's lock because the timer thread reads them
		// through the getters. The label must be updated on the UI thread, where the click
		// listeners and the receiver call this.
		setCurrentIpAddress(ip);
		setCurrentPort(port);
		current_ip_address.setText(ip+": "+port);
	}
	private synchronized void setCurrentIpAddress(String ip){
			IPAddress=ip;
	}	
	
	private synchronized void setCurrentPort(String port){
			IpPort=port;
	}	

	//RESTITUISCE IL CURRENT ADDRESS IP ED IP PORT
	public synchronized String getCurrentIPAddress(){
		// Read again for every SNMP_GET call, so a change takes effect within the current cycle.
		return IPAddress;
	}
	
	public synchronized String getCurrentIpPort(){
		return IpPort;
	}

	private void inizializzaCheckInternetConnection(){ 
		// Created once in onCreate and reused for each registration.
		networkChangeStatus_receiver = new NetworkChangeStatus_Receiver();  
	} 
	
	/**
	 * True only between startToScanningNetworkStatus and stopScanningNetworkStatus.
	 */
	private boolean isRegistered_networkChangeStatus_receiver=false;
	/**
	 * Each connectivity broadcast reruns the rule lookup through checkInternetConnection.
	 */
	private void startToScanningNetworkStatus(){ 
		IntentFilter filters = new IntentFilter();						
		filters.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		isRegistered_networkChangeStatus_receiver=true;
		context.registerReceiver(networkChangeStatus_receiver, filters);
	}
	
	private void stopScanningNetworkStatus(){  
		// The flag keeps unregisterReceiver from being called on a receiver that is not
		// registered, which would throw.
		if (networkChangeStatus_receiver!=null && isRegistered_networkChangeStatus_receiver){
			isRegistered_networkChangeStatus_receiver=false;
			context.unregisterReceiver(networkChangeStatus_receiver); 
		}
	} 
	
	private class NetworkChangeStatus_Receiver extends BroadcastReceiver {
		public void onReceive(Context c, Intent intent) {
			Log.d("AA Configurazione di rete CAMBIATA !!! ");   
			checkInternetConnection();
		}
	}
	

	/**
	 * Picks the lookup by network type: Wi-Fi and mobile each have their own lookup, other
	 * connected types do nothing, and no network shows a toast.
	 */
	private void checkInternetConnection(){ 
		ConnectivityManager cm = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		if (isConnected){
			boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
			boolean isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
				if(isWiFi){
					Log.d("AA IS WIFI");				
					autoIpSettingOverWifi();
				}else if (isMobile){
					Log.d("AA IS MOBILE");
					autoIpSettingOverMobile();
				}
			
		}else{
			Log.d("AA Non connesso");
			toast.popBurntToast("Not connected to Network !");
		}
	} 
	
	
	private void autoIpSettingOverMobile(){
		
		boolean isRouleFound = false; 
		wifirules = database_controller.get_Wifi_Rules_by_id_device(row_id_device);
		for (int i=0;i<wifirules.size();i++){
			Wifi_Rule wifi_rule = wifirules.get(i);
			// The first rule marked "lte" wins, and later ones are ignored.
			if (wifirules.get(i).getWifi_or_Mobile().equals("lte")){
				setCurrentIpAddress_and_port(wifi_rule.getIprelay().trim(), wifi_rule.getPortrelay());
				isRouleFound=true;
				break;
			}
		}
		
		// A match hides the rules button and restarts polling on the new address with the usual
		// cancel, clear and refresh steps.
		if (isRouleFound){ 
			btn_set_wifirules.setVisibility(View.INVISIBLE);	
			if (myTask!=null)myTask.cancel();
			isPlay=false;
			isconnected=false;
			refreshStatoRelay();			
		}else{
			btn_set_wifirules.setVisibility(View.VISIBLE); //abilita dialog settaggio SSD
			// Polling is left as it was, so a running poll keeps the previous address.
			current_ip_address.setText(getString(R.string.no_rules_found_set_one));
		}
	}
	
	
	
	private void autoIpSettingOverWifi(){
		wifirules = database_controller.get_Wifi_Rules_by_id_device(row_id_device);
		String current_ssid ="none";
		String current_bssid ="none"; 
		boolean isRouleFound = false;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
			 current_ssid = connectionInfo.getSSID(); 	 
			 // getSSID returns the name in double quotes, so the first and last characters are
			 // dropped; for example "Home" in quotes becomes Home.
			 current_ssid = current_ssid.substring(1, current_ssid.length()-1);
			 current_bssid = connectionInfo.getBSSID();
		}
		 
		for (int i=0;i<wifirules.size();i++){
			Wifi_Rule wifi_rule = wifirules.get(i);
			Log.d("current_ssid "+current_ssid+" "+wifi_rule.getWifi_ssd().trim());
			Log.d("current_bssid "+current_bssid+" "+wifi_rule.getMacAddress().trim());
			// A rule must match both the trimmed SSID and the MAC address as stored, untrimmed;
			// with no connection info both stay "none", so a rule matches only if it holds "none"
			// for both.
			if (current_ssid.equals(wifi_rule.getWifi_ssd().trim()) && current_bssid.equals(wifi_rule.getMacAddress())){
				setCurrentIpAddress_and_port(wifi_rule.getIprelay().trim(), wifi_rule.getPortrelay());
				isRouleFound=true;				
				break;
			}
		}
		
		if (isRouleFound){ 
			btn_set_wifirules.setVisibility(View.INVISIBLE);	
			if (myTask!=null)myTask.cancel();
			isPlay=false;
			isconnected=false;
			refreshStatoRelay();			
		}else{
			btn_set_wifirules.setVisibility(View.VISIBLE); //abilita dialog settaggio SSD
			current_ip_address.setText(getString(R.string.no_rules_found_set_one));
		}
	}


	//Notification Update GUI Jp Output handler
		private class UpdateGui extends Handler{

			/**
			 * Both handlers are UpdateGui instances, so the kind of message is known only by its
			 * key: "value" carries eight raw readings, each scaled with its own index, and
			 * "avviso" is shown as the notice.
			 */
			public void handleMessage(Message msg){
				Bundle bundle = msg.getData();
				if (bundle.containsKey("value")){ 
					String[] values = bundle.getStringArray("value");//ricevo un array di stringhe
					input_value_1.setText(scalaValore(values[0],0));
					input_value_2.setText(scalaValore(values[1],1));
					input_value_3.setText(scalaValore(values[2],2));
					input_value_4.setText(scalaValore(values[3],3));
					input_value_5.setText(scalaValore(values[4],4));
					input_value_6.setText(scalaValore(values[5],5));
					input_value_7.setText(scalaValore(values[6],6)); 
					input_value_8.setText(scalaValore(values[7],7));  
				
				}else if (bundle.containsKey("avviso")){ 
					String value= bundle.getString("avviso");
					avviso.setText(value);
					// Only TaskSNMP_GET sends this exact text; clearing isPlay makes the next
					// refresh start a new poll instead of stopping one.
					if(value.equals("Connection Error !!")) {
						isPlay=false;  
					} 
				} 
			}
		}


		
		/**
		 * Left empty; the dialog reads both pickers when Set is pressed.
		 */
		public void onValueChange(NumberPicker picker, int oldVal, int newVal)
		{
		}

		/**
		 * Opens with the first item's stored interval split into minutes and seconds.
		 */
		public void showDialogSetTimer(){ 
			
			final Dialog d = new Dialog(getActivity());
			d.setTitle(getString(R.string.frequency));
			d.setContentView(R.layout.dialog_set_timer_relay);
			Button button_set=(Button) d.findViewById(R.id.button_set);
			Button button_cancel=(Button) d.findViewById(R.id.button_cancel);
			int[] minute_sec = {0, 0};
			// With no items, get(0) throws and the exception is caught, so the pickers start from
			// 0 and 0.
			try {
				minute_sec = utils.from_millisecon_to_minute_second( jpItems.get(0).getFrequenzaAggiornamento() );
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			final NumberPicker np_minute=(NumberPicker) d.findViewById(R.id.numberPicker_minute);
			//np_minute.getValue() per leggere il valore
			np_minute.setMaxValue(100);
			np_minute.setMinValue(0);
			np_minute.setWrapSelectorWheel(false);
			np_minute.setOnValueChangedListener(this);
			np_minute.setValue(minute_sec[0]);
			final NumberPicker np_second=(NumberPicker) d.findViewById(R.id.numberPicker_second);
			np_second.setMaxValue(60);
			// Seconds start at 1, so the shortest choice is 0 minutes and 1 second.
			np_second.setMinValue(1);
			np_second.setWrapSelectorWheel(false);
			np_second.setOnValueChangedListener(this);
			np_second.setValue(minute_sec[1]);
			
			button_set.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int minute = np_minute.getValue();
					int second = np_second.getValue();
					frequencyvalue.setText(utils.format_minute_second(minute,second));
					// This value is what saveInDb stores for every item.
					frequenzaaggiornamentoLong=utils.fromMinute_Second_To_Millisecond(minute,second);
					// Salva valore su DB
					saveInDb(); 
					//resetta timer
					if (myTask!=null)myTask.cancel();
					isPlay=false;
					isconnected=false;
					// saveInDb has already updated the items in memory, so initializeController
					// reads the new period here; refreshStatoRelay then starts a new Timer because
					// isPlay was just cleared.
					initializeController();
					refreshStatoRelay();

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

	
		
		/** saveInDb */
		public boolean saveInDb(){
			Log.d("salvataggio jp_analogico "+row_id_scenario+" jpitems size "+jpItems.size());
			
			// Every item gets the same interval, since the screen has a single one; the result is
			// whatever aggiornaJP_items returns.
			for (int i =0;i<jpItems.size(); i++){
				jpItems.get(i).setFrequenzaAggiornamento(frequenzaaggiornamentoLong);
			}
			return database_controller.aggiornaJP_items(jpItems);
		}

		public void to_wifi_rules_setting(){
			// Passes the device and scenario ids; onActivityResult handles the return under
			// REQUEST_CODE_WIFI_RULES.
			Intent intent= new Intent(context, Wifi_rules_settings.class);
			Bundle b = new Bundle();	     
			b.putLong("id_device", row_id_device);     
			b.putLong("id_scenario", row_id_scenario);     	     
			intent.putExtras(b); 
			startActivityForResult(intent, Constant.REQUEST_CODE_WIFI_RULES);
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data){
		    super.onActivityResult(requestCode, resultCode, data);
		    Log.d("AA onActivityResult "+requestCode); 
		    switch(requestCode){
		    case Constant.REQUEST_CODE_WIFI_RULES:
			    // The mode is reloaded from the database whatever the result code, and
			    // checkRadioButtonIp applies it again, which registers the receiver again in
			    // automatic mode.
			    Jp_Tipo_ip_address = database_controller.getJp_by_RowID_JP(row_id_JP).getTipoIpAddressInUso();
			    checkRadioButtonIp();
		    	break;  
		    }
		}
}
