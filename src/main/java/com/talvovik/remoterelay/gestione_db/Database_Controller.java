/*
 * Turns rows from the shared `database` helper into Jp, Jp_item, Scenario, Device and Wifi_Rule
 * objects, and passes updates, inserts and deletes on to that helper. Each data method gets the
 * helper through database.getDatabase(context), opens it, runs its queries, closes any cursor and
 * then closes the helper before returning, so callers need no particular call order. Reads map
 * cursor columns by name into constructors. Single-row lookups either return null on an empty
 * cursor or read the first row directly. insertNewDevice_modo_base seeds a whole default set of
 * linked rows, and the export/import methods hand off to the helper without opening it.
 */
package com.talvovik.remoterelay.gestione_db;

import android.content.Context;
import android.database.Cursor;

import apps.util.Log;

import com.talvovik.remotecontrolrelay.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Database_Controller {

	/**
	 * The only state this class holds; every method passes it to database.getDatabase, and some
	 * also use it to read string resources for default values.
	 */
	Context context;

	public Database_Controller(Context context){
		this.context = context;
	}



	/*
	 * restituisccie una lista contenete la riga del Jp selez come singble line
	 */
	public List<Jp_item> get_Jp_item_by_rowID_JP(long row_id_JP){

		// The helper is opened for this call only and closed after the cursor at the end, so each
		// returned Jp_item is built entirely from values copied out of the cursor.
		database db = database.getDatabase(context);
		db.open();		
		Cursor c = db.getJp_Item_by_RowID_JP(row_id_JP);
		List<Jp_item> Jp_list = new ArrayList<Jp_item>();

		// A fresh cursor starts before its first row, so moveToNext visits each row once; a query
		// with no rows yields an empty list.
		while (c.moveToNext()) {
			// costruisci un oggetti con tutti i dati
			Jp_item jp_item;

			try {
				// single line in questo caso
				jp_item = new Jp_item (
						c.getLong(c.getColumnIndex("_id_item")),
						c.getLong(c.getColumnIndex("_id_device")),
						c.getLong(c.getColumnIndex("_id_jp")),
						c.getLong(c.getColumnIndex("_id_scenario")),
						c.getString(c.getColumnIndex("numero_relay_jp")),
						c.getString(c.getColumnIndex("tipo_jp")),
						c.getString(c.getColumnIndex("label_jp")),
						c.getString(c.getColumnIndex("fattore_scala")),
						c.getString(c.getColumnIndex("unita_misura")),
						c.getString(c.getColumnIndex("min")),
						c.getString(c.getColumnIndex("max")),
						c.getLong(c.getColumnIndex("frequenza_aggiornamento"))
						);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while reading a row adds a placeholder with -1 ids, empty strings
				// and -1 frequency instead, so the list still holds one entry per cursor row.
				jp_item = new Jp_item(-1, -1, -1, -1, "", "", "", "", "", "", "", -1);
			}

			Jp_list.add(jp_item);
		}

		c.close();
		db.close();
		return Jp_list;
	}


	/**
	 * Builds one Jp per row of a query grouped by type, then also stores each row's tipo_jp value
	 * on the object.
	 */
	public List<Jp> getJp_by_RowID_Scenario_groupbyTipo(long rowid_scenario){

		database db = database.getDatabase(context);
		db.open();		
		Cursor c = db.getJp_by_RowID_Scenario_groupbyTipo(rowid_scenario);
		List<Jp> Jp_list = new ArrayList<Jp>();
		
		while (c.moveToNext()) {
			// costruisci un oggetti con tutti i dati
			Jp jp = new Jp (
					c.getLong(c.getColumnIndex("_id_jp")),
					c.getLong(c.getColumnIndex("_id_scenario")),
					c.getString(c.getColumnIndex("nome_Jp")),
					c.getString(c.getColumnIndex("colore_bacground_jp")),
					c.getString(c.getColumnIndex("tipo_a_d")),
					c.getInt(c.getColumnIndex("posizione")),
					c.getString(c.getColumnIndex("tipo_ip_in_uso"))
					);

			// tipo_jp is not a constructor argument, so it is set afterwards; the other
			// Jp-building methods in this class leave it unset.
			jp.setTIPO_JP3_5_6(c.getString(c.getColumnIndex("tipo_jp")));
			Jp_list.add(jp);
		}
		
		c.close();
		db.close();
		return Jp_list;
	}
	
	

	/**
	 * Reads the first row of the lookup; no row count is checked before the column reads.
	 */
	public Jp getJp_by_RowID_JP(long row_id_jp){
		database db = database.getDatabase(context);
		db.open();

		Cursor c = db.getJp_by_Id_JP(row_id_jp);
		c.moveToFirst();

		Jp jp = new Jp(
				c.getLong(c.getColumnIndex("_id_jp")),
				c.getLong(c.getColumnIndex("_id_scenario")),
				c.getString(c.getColumnIndex("nome_Jp")),
				c.getString(c.getColumnIndex("colore_bacground_jp")),
				c.getString(c.getColumnIndex("tipo_a_d")),
				0,
				c.getString(c.getColumnIndex("tipo_ip_in_uso"))
				);

		c.close();
		db.close();
		return jp;
	}

	/*
	 * restituisccie una lista contenete la riga del Jp selez come singble line
	 * crea una nuova istanza di jp_item con tutti i dati in lista
	 * restituisce la lista con tutti i dati
	 */
	public List<Jp_item> get_Jp_item_by_idscenario_and_modulotipo(long row_id_scenario, String moduloTipo){

		database db = database.getDatabase(context);
		db.open();		
		// Same column-to-object mapping as get_Jp_item_by_rowID_JP, but with no catch, so a
		// failing row read propagates to the caller after the cursor and helper have been left
		// open.
		Cursor c = db.getJp_Item_by_scenario_and_modulo(row_id_scenario, moduloTipo);
		List<Jp_item> Jp_list = new ArrayList<Jp_item>();

		while (c.moveToNext()) {
			// costruisci un oggetti con tutti i dati
			Jp_item jp_item = new Jp_item (
					c.getLong(c.getColumnIndex("_id_item")),
					c.getLong(c.getColumnIndex("_id_device")),
					c.getLong(c.getColumnIndex("_id_jp")),
					c.getLong(c.getColumnIndex("_id_scenario")),
					c.getString(c.getColumnIndex("numero_relay_jp")),
					c.getString(c.getColumnIndex("tipo_jp")),
					c.getString(c.getColumnIndex("label_jp")),
					c.getString(c.getColumnIndex("fattore_scala")),
					c.getString(c.getColumnIndex("unita_misura")),
					c.getString(c.getColumnIndex("min")),
					c.getString(c.getColumnIndex("max")),
					c.getLong(c.getColumnIndex("frequenza_aggiornamento"))
					);

			Jp_list.add(jp_item);
		}
		c.close();
		db.close();
		return Jp_list;
	}

	/*
	 * restituisce il row id del Jp dello scenario e del modulo indicati
	 */
	public long get_row_id_Jp_by_idscenario_and_modulotipo(long row_id_scenario, String moduloTipo){
		long row_id_Jp;
		database db = database.getDatabase(context);
		db.open();		
		Cursor c = db.get_Row_id_Jp_by_scenario_and_modulo(row_id_scenario, moduloTipo);
		// Only the first matching row is used; if several Jps match the scenario and module type,
		// the others are ignored.
		c.moveToFirst();
		row_id_Jp = c.getLong(c.getColumnIndex("_id_jp"));
		c.close();
		db.close();
		return row_id_Jp;
	}


	/**
	 * Unlike getJp_by_RowID_JP, this reads each Jp's real posizione column, so callers get stored
	 * positions.
	 */
	public List<Jp> get_all_jp_and_position_by_scenario(long row_id_scenario){

		database db = database.getDatabase(context);
		db.open();

		Cursor c = db.get_all_Jp_by_scenario(row_id_scenario);
		List<Jp> lista_jp = new ArrayList<Jp>();

		// Guards the loop against a null cursor; with a non-null empty cursor the loop simply adds
		// nothing.
		if (c != null){
			while (c.moveToNext()){
				// crea un oggetto jp
				// e poi lo inserisci nella lista jp
				Jp jp = new Jp(
						c.getLong(c.getColumnIndex("_id_jp")),
						c.getLong(c.getColumnIndex("_id_scenario")),
						c.getString(c.getColumnIndex("nome_Jp")),
						c.getString(c.getColumnIndex("colore_bacground_jp")),
						c.getString(c.getColumnIndex("tipo_a_d")),
						c.getInt(c.getColumnIndex("posizione")),
						c.getString(c.getColumnIndex("tipo_ip_in_uso"))
						);

				lista_jp.add(jp);
			}

		}
		c.close();
		db.close();
		return lista_jp;
	}


	/**
	 * Scenarios are added in the order the helper's position-based query returns them, including
	 * each one's on and off command strings.
	 */
	public List<Scenario> get_all_scenario_and_position(){

		database db = database.getDatabase(context);
		db.open();
		Cursor c = db.get_all_scenario_by_position();
		List<Scenario> lista_scenari = new ArrayList<Scenario>();

		while (c.moveToNext()){
			// crea un oggetto scenario
			// e poi lo inserisci nella lista scenario


			Scenario scenario = new Scenario(
					c.getLong(c.getColumnIndex("_id_scenario")),
					c.getString(c.getColumnIndex("nome_scenario")),
					c.getString(c.getColumnIndex("colore_bacground_scenario")),
					c.getInt(c.getColumnIndex("posizione")),
					c.getString(c.getColumnIndex("commands_on_str")),
					c.getString(c.getColumnIndex("commands_off_str"))
					);

			lista_scenari.add(scenario);
		}

		c.close();
		db.close();
		return lista_scenari;
	}



	/**
	 * Returns the helper's own success flag for the command update unchanged.
	 */
	public boolean aggiorna_Commands_Scenario_by_rowId_scenario (long row_id_scenario, String commands_on_str, String commands_off_str){
		boolean status_aggiornamento ;
		database db = database.getDatabase(context);
		db.open();

		status_aggiornamento = db.update_commands_Scenario_by_RowId(row_id_scenario, commands_on_str, commands_off_str);

		db.close();
		return status_aggiornamento;

	}

	public boolean aggiorna_Jp_Tipo_ip_address_by_rowId_jp (long row_id_jp, String tipo_ip_in_uso){
		boolean status_aggiornamento ;
		database db = database.getDatabase(context);
		db.open();
		status_aggiornamento = db.update_Jp_Tipo_ip_adress_by_rowid_jp(row_id_jp, tipo_ip_in_uso);
		db.close();
		// Logs the new value, the update result and the row id together for tracing.
		Log.d("AA aggiorna tipo_ip_address  " + tipo_ip_in_uso + " stato aggiornamento " + status_aggiornamento + " row_id " + row_id_jp);
		return status_aggiornamento;

	}

	/**
	 * Performs seven separate updates on one open helper: the drawer name of three Jps, then their
	 * drawer order, then the scenario name.
	 */
	public boolean aggiornaJP_items(long rowid_scenario, String scenario, long rowid_jp3, String nameJP3, int ordine_jp3, 
			long rowid_jp5,String nameJP5, int ordine_jp5,
			long rowid_jp6, String nameJP6, int ordine_jp6){

		boolean status_aggiornamento_jp3,status_aggiornamento_jp5,status_aggiornamento_jp6,
		status_aggiornamento_scenario, status_aggiornamento_ordinamento_jp3,
		status_aggiornamento_ordinamento_jp5, status_aggiornamento_ordinamento_jp6;

		database db = database.getDatabase(context);
		db.open();

		// Every result is stored before any is tested, so all seven updates run even if an earlier
		// one fails.
		status_aggiornamento_jp3 = db.update_name_in_drawer_Jp_by_RowId(rowid_jp3, nameJP3);
		status_aggiornamento_jp5 = db.update_name_in_drawer_Jp_by_RowId(rowid_jp5, nameJP5);
		status_aggiornamento_jp6 = db.update_name_in_drawer_Jp_by_RowId(rowid_jp6, nameJP6);

		status_aggiornamento_ordinamento_jp3 = db.update_order_in_drawer_Jp_by_RowId(rowid_jp3, ordine_jp3);
		status_aggiornamento_ordinamento_jp5 = db.update_order_in_drawer_Jp_by_RowId(rowid_jp5, ordine_jp5);
		status_aggiornamento_ordinamento_jp6 = db.update_order_in_drawer_Jp_by_RowId(rowid_jp6, ordine_jp6);

		status_aggiornamento_scenario = db.update_name_Scenario_by_RowId(rowid_scenario, scenario);

		db.close();

		// True only when all seven updates succeeded; for example, if only the order update for
		// the second Jp fails, the names and the scenario are still changed but false is returned.
		if (status_aggiornamento_jp3 
				&& status_aggiornamento_jp5
				&& status_aggiornamento_jp6
				&& status_aggiornamento_scenario
				&& status_aggiornamento_ordinamento_jp3
				&& status_aggiornamento_ordinamento_jp5
				&& status_aggiornamento_ordinamento_jp6){
			return true;
		} else 
			return false;

	}


	public boolean aggiornaJP_items(List<Jp_item> lista_dati){

		// Starts true, so an empty list returns true without any update.
		boolean status_aggiornamento = true;
		database db = database.getDatabase(context);
		db.open();


		for (int p=0; p<lista_dati.size(); p++){
			// The update call is the left operand, so it runs for every item; the flag turns false
			// at the first failure and stays false. For three items where only the second fails,
			// all three updates run and false is returned.
			if (!db.updateJp_item(
					lista_dati.get(p).getROW_ID(),
					lista_dati.get(p).getROW_ID_SCENARIO(),
					lista_dati.get(p).getROW_ID_JP(),
					lista_dati.get(p).getNUMERO_RELAY_JP(),
					lista_dati.get(p).getTIPO_JP(),
					lista_dati.get(p).getLABEL_JP(),
					lista_dati.get(p).getFATTORE_SCALA(),
					lista_dati.get(p).getUNITA_MISURA(),
					lista_dati.get(p).getMIN(),
					lista_dati.get(p).getMAX(),
					lista_dati.get(p).getFrequenzaAggiornamento()) 
					&& status_aggiornamento){

				status_aggiornamento = false;
			}
		}

		db.close();
		return status_aggiornamento;
	}


	/**
	 * Writes every stored field of the given Device back by its row id and returns the helper's
	 * result.
	 */
	public boolean aggiornaDevice(Device device){
		database db = database.getDatabase(context);
		db.open();
		boolean status_aggiornamento = db.updateDevice(
				device.getKeyRowid(), 
				device.getNomeDevice(), 
				device.getIpAddressLocale(), 
				device.getPortAddressLocale(), 
				device.getIpAddressPubblico(),
				device.getPortAddressPubblico(), 
				device.getPasswordDevice());
		db.close();
		return status_aggiornamento;

	}


	/*
	Description: get info regarding all the devices existent on the control list
	 */
	public List<Device> getDevices(){
		database db = database.getDatabase(context);
		db.open();
		Cursor c = db.getDevices();
		// Puts the cursor before its first row so the following moveToNext loop starts at row one.
		c.moveToPosition(-1);
		List<Device> devices = new ArrayList<Device>();
		Device device;

		while(c.moveToNext()){
			device = new Device(
					c.getLong(c.getColumnIndex("_id_device")),
					c.getString(c.getColumnIndex("nome_device")),
					c.getString(c.getColumnIndex("ip_locale")),
					c.getString(c.getColumnIndex("port_locale")),
					c.getString(c.getColumnIndex("ip_pubblico")),
					c.getString(c.getColumnIndex("port_pubblico")),
					c.getString(c.getColumnIndex("password_device")));
			devices.add(device);
		}

		c.close();
		db.close();

		return devices;
	}

	public Scenario get_scenario_by_id_scenario(long id_scenario){

		database db = database.getDatabase(context);
		db.open();

		Cursor c = db.getScenario_by_Id_Scenario(id_scenario);
		Scenario scenario = null;

		// Returns null when no scenario has this id; the position is not read here and is set to
		// 0.
		if (c.getCount()!= 0){
			c.moveToFirst();
			scenario = new Scenario(
					c.getLong(c.getColumnIndex("_id_scenario")),
					c.getString(c.getColumnIndex("nome_scenario")),
					c.getString(c.getColumnIndex("colore_bacground_scenario")),
					0,
					c.getString(c.getColumnIndex("commands_on_str")),
					c.getString(c.getColumnIndex("commands_off_str"))
					);
		}

		c.close();
		db.close();
		return scenario;
	}


	public Device get_device_by_id_JP(long id_jp){
		database db = database.getDatabase(context);
		db.open();

		Cursor c = db.getDevice_by_Id_JP(id_jp);
		Device device = null;

		// Returns null when the lookup yields no rows; otherwise fields are read without a prior
		// moveToFirst.
		if (c.getCount()!= 0){
			device = new Device(
					c.getLong(c.getColumnIndex("_id_device")),
					c.getString(c.getColumnIndex("nome_device")),
					c.getString(c.getColumnIndex("ip_locale")),
					c.getString(c.getColumnIndex("port_locale")),
					c.getString(c.getColumnIndex("ip_pubblico")),
					c.getString(c.getColumnIndex("port_pubblico")),
					c.getString(c.getColumnIndex("password_device"))
					);
		}

		c.close();
		db.close();
		return device;
	}

	/**
	 * Collects every wifi rule row for one device, including its linked scenario id and its tipo
	 * value.
	 */
	public ArrayList<Wifi_Rule> get_Wifi_Rules_by_id_device(long id_device){

		database db = database.getDatabase(context);
		db.open();
		Cursor c = db.getWifi_rules_by_Id_device(id_device);

		ArrayList<Wifi_Rule> wifi_rules = new ArrayList<Wifi_Rule>();
		Wifi_Rule wifi_rule;

		while (c.moveToNext()){

			wifi_rule = new Wifi_Rule(
					c.getLong(c.getColumnIndex("_id_wifi_rules")),
					c.getLong(c.getColumnIndex("_id_device")),
					c.getLong(c.getColumnIndex("_id_scenario")),
					c.getString(c.getColumnIndex("wifi_ssd")),
					c.getString(c.getColumnIndex("wifi_macaddress")),
					c.getString(c.getColumnIndex("wifi_ipaddress")),
					c.getString(c.getColumnIndex("wifi_port")),
					c.getString(c.getColumnIndex("tipo")));

			wifi_rules.add(wifi_rule);
		}

		c.close();
		db.close();

		return wifi_rules;
	}


	public Device get_device_by_id_scenari(long rowid_scenario){
		database db = database.getDatabase(context);
		db.open();

		Cursor c = db.getDevice_by_Id_scenario(rowid_scenario);

		Device device = null;
		// Same null-on-empty rule as get_device_by_id_JP, but looked up by scenario id.
		if (c.getCount()!= 0){
			device = new Device(
					c.getLong(c.getColumnIndex("_id_device")),
					c.getString(c.getColumnIndex("nome_device")),
					c.getString(c.getColumnIndex("ip_locale")),
					c.getString(c.getColumnIndex("port_locale")),
					c.getString(c.getColumnIndex("ip_pubblico")),
					c.getString(c.getColumnIndex("port_pubblico")),
					c.getString(c.getColumnIndex("password_device"))
					);
		}

		c.close();
		db.close();
		return device;

	}

	/*
	 * restituisce il numero di elementi presenti in scenario. 
	 * prima di visualizzare un form di inserimento manuale di un nuovo
	 * scenario devo sapere in quale posizione mettere il nuovo elemento
	 * 
	 */
	public int getOrderNumber_for_a_New_Scenario(){
		database db = database.getDatabase(context);
		db.open();
		Cursor c = db.count_how_many_Scenario();
		int numero_di_Scenario = 0;

		// An empty count cursor leaves the count at 0, so the returned position is 1; with 3
		// scenarios it returns 4.
		if (c.getCount() != 0 ){
			c.moveToFirst();
			numero_di_Scenario = c.getInt(c.getColumnIndex("numero_elementi"));
		}
		c.close();
		db.close();

		// restituisco il numero di elementi + 1 per posisionare il nuovo 
		// scenario nella posizione successiva rispetto a quella che ora occupa l'ultimo
		// elemento della lista
		return numero_di_Scenario + 1;
	}

	public void deleteWifi_rule_by_id_wifi_rule(long id_wifi_rule){
		database db = database.getDatabase(context);
		db.open();
		// Deletes by rule row id; nothing is returned to tell whether a row was removed.
		db.delete_WifiRule_by_rowId_wifi_rule(id_wifi_rule);
		db.close();
	}

	public void deleteScenario_by_id_scenario(long row_id_scenario){
		long id_device;
		database db = database.getDatabase(context);
		db.open();
		Cursor c = db.getDevice_by_Id_scenario(row_id_scenario);
		// Looks up the device tied to this scenario and reads its id; the device row itself is not
		// deleted below.
		if (c.getCount() != 0 ){
			id_device = c.getLong(c.getColumnIndex("_id_device"));
			db.getDevice_by_rowId(id_device);
		}
		// Drawer entries, Jp items and Jps tied to the scenario are removed before the scenario
		// row itself, so no step deletes the parent while its rows still exist.
		db.delete_elemento_in_ordinamento_drawer_by_row_id_scenario(row_id_scenario); // delete il nome dello scenario del drawer
		db.deleteJp_item_by_rowId_scenario(row_id_scenario);
		db.delete_JP_by_rowId_scenario(row_id_scenario);
		db.delete_Scenario_by_rowId_scenario(row_id_scenario);
		db.close();

	}


	/**
	 * Returns whatever row id the helper reports for the inserted rule.
	 */
	public long insert_new_wifi_rules(long row_id_device,long row_id_scenario, String ssid, String mac_address, String ip_address, String port_number, String wifi_or_lte){
		database db = database.getDatabase(context);
		db.open();

		long id_wifi_rule = db.insertWifi_rule(row_id_device, row_id_scenario, ssid, mac_address, ip_address, port_number, wifi_or_lte);
		db.close();
		return id_wifi_rule;

	}



	/**
	 * Creates one device, one scenario, three Jps named by the arguments, two wifi rules, four
	 * drawer entries and 24 Jp items, all linked by the ids returned from earlier inserts, so the
	 * insert order matters.
	 */
	public void insertNewDevice_modo_base(String device,String jp3,String jp5, String jp6){
		long id_device;
		long id_scenario;
		long id_jp3;
		long id_jp5;
		long id_jp6;
		Cursor c;

		Log.d("CHIAMO insertNewDevice_modo_base");

		database db = database.getDatabase(context);
		db.open();


		/*
		 *  determina il numero dello Scenario
		 */
		int posizione_scenario_inDrawer = 0;
		// Position of the new scenario is the current count plus 1; with 2 scenarios it becomes 3.
		// If the count cursor has no rows it stays 0.
		c = db.count_how_many_Scenario();


		if (c.getCount() != 0 ){
			c.moveToFirst();
			posizione_scenario_inDrawer = c.getInt(c.getColumnIndex("numero_elementi")) + 1;
		}
		c.close();
		Log.d("posizione nuovo scenario " + posizione_scenario_inDrawer);


		// Device and scenario names embed that position: with argument "X" and position 3, the
		// device is "Relay X 3" and the scenario "X 3".
		id_device = db.insertDevice(
				"Relay "+device +" " + posizione_scenario_inDrawer, 
				"000.000.000.000", "161", 
				context.getString(R.string.public_ip_address), 
				"161", "private");

		// Scenario commands come from getComandi_On and getComandi_Off, which fall back to fixed
		// strings if resources cannot be read.
		id_scenario = db.insertScenario(device +" " + posizione_scenario_inDrawer, "#FFAAFF", "1",getComandi_On(),getComandi_Off());
		// All three Jps take the new device and scenario ids; only the fifth argument differs, "1"
		// for the third Jp against "2" for the first two.
		id_jp3 = db.insertJp(id_device, id_scenario, jp3, "#FFAAFF", "2","2");
		id_jp5 = db.insertJp(id_device, id_scenario, jp5, "#FFAAFF", "2","2");
		id_jp6 = db.insertJp(id_device, id_scenario, jp6, "#FFAAFF", "1","2");

		// inserisci i wifi rules

		db.insertWifi_rule(id_device, id_scenario, 
				context.getString(R.string.ssid_example), 
				"02:d9:00:00:00:00", 
				"192.168.1.10", 
				"161", 
				"wifi");

		// Second default rule, tagged "lte" and using the mobile-network and public-address
		// strings, so the device starts with one "wifi" rule and one "lte" rule.
		db.insertWifi_rule(id_device, id_scenario,
				context.getString(R.string.mobile_network), 
				"00.00.00.00.00.00", 
				context.getString(R.string.public_ip_address), 
				"161", 
				"lte");


		// The scenario's drawer entry uses Jp id 0 with tag "1" at the computed position; its
		// three Jps follow with tag "2" at positions 1, 2 and 3.
		db.insertElemento_in_ordinamento_Drawer(id_scenario, 0,"1",posizione_scenario_inDrawer);
		db.insertElemento_in_ordinamento_Drawer(id_scenario, id_jp3,"2",1);
		db.insertElemento_in_ordinamento_Drawer(id_scenario, id_jp5,"2",2);
		db.insertElemento_in_ordinamento_Drawer(id_scenario, id_jp6,"2",3);



		// Each Jp gets eight items numbered "1" to "8"; the first three items of the first Jp take
		// labels from string resources, the rest get generated labels.
		db.insertJp_item(id_scenario,id_jp3,"1","3", context.getString(R.string.kitchen_leds_lights),"","","","",10000);
		db.insertJp_item(id_scenario,id_jp3,"2","3", context.getString(R.string.kitchen_electric_oven),"","","","",10000);
		db.insertJp_item(id_scenario,id_jp3,"3","3", context.getString(R.string.kitchen_tv),"","","","",10000);
		db.insertJp_item(id_scenario,id_jp3,"4","3","P3.4","","","","",10000);
		db.insertJp_item(id_scenario,id_jp3,"5","3","P3.5","","","","",10000);
		db.insertJp_item(id_scenario,id_jp3,"6","3","P3.6","","","","",10000);
		db.insertJp_item(id_scenario,id_jp3,"7","3","P3.7","","","","",10000);
		db.insertJp_item(id_scenario,id_jp3,"8","3","P3.8","","","","",10000);

		// The second Jp's eight items all use generated labels in the same numbered pattern.
		db.insertJp_item(id_scenario,id_jp5,"1","5","P5.1","","","","",10000);
		db.insertJp_item(id_scenario,id_jp5,"2","5","P5.2","","","","",10000);
		db.insertJp_item(id_scenario,id_jp5,"3","5","P5.3","","","","",10000);
		db.insertJp_item(id_scenario,id_jp5,"4","5","P5.4","","","","",10000);
		db.insertJp_item(id_scenario,id_jp5,"5","5","P5.5","","","","",10000);
		db.insertJp_item(id_scenario,id_jp5,"6","5","P5.6","","","","",10000);
		db.insertJp_item(id_scenario,id_jp5,"7","5","P5.7","","","","",10000);
		db.insertJp_item(id_scenario,id_jp5,"8","5","P5.8","","","","",10000);

		// Only the third Jp's items get a unit, a min of "1" and a max of "1024"; the first two
		// labels come from resources, the others are numbered "AI 3" to "AI 8".
		db.insertJp_item(id_scenario,id_jp6,"1","6",context.getString(R.string.es_temperatura),"","°C","1","1024",10000);
		db.insertJp_item(id_scenario,id_jp6,"2","6",context.getString(R.string.es_umidita),"","UA","1","1024",10000);
		db.insertJp_item(id_scenario,id_jp6,"3","6","AI 3","","units","1","1024",10000);
		db.insertJp_item(id_scenario,id_jp6,"4","6","AI 4","","units","1","1024",10000);
		db.insertJp_item(id_scenario,id_jp6,"5","6","AI 5","","units","1","1024",10000);
		db.insertJp_item(id_scenario,id_jp6,"6","6","AI 6","","units","1","1024",10000);
		db.insertJp_item(id_scenario,id_jp6,"7","6","AI 7","","units","1","1024",10000);
		db.insertJp_item(id_scenario,id_jp6,"8","6","AI 8","","units","1","1024",10000);


		// All inserts above ran on one open helper, closed only once here at the end.
		db.close();
	}



	/*
	 * comandi di default
	 */	

	private String getComandi_On(){
		// Fallback value returned when reading the comandi_on resource throws.
		String temp="open, start";

		try{
			temp = context.getString(R.string.comandi_on);
		}catch(Exception e){
			e.printStackTrace();
		}

		return temp;
	}

	private String getComandi_Off(){
		// Fallback value returned when reading the comandi_off resource throws.
		String temp="close, end";
		
		try{
			temp = context.getString(R.string.comandi_off);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return temp;
	}

	/*
	 * Methods for import and export DB
	 */

	public void backupDB_sdCard(){
		// Delegates straight to the helper's export; no open or close is done around it.
		database db = database.getDatabase(context);
		db.exportDB();
	}


	public void importDB_sdCard(){
		// Delegates straight to the helper's import, again without opening or closing it.
		database db = database.getDatabase(context);
		db.importDB();
	}


	/**
	 * Returns the file the helper reports for export, without opening the helper.
	 */
	public File getFile_DB_ForExport(){
		database db = database.getDatabase(context);
		return db.getFile_DB_ForExport();
	}

}
