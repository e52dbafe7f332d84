/*
 * Screen for managing the relay address rules of one device: each rule ties a network to a relay
 * IP and port and is stored through Database_Controller. A rule is either a Wi-Fi rule, keyed by
 * SSID and BSSID, or a mobile rule of type "lte". onCreate reads id_device and id_scenario from
 * the intent. initizalize then loads that device's rules into wifirules, the list the row adapter
 * shows, and wires the buttons. Each insert or delete changes the database and wifirules together,
 * then refreshes the list. A Wi-Fi scan registers a receiver whose results open a picker; the
 * chosen network goes into the SSID and BSSID views, which inserwifiRule reads when saving.
 */
package com.talvovik.grafica;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import apps.util.ListImageView;
import apps.util.Log;
import apps.util.MyDialog;
import apps.util.Toaster;
import apps.util.Utils;

import com.talvovik.remotecontrolrelay.R;
import com.talvovik.remoterelay.gestione_db.Database_Controller;
import com.talvovik.remoterelay.gestione_db.Wifi_Rule;

import java.util.ArrayList;
import java.util.List;

public class Wifi_rules_settings extends Activity {
    /**
     * The first two fields hold the address and port for a Wi-Fi rule; the last two hold them for
     * the single mobile rule.
     */
    private EditText  under_wifi_iplan,under_wifi_ip_port_lan,under_mobile_ip_address,under_mobile_ip_port;
    WifiScanReceiver wifiReciever;
    List<ScanResult> wifiScanList;
    WifiManager wifi;
    ImageView saveButton,saveMobileButton,wifiScannerButton;
    TextView titolo,no_record_found;
    /**
     * These are static so the static setCurrent_Ssid_Bsd can write them; they hold the network
     * that the next Wi-Fi rule is saved under, whether it came from the current connection or from
     * the scan picker.
     */
    static TextView  tv_current_ssd,tv_current_bsd;
    ListView lv,listView;
    /**
     * Both stay 0 unless the intent carries both extras; every load and insert uses these values.
     */
    private long id_device=0,id_scenario=0;
    Regola_wifi_ip_Adapter adapter;
    /**
     * The list backs the row adapter, so a list position is also an index here; new rules go in at
     * index 0, so they show first.
     */
    ArrayList<Wifi_Rule>  wifirules;
    Wifi_Rule mobileWifi_Rule=null;
    private Utils utils;
    /**
     * Labels built in the same order as wifiScanList, so a picker position also indexes the scan
     * results.
     */
    String[] wifis;
    Toaster popToast;
    ProgressDialog progressDialog;
    Database_Controller database_controller;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_list2);
        showGlobalContextActionBar();
        context=this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        utils = new Utils(context);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor( getResources().getColor(R.color.colorPrimaryDark));
        }
        utils.avviaAnonymusAnalitics("SET_auto_ip_switching",this);
        Bundle b = getIntent().getExtras();
        popToast=new Toaster(this);
        if (b!=null) {
            // Both keys must be present; if only one is present, neither id is read.
            if (b.containsKey("id_device") && b.containsKey("id_scenario")) {//nuova regola
                id_device = b.getLong("id_device");
                id_scenario = b.getLong("id_scenario");

            }
        }
        // initWifiScanner runs after the buttons are wired, but the scan button can only be
        // pressed after onCreate returns, by which time wifi and wifiReciever are set.
        initizalize();
        initWifiScanner();

    }
    private void showGlobalContextActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(R.drawable.ic_action_setting_wifi);
        actionBar.setTitle(getString(R.string.wifi_rules));
    }
    /**
     * The views must be found before getArrayWifiRules, because it sets no_record_found; the rules
     * must be loaded before the mobile fields are filled and before the adapter is built on
     * wifirules.
     */
    private void initizalize(){
        under_mobile_ip_address =  (EditText) findViewById(R.id.configurazioneiplan);
        under_mobile_ip_port = (EditText) findViewById(R.id.configurazioneipport_lan);
        lv=(ListView) findViewById(R.id.listView);
        listView = (ListView) findViewById(R.id.listView);
        saveButton = (ImageView) findViewById(R.id.btn_save);
        under_wifi_iplan =  (EditText) findViewById(R.id.under_wifi_iplan);
        under_wifi_ip_port_lan = (EditText) findViewById(R.id.under_wifi_ip_port_lan);
        titolo=(TextView) findViewById(R.id.tv_wifi_list_titolo);
        tv_current_ssd=(TextView) findViewById(R.id.tv_under_wifi_ssd);
        tv_current_bsd= (TextView) findViewById(R.id.tv_under_wifi_mac_address);
        saveMobileButton = (ImageView) findViewById(R.id.btn_save_mobile);
        wifiScannerButton =(ImageView) findViewById(R.id.bt_wifi_discovery);
        no_record_found=(TextView) findViewById(R.id.no_record_found);

        progressDialog=new ProgressDialog(context);
        database_controller= new Database_Controller(context);

        // This replaces wifirules with the device's stored rules.
        getArrayWifiRules(id_device);

        set_underMobile_ipaddress_port_andIcon();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inserwifiRule();
                utils.vibrate();
            }
        });

        saveMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inserMobileRule();
                utils.vibrate();
            }
        });

        wifiScannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiScann();
            }
        });

        set_underMobile_ipaddress_port_andIcon();
        // This prefills the network fields with the connected Wi-Fi, so a rule can be saved
        // without scanning.
        setCurrent_Ssid_Bsd(this);
        // The adapter wraps the same wifirules object, so later list changes show after
        // notifyDataSetChanged.
        adapter = new Regola_wifi_ip_Adapter(context, wifirules);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, final View view, int position,
                                    long id) {
                // position is the row index in wifirules; the popup keeps it for the delete
                // action.
                openPopupMenu(view,position);
            }
        });
    }
    /**
     * Linear search that returns the index of the first rule whose type is "lte", or -1; for rules
     * [wifi, lte, wifi] it returns 1.
     */
    private int findMobile_ip_address(){
        int position=-1;
        for (int i=0;i<wifirules.size();i++){
            if (wifirules.get(i).getWifi_or_Mobile().equals("lte")) {
                position=i;
                break;
            }
        }
        return position;
    }
    /**
     * With an lte rule, this copies its address and port into the mobile fields and shows the pen
     * icon with 11dp padding. Without one, it clears the fields and shows the new icon with 9dp
     * padding.
     */
    private void set_underMobile_ipaddress_port_andIcon(){
        int position=findMobile_ip_address();

        int padding_9dp=dpToPx(9);
        int padding_11dp=dpToPx(11);

        if (position!=-1) {
            under_mobile_ip_address.setText(wifirules.get(position).getIprelay());
            under_mobile_ip_port.setText(wifirules.get(position).getPortrelay());

            saveMobileButton.setImageResource(R.drawable.penna);
            saveMobileButton.setPadding(padding_11dp, padding_11dp, padding_11dp, padding_11dp);

        } else {
            under_mobile_ip_address.setText("");
            under_mobile_ip_port.setText("");
            mobileWifi_Rule=null;
            saveMobileButton.setImageResource(R.drawable.ic_action_new);
            saveMobileButton.setPadding(padding_9dp, padding_9dp, padding_9dp, padding_9dp);

        }

    }
    /**
     * This scales by the screen's horizontal dpi over DENSITY_DEFAULT (160); with xdpi 320, 9 dp
     * gives round(9 × 2) = 18 px.
     */
    public int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
    /**
     * Used after a deletion. It shows the empty label when nothing is left but never hides it; the
     * insert methods hide it themselves.
     */
    private void aggiornaGUI_lista_wifi_rules() {
        listView.invalidate();
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0){
            no_record_found.setVisibility(View.VISIBLE);
        }
    }
    /**
     * After an insert, the adapter is rebuilt instead of notified.
     */
    private void nuovaGuiLista_wifi_rules(){
        adapter = new Regola_wifi_ip_Adapter(context, wifirules);
        listView.setAdapter(adapter);
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("On Pause scan");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("On Resume scan");

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // The action bar home arrow, enabled in showGlobalContextActionBar, closes the screen.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * This turns Wi-Fi on if it is off, because a scan needs it. The receiver is only created
     * here; wifiScann registers it.
     */
    void initWifiScanner(){
        wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            Toast.makeText(getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
            wifi.setWifiEnabled(true);
        }
        wifiReciever = new WifiScanReceiver();
    }
    /**
     * The receiver is registered per scan and unregisters itself in onReceive, so results arrive
     * only after a scan is started.
     */
    private void wifiScann(){
        registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifi.startScan();
        progressDialog.setMessage(context.getString(R.string.starting_scan));
        progressDialog.show();
        titolo.setText("Starting Scan...");
    }
    /**
     * This runs on SCAN_RESULTS_AVAILABLE_ACTION. It reads the results, opens the picker, clears
     * the progress state and stops listening.
     */
    private class WifiScanReceiver extends BroadcastReceiver {
        public void onReceive(Context c, Intent intent) {
            wifiScanList = wifi.getScanResults();
            wifis = new String[wifiScanList.size()];
            for(int i = 0; i < wifiScanList.size(); i++){
                // The label is the SSID in quotes followed by the BSSID; an SSID of Home yields `
                // "Home" ` then the BSSID.
                wifis[i] = " \"" + wifiScanList.get(i).SSID.toString() + "\" " + wifiScanList.get(i).BSSID.toString();
            }
            alertDialogWifi(wifis);
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            titolo.setText(getString(R.string.under_wifi_label));
            // This unregisters itself, so the next wifiScann can register again.
            unregisterReceiver(wifiReciever);
        }
    }
    /**
     * This writes only when the Wi-Fi network is connected and the SSID is non-empty; otherwise
     * the views keep their text. It needs initizalize to have set the static views first.
     */
    public static void setCurrent_Ssid_Bsd(Context context){
        ConnectivityManager connManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                String ssid=connectionInfo.getSSID();
                // The SSID comes back wrapped in double quotes; dropping the first and last
                // characters turns "\"Home\"" into Home, so it matches the unquoted form saved
                // from the picker.
                tv_current_ssd.setText(ssid.substring(1,ssid.length()-1));
                tv_current_bsd.setText(connectionInfo.getBSSID());
            }
        }

    }
    private void alertDialogWifi(final String[] names){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(R.drawable.ic_launcher);
        View convertView = getLayoutInflater().inflate(R.layout.wifi_discovery_dialog, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle(getString(R.string.wifi_list));
        // This is a local list inside the dialog layout, not the activity's lv field.
        ListView lv = (ListView) convertView.findViewById(R.id.lv);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        alertDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is created before the item listener so that the listener can dismiss it.
        final Dialog dialogSub = alertDialog.create();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ScanResult.SSID has no surrounding quotes, so it is stored as shown.
                String ssid= wifiScanList.get(position).SSID.toString();
                String bssid=wifiScanList.get(position).BSSID.toString();
                tv_current_ssd.setText(ssid);
                tv_current_bsd.setText(bssid);
                dialogSub.dismiss();

            }
        });
        dialogSub.show();
    }
    /**
     * This saves the mobile rule when both fields are non-empty, replacing the first existing lte
     * rule rather than adding a second. The rule uses the mobile_network string as its SSID,
     * "none" as its BSSID and "lte" as its type.
     */
    private void inserMobileRule() {
        Log.d("saving mobile rule");
        String ipaddress_lan= under_mobile_ip_address.getText().toString().trim();
        String port=under_mobile_ip_port.getText().toString().trim();
        if (!ipaddress_lan.isEmpty() && !port.isEmpty()) {
            int position = findMobile_ip_address();
            if (position != -1) {
                // The stored row is deleted by id before the list entry at the same position is
                // removed, so both stay in step.
                database_controller.deleteWifi_rule_by_id_wifi_rule(wifirules.get(position).getId_wifi_rule());
                wifirules.remove(position);
            }


            // The returned row id is kept in the rule so that a later delete can find the database
            // row.
            long id_wifi_rule = database_controller.insert_new_wifi_rules(id_device, id_scenario, getString(R.string.mobile_network), "none", ipaddress_lan, port, "lte");
            mobileWifi_Rule =new Wifi_Rule(id_wifi_rule, id_device, id_scenario, getString(R.string.mobile_network), "none", ipaddress_lan, port, "lte");
            // The rule goes in at index 0; findMobile_ip_address then finds it first, so the next
            // refresh shows the pen icon.
            wifirules.add(0,mobileWifi_Rule);

            popToast.popToast(getString(R.string.aggiornato));
            nuovaGuiLista_wifi_rules();
            set_underMobile_ipaddress_port_andIcon();
            no_record_found.setVisibility(View.INVISIBLE);
        }else{
            popToast.popBurntToast(getString(R.string.field_empty));
        }
    }
  /**
   * This saves a Wi-Fi rule only when SSID, BSSID, address and port are all non-empty. Each save
   * inserts a new row, even if another rule already has the same network.
   */
  private void inserwifiRule (){
        Log.d("saving ");
        String ssid=tv_current_ssd.getText().toString().trim();
        String bssid= tv_current_bsd.getText().toString().trim();
        String ipaddress_lan=under_wifi_iplan.getText().toString().trim();
        String port=under_wifi_ip_port_lan.getText().toString().trim();
        if (!ssid.isEmpty() && !bssid.isEmpty() && !ipaddress_lan.isEmpty() && !port.isEmpty()) {
            long id_wifi_rule=database_controller.insert_new_wifi_rules(id_device, id_scenario, ssid, bssid, ipaddress_lan, port, "wifi");
            wifirules.add(0,new Wifi_Rule(id_wifi_rule, id_device, id_scenario, ssid, bssid, ipaddress_lan, port, "wifi"));
            nuovaGuiLista_wifi_rules();
            no_record_found.setVisibility(View.INVISIBLE);
            popToast.popToast(getString(R.string.aggiornato));
        }else{
            // Unlike the mobile save, a missing field here uses the plain toast.
            popToast.popToast(getString(R.string.field_empty));
        }

    }
    /**
     * The parameter shadows the field, and a separate local Database_Controller does the read.
     * Callers must rebuild the adapter afterwards, because wifirules now refers to a new list.
     */
    private void getArrayWifiRules(long id_device) {
        Database_Controller database_controller = new Database_Controller(context);
        wifirules = database_controller.get_Wifi_Rules_by_id_device(id_device);



        // The empty label reflects the loaded count: it is visible for zero rules and hidden
        // otherwise.
        if (wifirules.size() == 0) {
            no_record_found.setVisibility(View.VISIBLE);
        } else {
            no_record_found.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * The menu anchors on the row's rbutton1. Its only handled action is delete, which runs only
     * after the yes button of the confirmation dialog.
     */
    public void openPopupMenu(View v,final int position){
        ListImageView rbutton1=(ListImageView)  v.findViewById(R.id.rbutton1);
            PopupMenu popup = new PopupMenu(this, rbutton1);
            popup.getMenuInflater()
                    .inflate(R.menu.menu_riga_wifi_rules, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()){
                        case R.id.action_elimina_backup:
                            new MyDialog(context,null,context.getString(R.string.dialog_sei_sicuro_che_vuoi_procedere_eliminazione),context.getString(R.string.yes),context.getString(R.string.no)){

                                @Override
                                public void positiveButton() {
                                    eliminaWifiRule(position);
                                }

                                @Override
                                public void negativeButton() {

                                }

                            };

                            break;
                    }
                    // Every menu item is reported as handled, including ones with no case.
                    return true;
                }

            });
            popup.show();
    }
    /**
     * The id is read before the list entry is removed, because it is needed for the database
     * delete. If the rule is the lte one, the mobile fields are cleared and the new icon is set,
     * so the form shows there is no mobile rule.
     */
    private void eliminaWifiRule(int position){
        long id_wifirule=wifirules.get(position).getId_wifi_rule();

        Log.d("position "+position+" ip "+wifirules.get(position).getIprelay());
        if (wifirules.get(position).getWifi_or_Mobile().equals("lte")) {
            under_mobile_ip_address.setText("");
            under_mobile_ip_port.setText("");
            mobileWifi_Rule=null;

            saveMobileButton.setImageResource(R.drawable.ic_action_new);
        }
        // The list entry is removed first; the adapter sees the change only through
        // aggiornaGUI_lista_wifi_rules.
        wifirules.remove(position);
        database_controller.deleteWifi_rule_by_id_wifi_rule(id_wifirule);
        aggiornaGUI_lista_wifi_rules();
    }
    /**
     * This closes the screen the same way the home arrow does; the View parameter is the signature
     * that layout onClick handlers need.
     */
    public void onClickTornaIndietro(View v) {
        finish();
    }
    /**
     * This shows each rule in a riga_regola_wifi_ip row. The resource id 0 passed to super is
     * never used, because getView inflates the row itself.
     */
    public class Regola_wifi_ip_Adapter extends ArrayAdapter<Wifi_Rule> {
        public Regola_wifi_ip_Adapter(Context context, ArrayList<Wifi_Rule> regole) {
            super(context, 0, regole);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Wifi_Rule regolawifi_ip = getItem(position);
            // A recycled row view is reused as is; only a new row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.riga_regola_wifi_ip, parent, false);
            }
            // Lookup view for data population

            TextView tvIp = (TextView) convertView.findViewById(R.id.text1);
            TextView tvSsid = (TextView) convertView.findViewById(R.id.text2);
            TextView tvBssid = (TextView) convertView.findViewById(R.id.text3);
            ImageView icona = (ImageView) convertView.findViewById(R.id.icona);


            tvIp.setText(regolawifi_ip.getIprelay());
            tvSsid.setText(regolawifi_ip.getWifi_ssd());

            // Only Wi-Fi rules show the BSSID in parentheses with the Wi-Fi icon. Other types get
            // the globe icon and an empty BSSID text, which also clears text left over in a
            // recycled row.
            if (regolawifi_ip.getWifi_or_Mobile().equals("wifi")){
                tvBssid.setText(" ("+regolawifi_ip.getMacAddress()+")");
                icona.setImageResource(R.drawable.wifi_tondo);

            }else{
                icona.setImageResource(R.drawable.mondo_quadrato);
                tvBssid.setText("");
            }

            return convertView;
        }
    }
    /**
     * Holds an SSID and a MAC address pair; both start as empty strings until the constructor
     * assigns them.
     */
    public class WIFI_net{
        private String ssd="",macadress="";
        public  WIFI_net(String ssd,String macadress){
            this.ssd=ssd;
            this.macadress=macadress;
        }
        public String getSsd() {
            return ssd;
        }
        public void setSsd(String ssd) {
            this.ssd = ssd;
        }
        public String getMacadress() {
            return macadress;
        }
        public void setMacadress(String macadress) {
            this.macadress = macadress;
        }

    }
}
