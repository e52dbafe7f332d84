/*
 * Keeps the relay app's configuration in a local SQLite database named "relay": devices,
 * scenarios, jp entries, jp items, a drawer ordering table and Wi-Fi rules. One shared instance is
 * built by getDatabase with the first Context it receives, and its nested helper creates all six
 * tables on first open. Callers must call open() before any insert, update, delete or query,
 * because each of those works on the db handle that open() sets. Rows in different tables point at
 * each other only through plain integer id columns, with no foreign keys, so deleting a row never
 * removes related rows elsewhere. exportDB and importDB copy the whole database file to and from a
 * backup file on external storage.
 */
package com.talvovik.remoterelay.gestione_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import apps.util.Sdcard;

import com.talvovik.remotecontrolrelay.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Every SQL statement is built from the column and table constants below, so renaming a constant
 * renames the column in both the schema and the queries. Raw queries also use literal table and
 * column names, so those strings must be changed together with the constants.
 */
public class database 
{
	/**
	 * A real column name, "new", which every table has as its last column; the insert methods fill
	 * it with "none" and no update touches it.
	 */
	public final static String ATTRIBUTO_NON_USATO = "new";
	
   
    /**
     * Same text as KEY_ROWID_DEVICE. It is the device key in the device table and the device
     * reference in jp and wifi_rules.
     */
    public static final String ROW_ID_DEVICE 	= "_id_device";
	public static final String NOME_DEVICE 		= "nome_device";
	public static final String IP_ADDRESS_LOCALE	 	= "ip_locale";
	public static final String PORT_ADDRESS_LOCALE 	= "port_locale";
	public static final String IP_ADDRESS_PUBBLICO 		= "ip_pubblico";
	public static final String PORT_ADDRESS_PUBBLICO 	= "port_pubblico";
	public static final String TIPO_IP_ADDRESS_IN_USO 	= "tipo_ip_in_uso";
	public static final String PASSWORD_DEVICE 		= "password_device";
	public static final String KEY_ROWID_DEVICE 		= "_id_device";
	
	
	/**
	 * Each insert method that sets this column stores "ok", and no update changes it.
	 */
	public static final String VISIBILITA 			= "visibilita";
	
		
	public static final String ROW_ID_JP 		  	= "_id_jp";
	public static final String NOME_JP 		  	= "nome_Jp";
	public static final String COLORE_BACKGROUND_JP  = "colore_bacground_jp";
	public static final String TIPO_JP_A_D 		  	= "tipo_a_d";
	
	/**
	 * Item-level type stored in jp_item; the "modulo" queries filter on it, and
	 * getJp_by_RowID_Scenario_groupbyTipo groups on it.
	 */
	public static final String TIPO_JP 		  	= "tipo_jp";
	
	public static final String ROW_ID_SCENARIO 		= "_id_scenario";
	public static final String NOME_SCENARIO 		= "nome_scenario";
	public static final String COLORE_BACKGROUND_SCENARIO		= "colore_bacground_scenario";
	public static final String COMMANDS_ON_STR 		= "commands_on_str";
	public static final String COMMANDS_OFF_STR 		= "commands_off_str";

	/**
	 * Same text as ROW_ID_SCENARIO, so where-clauses built with either constant match the same
	 * column.
	 */
	public static final String KEY_ROWID_SCENARIO 	= "_id_scenario";
	public static final String KEY_ROWID_JP 	  	= "_id_jp";
	
	
	public static final String KEY_ROWID_JP_ITEM 		= "_id_item";
	public static final String NUMERO_RELAY_JP 	  	= "numero_relay_jp";
	public static final String LABEL_JP 		  	= "label_jp";
	public static final String FATTORE_SCALA 		  	= "fattore_scala";
	public static final String UNITA_MISURA 		  	= "unita_misura";
	public static final String MIN		  	= "min";
	public static final String MAX		  	= "max";
	public static final String FREQUENZA_AGGIORNAMENTO = "frequenza_aggiornamento";
	
	
	
	public static final String ROW_ID_ELEMENTO 	  	= "_id_elemento";
	public static final String POSIZIONE_RELATIVA  	= "posizione";
	public static final String TIPO_ELEMENTO 		 	= "tipo_elemento";
	/**
	 * Matches the alias that count_how_many_Scenario gives its count, so callers can read the
	 * result column with this name.
	 */
	public static final String COUNTELEMENTS		 		 	= "numero_elementi";
	
	public static final String KEY_ROWID_ORDINAMENTO_DRAWER = "_id_ordinamento_drawer";
	
	public static final String KEY_ROWID_WIFI_RULES = "_id_wifi_rules";
	public static final String WIFISSD = "wifi_ssd";
	public static final String WIFI_MACADDRESS= "wifi_macaddress";
	public static final String WIFI_RULES_IPADDRESS = "wifi_ipaddress";
	public static final String WIFI_RULES_PORT = "wifi_port";
	public static final String WIFI_RULES_TIPO ="tipo";
	public static final String WIFI_RULES_PREDEFINITO ="predefinito";
	
	
	
    public static final String DATABASE_NAME 		= "relay";
    private static final String TABLE_DEVICE 			= "device";
    private static final String TABLE_JP = "jp";
    private static final String TABLE_SCENARIO			= "scenario";
    private static final String TABLE_JP_ITEM = "jp_item";
    private static final String TABLE_VOCAL_COMMANDS = "vocal_commands";
    private static final String TABLE_WIFI_RULES = "wifi_rules";
    /**
     * The spelling "dreawer" is the real table name and also appears in the raw queries.
     */
    private static final String TABLE_ORDINAMENTO_DRAWER = "ordinamento_dreawer";
    /**
     * Device row: connection details stored as text, with separate local and public address/port
     * pairs.
     */
    private static final String DATABASE_CREATE_TABLE_DEVICE =
    		"create table device (_id_device integer primary key autoincrement, " 
    				+ NOME_DEVICE + " text , " 
    				+ IP_ADDRESS_LOCALE + " text , " 
    				+ PORT_ADDRESS_LOCALE + " text , "
    				+ IP_ADDRESS_PUBBLICO + " text , "
    				+ PORT_ADDRESS_PUBBLICO + " text , " 	
    				+ TIPO_IP_ADDRESS_IN_USO + " text , " 
    				+ PASSWORD_DEVICE + " text  , " 
    				+ VISIBILITA + " text  ,"
    				+ ATTRIBUTO_NON_USATO + " text " + ");";
    /**
     * A jp row belongs to one device and one scenario through _id_device and _id_scenario.
     */
    private static final String DATABASE_CREATE_TABLE_JP =
    		"create table jp (_id_jp integer primary key autoincrement, " 
    				+ ROW_ID_DEVICE + " integer , " 
    				+ ROW_ID_SCENARIO + " integer , " 
    				+ NOME_JP + " text , " 
    				+ COLORE_BACKGROUND_JP + " text , "
    				+ TIPO_JP_A_D + " text  ," 
    				+ TIPO_IP_ADDRESS_IN_USO + " text , " 	
    				+ VISIBILITA + " text  ,"
    				+ ATTRIBUTO_NON_USATO + " text " + ");";
    private static final String DATABASE_CREATE_TABLE_SCENARIO =
    		"create table scenario (_id_scenario integer primary key autoincrement, " 
    				+ NOME_SCENARIO + " text , " 
    				+ COLORE_BACKGROUND_SCENARIO + " text , " 
    				+ TIPO_ELEMENTO + " text , "
    				+ COMMANDS_ON_STR + " text , "
    				+ COMMANDS_OFF_STR + " text , "
    				+ VISIBILITA + " text  ,"
    				+ ATTRIBUTO_NON_USATO + " text " + ");";
    
    /**
     * An item row refers to its jp and scenario. Every value except the ids and the update
     * frequency is stored as text, so any ordering on numero_relay_jp is by text.
     */
    private static final String DATABASE_CREATE_TABLE_JP_ITEM =
    		"create table jp_item (_id_item integer primary key autoincrement, " 
    				+ ROW_ID_SCENARIO + " integer , " 
    				+ ROW_ID_JP + " integer , " 
    				+ NUMERO_RELAY_JP + " text , "
    				+ TIPO_JP + " text , "
    				+ LABEL_JP + " text , " 
    				+ FATTORE_SCALA + " text , "
    				+ UNITA_MISURA + " text , "
    				+ MIN + " text , "
    				+ MAX + " text , " 
    				+ FREQUENZA_AGGIORNAMENTO + " integer  , "
    				+ VISIBILITA + " text  ,"
    				+ ATTRIBUTO_NON_USATO + " text " + ");";
    /**
     * One row per element shown in the drawer. It refers to a scenario or a jp, with a type value
     * and an integer position that the position-ordered queries sort by.
     */
    private static final String DATABASE_CREATE_TABLE_ORDINAMENTO_DRAWER =
    		"create table ordinamento_dreawer (_id_ordinamento_drawer integer primary key autoincrement, " 
    				+ ROW_ID_SCENARIO + " integer , " 
    				+ ROW_ID_JP + " integer , " 
    				+ TIPO_ELEMENTO + " text , "
    				+ POSIZIONE_RELATIVA + " integer  ,"
    				+ ATTRIBUTO_NON_USATO + " text " + ");";

    /**
     * Wi-Fi rule rows refer to a device and a scenario and hold an SSID, MAC address, IP address,
     * port, type and default flag.
     */
    private static final String DATABASE_CREATE_TABLE_WIFI_RULES =
    		"create table wifi_rules (_id_wifi_rules integer primary key autoincrement, " 
    				+ ROW_ID_DEVICE + " integer , " 
    				+ ROW_ID_SCENARIO + " integer , " 
    				+ WIFISSD + " text , "
    				+ WIFI_MACADDRESS + " text , "
    				+ WIFI_RULES_IPADDRESS + " text , " 
    				+ WIFI_RULES_PORT + " text , "
    				+ WIFI_RULES_TIPO + " text ,"
    				+ WIFI_RULES_PREDEFINITO + " text ,"
    				+ ATTRIBUTO_NON_USATO + " text " + ");";
    
    
    private static final String TAG = "DBAdapter";      
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file, and a higher value
     * here triggers onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;  
    /**
     * Null until open() runs; every data method below goes through it.
     */
    private SQLiteDatabase db;
    /**
     * The Context from the first getDatabase call, kept for the life of the instance and used for
     * the file paths and toasts.
     */
    private Context context; 
    private DatabaseHelper DBHelper;
  

    /**
     * Shared instance; after the first call, the Context passed to getDatabase is ignored.
     */
    private static database istanza =null;
    
    private database(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    private database()
    {
    }
    /**
     * Synchronized so two threads calling at the same time cannot build two instances. The
     * returned object is not yet open.
     */
    public static synchronized database getDatabase(Context ctx) 
    {	
    	if (istanza==null)
    	{
    		istanza= new database(ctx);
    	}
    	return  istanza;
    }
    
    /**
     * Creates or rebuilds the schema when SQLiteOpenHelper first opens the file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            // A null CursorFactory makes the database use the default cursors.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) 
        {	
        	// The tables have no foreign keys, so the order of creation does not matter.
        	db.execSQL(DATABASE_CREATE_TABLE_DEVICE);
        	db.execSQL(DATABASE_CREATE_TABLE_JP);
        	db.execSQL(DATABASE_CREATE_TABLE_SCENARIO);
        	db.execSQL(DATABASE_CREATE_TABLE_JP_ITEM);
        	db.execSQL(DATABASE_CREATE_TABLE_ORDINAMENTO_DRAWER);
        	db.execSQL(DATABASE_CREATE_TABLE_WIFI_RULES);
        }

        /**
         * Runs only when DATABASE_VERSION is above the version stored in the file. It drops every
         * table and recreates them, so all saved data is lost.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion 
                    + " to "
                    + newVersion + ", which will destroy all old data");
            
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDINAMENTO_DRAWER);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_JP_ITEM);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_JP);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCENARIO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_WIFI_RULES);
            onCreate(db);
        }
    }    
   
    //---opens the database---
    public database open() throws SQLException 
    {
        // getWritableDatabase creates the file and calls onCreate on first use. It returns this so
        // a call can be chained, for example getDatabase(ctx).open().
        db = DBHelper.getWritableDatabase();
       
        
        return this;
    }

    //---closes the database---    
    public void close() 
    {
        // Closes the helper's connection. The db field still holds the closed handle, so open()
        // must be called again before further use.
        DBHelper.close();
    }    
    
    //---insert a WIfi Rule into the database---
    public long insertWifi_rule(long row_id_device,long row_id_scenario, String ssd,String macaddress,String ipaddress,String portnumber ,String WIFI_OR_3G)
    {
        // Returns the new row id, or -1 if SQLiteDatabase.insert fails.
        ContentValues initialValues = new ContentValues();
        initialValues.put(ROW_ID_DEVICE , row_id_device);
        initialValues.put(ROW_ID_SCENARIO , row_id_scenario);
        initialValues.put(WIFISSD, ssd);
        initialValues.put(WIFI_MACADDRESS, macaddress);
        initialValues.put(WIFI_RULES_IPADDRESS, ipaddress);
        initialValues.put(WIFI_RULES_PORT, portnumber);
        initialValues.put(WIFI_RULES_TIPO, WIFI_OR_3G);
        // New rules are always stored as not the default; no method shown here changes this flag.
        initialValues.put(WIFI_RULES_PREDEFINITO, "no");
        
        initialValues.put(ATTRIBUTO_NON_USATO, "none");
       
        return db.insert(TABLE_WIFI_RULES, null, initialValues);
    }
    //--metodi per Ordinamento Elementi nel Drawer
    public long insertElemento_in_ordinamento_Drawer(long row_id_scenario, long row_id_jp, String tipo_elemento, int posizione_relativa)
    {
        // A scenario id and a jp id are both stored, and tipo_elemento tells which kind of element
        // the row stands for.
        ContentValues initialValues = new ContentValues();
        initialValues.put(ROW_ID_SCENARIO , row_id_scenario);
        initialValues.put(ROW_ID_JP , row_id_jp);
        initialValues.put(TIPO_ELEMENTO, tipo_elemento);
        initialValues.put(POSIZIONE_RELATIVA, posizione_relativa);
        initialValues.put(ATTRIBUTO_NON_USATO, "none");
       
        return db.insert(TABLE_ORDINAMENTO_DRAWER, null, initialValues);
    }
    
    /**
     * The where-clause is built from the long, for example rowId 5 gives
     * "_id_ordinamento_drawer=5". It returns false when no row has that id.
     */
    public boolean update_elemento_in_ordinamento_drawer(long rowId,long row_id_scenario, long row_id_jp, String tipo_elemento, int posizione_relativa)
    {
        ContentValues args = new ContentValues();
        args.put(ROW_ID_SCENARIO , row_id_scenario);
        args.put(ROW_ID_JP , row_id_jp);
        args.put(TIPO_ELEMENTO, tipo_elemento);
        args.put(POSIZIONE_RELATIVA, posizione_relativa);

        return db.update(TABLE_ORDINAMENTO_DRAWER, args, KEY_ROWID_ORDINAMENTO_DRAWER + "=" + rowId, null) >0 ;
    }
    
    /**
     * Returns every drawer row in the table's own order, without the row's own id column; sort by
     * posizione when the order matters.
     */
    public Cursor get_ordinameto_Drawer() 
    {
        return db.query(TABLE_ORDINAMENTO_DRAWER, 
        		new String[] { 											
        		ROW_ID_SCENARIO, ROW_ID_JP, TIPO_ELEMENTO, POSIZIONE_RELATIVA,}
        		, null, null, null, null, null);
    }
    
    
     
    
    
    /**
     * Removes every drawer row linked to that scenario id, whatever its element type.
     */
    public boolean delete_elemento_in_ordinamento_drawer_by_row_id_scenario( long row_id_scenario) 
    {
    	
        return db.delete(TABLE_ORDINAMENTO_DRAWER, ROW_ID_SCENARIO + "=" + row_id_scenario, null) > 0;
    }
    
    
    
    //--metodi per Gestione Scenario
    //---insert a scenario into the database---
    public long insertScenario(String nome_scenario,String colore_background_scenario,String tipo_elemento,String commands_on,String commands_off)
    {
        // Returns the new _id_scenario, or -1 on failure; the jp and drawer rows for the scenario
        // must be inserted separately.
        ContentValues initialValues = new ContentValues();
        initialValues.put(NOME_SCENARIO , nome_scenario);
        initialValues.put(COLORE_BACKGROUND_SCENARIO , colore_background_scenario);
        initialValues.put(TIPO_ELEMENTO, tipo_elemento);
        initialValues.put(COMMANDS_ON_STR, commands_on);
        initialValues.put(COMMANDS_OFF_STR, commands_off);
        // Visibility and the "new" column are fixed defaults, not taken from the caller.
        initialValues.put(VISIBILITA, "ok");
        initialValues.put(ATTRIBUTO_NON_USATO, "none");
       
        return db.insert(TABLE_SCENARIO, null, initialValues);
    }
    
    
    //--metodi per Gestione dei JP
    //---insert a jp into the database---
    public long insertJp(long row_id_device,long row_id_scenario,String nome_jp,String colore_background_jp,String tipo_elemento,String tipo_ip_address_in_uso)
    {
        // The tipo_elemento argument goes into the tipo_a_d column, not into tipo_elemento.
        ContentValues initialValues = new ContentValues();
        initialValues.put(ROW_ID_DEVICE , row_id_device);
        initialValues.put(ROW_ID_SCENARIO , row_id_scenario);
        initialValues.put(NOME_JP, nome_jp);
        initialValues.put(COLORE_BACKGROUND_JP, colore_background_jp);
        initialValues.put(TIPO_JP_A_D, tipo_elemento);
        initialValues.put(TIPO_IP_ADDRESS_IN_USO, tipo_ip_address_in_uso);
        initialValues.put(VISIBILITA, "ok");
        initialValues.put(ATTRIBUTO_NON_USATO, "none");
       
        // The returned _id_jp is the key that jp_item rows and drawer rows use to refer to this
        // jp.
        return db.insert(TABLE_JP, null, initialValues);
    }
    //metodi per aggiornamento elementi list view nomi jp drawer
    public boolean update_name_in_drawer_Jp_by_RowId(long rowId, String nome_jp)
    {
        // Renames only the jp row; the drawer and item rows refer to it by id, so they need no
        // change.
        ContentValues args = new ContentValues();
        args.put(NOME_JP, nome_jp);
  
        return db.update(TABLE_JP, args, KEY_ROWID_JP + "=" + rowId, null) >0 ;
    }
    /**
     * Matches drawer rows by their _id_jp column, so rowId is a jp id, and every drawer row for
     * that jp gets the same position.
     */
    public boolean update_order_in_drawer_Jp_by_RowId(long rowId, int order)
    {
        ContentValues args = new ContentValues();
        args.put(POSIZIONE_RELATIVA, order);
  
        return db.update(TABLE_ORDINAMENTO_DRAWER, args, KEY_ROWID_JP + "=" + rowId, null) >0 ;
    }
    
  //metodi per aggiornamento elementi list view nomi scenario drawer 
    public boolean update_name_Scenario_by_RowId(long rowId, String nome_scenario)
    {
        // True when a scenario with this id was renamed.
        ContentValues args = new ContentValues();
        args.put(NOME_SCENARIO, nome_scenario);
  
        return db.update(TABLE_SCENARIO, args, KEY_ROWID_SCENARIO + "=" + rowId, null) >0 ;
    }
    
    /**
     * Replaces both command strings together; passing null for one stores NULL in it.
     */
    public boolean update_commands_Scenario_by_RowId(long rowId, String commands_on, String commands_off)
    {
        ContentValues args = new ContentValues();
        args.put(COMMANDS_ON_STR, commands_on);
        args.put(COMMANDS_OFF_STR, commands_off);
  
        return db.update(TABLE_SCENARIO, args, KEY_ROWID_SCENARIO + "=" + rowId, null) >0 ;
    }
    
   
    
    
  //---update a jp in the database---
    public boolean updateJp(long rowId,long row_id_device,long row_id_scenario,String nome_jp,String colore_background_jp,String tipo_ip_address_in_uso)
    {
        // Updates device, scenario, name, colour and address type, but leaves tipo_a_d and
        // visibility as they are.
        ContentValues args = new ContentValues();
        args.put(ROW_ID_DEVICE , row_id_device);
        args.put(ROW_ID_SCENARIO , row_id_scenario);
        args.put(NOME_JP, nome_jp);
        args.put(COLORE_BACKGROUND_JP, colore_background_jp);
        args.put(TIPO_IP_ADDRESS_IN_USO, tipo_ip_address_in_uso);

        return db.update(TABLE_JP, args, KEY_ROWID_JP + "=" + rowId, null) >0 ;
    }
    //metodi per modifica tipo_ip_address_in_us
    public boolean update_Jp_Tipo_ip_adress_by_rowid_jp(long rowId,String tipo_ip_address_in_uso)
    {
        // True only if a jp with this id exists.
        ContentValues args = new ContentValues();
        args.put(TIPO_IP_ADDRESS_IN_USO, tipo_ip_address_in_uso);
        return db.update(TABLE_JP, args, KEY_ROWID_JP + "=" + rowId, null) >0 ;
    }   
    
   
    
    /**
     * Returns the scenario id, name and colour of every jp, without the jp's own id.
     */
    public Cursor get_all_JP() 
    {
        return db.query(TABLE_JP, 
        		new String[] { 
        		ROW_ID_SCENARIO, 
        		NOME_JP, 
        		COLORE_BACKGROUND_JP}
        		, null, null, null, null, null);
    }
    
    
  //metodo per contare quanti scenari sono in uso nel drawer
    public Cursor count_how_many_Scenario() 
    {
    
    	// Counts drawer rows whose tipo_elemento equals 1, the same filter
    	// get_all_scenario_by_position uses. It always returns one row, with 0 when none match.
    	String query = 
    			"select count (*) as numero_elementi " 
    			+" from ordinamento_dreawer "
    			+" where tipo_elemento == 1";
        
        // The caller must move to the first row before reading the count.
        return db.rawQuery(query, null);
    }
	
  /**
   * Returns scenario rows joined to their drawer rows, ordered by drawer position.
   */
  public Cursor get_all_scenario_by_position () 
  {
  
  	// Because of "select *", both tables' columns are returned, and _id_scenario and the "new"
  	// column appear twice.
  	String query = 
  			"SELECT * " 
  			+" FROM  scenario,ordinamento_dreawer " 
  			+" WHERE  (ordinamento_dreawer._id_scenario == scenario._id_scenario) and (ordinamento_dreawer.tipo_elemento == 1 ) "
  			+" order by ordinamento_dreawer.posizione asc ";
      
      return db.rawQuery(query, null);
  }
  /**
   * Lists the jp rows of one scenario that have a drawer entry, in drawer order. A jp with no
   * drawer row is left out of the inner join.
   */
  public Cursor get_all_Jp_by_scenario(long rowId_scenario)throws SQLException 
    {
    	
    	// The scenario id is a long, so concatenating it can only add digits to the SQL text.
    	String query = 
    			"select * "
    			+" 	from jp , ordinamento_dreawer "
    			+" 	where  (jp._id_jp == ordinamento_dreawer._id_jp)  and  jp._id_scenario == "+ rowId_scenario 
    			+" 	order by ordinamento_dreawer.posizione asc ";
    		
        return db.rawQuery(query, null);

    }
    
  /**
   * Returns one row per jp in the scenario that has at least one item of the given type; group by
   * removes the duplicates when a jp has several matching items.
   */
  public Cursor get_Row_id_Jp_by_scenario_and_modulo(long rowId_scenario, String tipo_modulo)throws SQLException 
  {
  	
      // The type is bound through the "?" argument, while the scenario id is concatenated.
      String query = 
      		" select *"
      		+" from   jp , jp_item" 
      		+" where  (jp_item._id_jp== jp._id_jp)  and  (jp._id_scenario =="+ rowId_scenario+") and  (jp_item.tipo_jp == ?)" 
      		+"	group by jp._id_jp ";
  		
      // String.valueOf on a null String gives the text "null", so a null type only matches items
      // stored with that exact text.
      return db.rawQuery(query, new String[] { String.valueOf(tipo_modulo) });

  }
    
    
   //ritorna tutti i jp_item di uno scenario in base al modulo a cui appartengono
    public Cursor getJp_Item_by_scenario_and_modulo(long rowId_scenario, String tipo_modulo)throws SQLException 
    {
    	
        // Joins three tables, so each row is one item together with its jp and device. Items whose
        // jp or device row is missing are dropped.
        String query = 
        		" select *"
        		+" from  device , jp , jp_item" 
        		+" where (device._id_device == jp._id_device)  and  (jp_item._id_jp== jp._id_jp)  and  (jp._id_scenario =="+ rowId_scenario+") and  (jp_item.tipo_jp == ?)" 
        		+"	order by jp_item.numero_relay_jp asc ";
    		
        // Rows come back sorted by relay number as text, for example "10" before "2".
        return db.rawQuery(query, new String[] { String.valueOf(tipo_modulo) });

    }
    
    
    //ritorna tutti i jp_item in base all'id jp
    public Cursor getJp_Item_by_RowID_JP(long rowId_jp)throws SQLException 
    {
    	
        // Like the query above but selects by a single jp id instead of scenario and type.
        String query = 
        		" select *"
        		+" from  device , jp , jp_item" 
        		+" where (device._id_device == jp._id_device)  and  (jp_item._id_jp== jp._id_jp)  and  (jp._id_jp =="+ rowId_jp+")" 
        		+"	order by jp_item.numero_relay_jp asc ";
    		
        return db.rawQuery(query, null);

    }
    
    
    /**
     * Returns one row per distinct item type among the jp entries of the scenario that also have a
     * drawer row. SQLite fills the other columns of each group from one of its rows.
     */
    public Cursor getJp_by_RowID_Scenario_groupbyTipo(long rowId_scenario)throws SQLException 
    {
    	
        String query = 
        		" select * "
        		+" from  ordinamento_dreawer, jp , jp_item" 
        		+" where  (jp._id_jp == ordinamento_dreawer._id_jp)  and (jp_item._id_jp== jp._id_jp)  and  (jp._id_scenario =="+ rowId_scenario+")" 
        		+"	group by jp_item.tipo_jp ";
    		
        return db.rawQuery(query, null);

    }
    
    
    
  //---insert a jp item into the database---
    public long insertJp_item(long row_id_scenario,long row_id_jp,String numero_relay_jp,String tipo_jp,String label_jp,
    		String fattore_scala,String unita_misura,String min,String max,long frequenza_aggiornamento)
    {
        // Returns the new _id_item, or -1 on failure.
        ContentValues initialValues = new ContentValues();
        initialValues.put(ROW_ID_SCENARIO , row_id_scenario);
        initialValues.put(ROW_ID_JP , row_id_jp);
        initialValues.put(NUMERO_RELAY_JP, numero_relay_jp);
        initialValues.put(TIPO_JP, tipo_jp);
        initialValues.put(LABEL_JP, label_jp);
        initialValues.put(FATTORE_SCALA, fattore_scala);
        initialValues.put(UNITA_MISURA, unita_misura);
        initialValues.put(MIN, min);
        initialValues.put(MAX, max);
        // Update frequency is the only item value stored as an integer.
        initialValues.put(FREQUENZA_AGGIORNAMENTO, frequenza_aggiornamento);
        initialValues.put(VISIBILITA, "ok");
        initialValues.put(ATTRIBUTO_NON_USATO, "none");
       
        return db.insert(TABLE_JP_ITEM, null, initialValues);
    }
    
    /**
     * Overwrites every editable item column in one go, so callers must pass the current values for
     * any field they are not changing.
     */
    public boolean updateJp_item(long rowId,long row_id_scenario,long row_id_jp,String numero_relay_jp,String tipo_jp,String label_jp,
    		String fattore_scala,String unita_misura,String min,String max,long frequenza_aggiornamento )
    {
        ContentValues args = new ContentValues();
        args.put(ROW_ID_SCENARIO , row_id_scenario);
        args.put(ROW_ID_JP , row_id_jp);
        args.put(NUMERO_RELAY_JP, numero_relay_jp);
        args.put(TIPO_JP, tipo_jp);
        args.put(LABEL_JP, label_jp);
        args.put(FATTORE_SCALA, fattore_scala);
        args.put(UNITA_MISURA, unita_misura);
        args.put(MIN, min);
        args.put(MAX, max);
        args.put(FREQUENZA_AGGIORNAMENTO, frequenza_aggiornamento);

        return db.update(TABLE_JP_ITEM, args, KEY_ROWID_JP_ITEM + "=" + rowId, null) >0 ;
    }

    /**
     * Returns all items with their ids, with the cursor already on the first row, or past the end
     * if there are none.
     */
    public Cursor get_all_Jp_item() 
    {
        Cursor mCursor = db.query(TABLE_JP_ITEM, 
        		new String[] { KEY_ROWID_JP_ITEM, 
        		ROW_ID_SCENARIO, 
        		ROW_ID_JP, 
        		NUMERO_RELAY_JP,
        		TIPO_JP,
        		LABEL_JP,
        		FATTORE_SCALA,
        		UNITA_MISURA,
        		MIN,
        		MAX,
        		FREQUENZA_AGGIORNAMENTO}
        		, null, null, null, null, null);
        // Moving to the first row here means callers read the first row without calling
        // moveToFirst themselves.
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }
    
    
    ///metodi per la cancellazione di record
    public boolean deleteJp_item_by_rowId_scenario( long rowId_scenario) 
    {
    	
        // Removes all items of the scenario. Its jp, scenario and drawer rows need their own
        // delete calls.
        return db.delete(TABLE_JP_ITEM, ROW_ID_SCENARIO + "=" + rowId_scenario, null) > 0;
    }
    
    /**
     * Removes the scenario's jp rows only. The jp_item and drawer rows that point to them stay
     * until deleted separately.
     */
    public boolean delete_JP_by_rowId_scenario( long rowId_scenario) 
    {
    	
        return db.delete(TABLE_JP, ROW_ID_SCENARIO + "=" + rowId_scenario, null) > 0;
    }
    
    /**
     * Deletes one rule by its own id; true if it existed.
     */
    public boolean delete_WifiRule_by_rowId_wifi_rule( long rowId_wifi_rule) 
    {
    	
        return db.delete(TABLE_WIFI_RULES, KEY_ROWID_WIFI_RULES + "=" + rowId_wifi_rule, null) > 0;
    }
    
    
    /**
     * Deletes only the scenario row; delete its items, jp entries and drawer rows with the
     * matching methods so none are left pointing at a missing id.
     */
    public boolean delete_Scenario_by_rowId_scenario( long rowId_scenario) 
    {
    	
        return db.delete(TABLE_SCENARIO, KEY_ROWID_SCENARIO + "=" + rowId_scenario, null) > 0;
    }
    
    
    /**
     * Empties jp_item; returns false when it was already empty.
     */
    public boolean deleteAllJp_item() 
    {
    	
        return db.delete(TABLE_JP_ITEM, null, null) > 0;
    }
    
  //-----------(Device)----------------------------------
    
 	//---insert a device into the database---
    public long insertDevice(String nome_device,String ip_locale,String port_locale, String ip_pubblico, String port_pubblico,String password_device)
    {
        // Returns the new _id_device; jp and Wi-Fi rule rows refer to a device by this id.
        ContentValues initialValues = new ContentValues();
        initialValues.put(NOME_DEVICE, nome_device);
        initialValues.put(IP_ADDRESS_LOCALE, ip_locale);
        initialValues.put(PORT_ADDRESS_LOCALE, port_locale);
        initialValues.put(IP_ADDRESS_PUBBLICO, ip_pubblico);
        initialValues.put(PORT_ADDRESS_PUBBLICO, port_pubblico);
        initialValues.put(PASSWORD_DEVICE, password_device);
        initialValues.put(VISIBILITA, "ok");
        initialValues.put(ATTRIBUTO_NON_USATO, "none");
       
        return db.insert(TABLE_DEVICE, null, initialValues);
    }
    /**
     * Changes all connection fields together; tipo_ip_in_uso is not touched here because it is not
     * a device-table value set by these methods.
     */
    public boolean updateDevice(long rowId,String nome_device,String ip_locale,String port_locale, String ip_pubblico, String port_pubblico,String password_device)
    {
        ContentValues args = new ContentValues();
        args.put(NOME_DEVICE, nome_device);
        args.put(IP_ADDRESS_LOCALE, ip_locale);
        args.put(PORT_ADDRESS_LOCALE, port_locale);
        args.put(IP_ADDRESS_PUBBLICO, ip_pubblico);
        args.put(PORT_ADDRESS_PUBBLICO, port_pubblico);
        args.put(PASSWORD_DEVICE, password_device);
        // False when no device has this id.
        return db.update(TABLE_DEVICE, args, KEY_ROWID_DEVICE + "=" + rowId, null) >0 ;
    }
  
    /**
     * Deletes only the device row; jp and Wi-Fi rule rows that refer to it are not removed.
     */
    public boolean deleteDeviceby_row_ID_Device( long rowId) 
    {
    	
        return db.delete(TABLE_DEVICE, KEY_ROWID_DEVICE + "=" + rowId, null) > 0;
    }
    
    /**
     * Empties the device table; returns false if it was already empty.
     */
    public boolean deleteAllDevices() 
    {
    	
        return db.delete(TABLE_DEVICE, null, null) > 0;
    }
    
    
    
    /**
     * Returns each device used by at least one jp of the scenario, once per device, with the
     * cursor already on the first row.
     */
    public Cursor getDevice_by_Id_scenario(long rowId)throws SQLException 
    {
    	
    	// Grouping by device id collapses the several jp rows a device may have in one scenario.
    	String query = 
    			" select * from  device , jp" 
    			+" where (device._id_device == jp._id_device) and (jp._id_scenario == "+ rowId+") " 
    			+" group by device._id_device ";
    		
        // The moveToFirst step means an empty result leaves the cursor after the last row, and
        // isAfterLast() reports it.
        Cursor mCursor =
                db.rawQuery(query, null);
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }
        return mCursor;

    }
    
    
    /**
     * Newest rules come first, because autoincrement ids grow with each insert.
     */
    public Cursor getWifi_rules_by_Id_device(long rowId_device)throws SQLException 
    {
    	
        // Matches on the table's _id_device column, the same column insertWifi_rule fills from
        // row_id_device.
        String query = " select * from  wifi_rules "
            			+ " where _id_device == "+ rowId_device+" "
            			+ " ORDER BY _id_wifi_rules DESC";

            return db.rawQuery(query, null);

    }
    
    
    /**
     * Joins a jp with its device, so the row holds the device's connection data next to the jp's
     * fields.
     */
    public Cursor getDevice_by_Id_JP(long rowId_JP)throws SQLException 
    {
    	
        // A jp id is unique, so at most one row remains after grouping.
        String query = 
        		" select * from  device , jp" 
        		+" where (device._id_device == jp._id_device) and (jp._id_jp == "+ rowId_JP+") " 
        		+" group by device._id_device ";
    		
        Cursor mCursor =
                db.rawQuery(query, null);
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }
        return mCursor;

    }
    
    /**
     * Unlike the device lookups, the cursor is returned before its first row.
     */
    public Cursor getScenario_by_Id_Scenario(long rowId_scenario)throws SQLException 
    {
    	
        String query = " select * from scenario "
            			+" where  scenario._id_scenario == "+ rowId_scenario+" ";
            			

            return db.rawQuery(query, null);

    }
    
    
    /**
     * Returns at most one jp row, positioned before its first row.
     */
    public Cursor getJp_by_Id_JP(long rowId_JP)throws SQLException 
    {
    	
        String query = 
        		" select * from jp" 
        		+" where  jp._id_jp == "+ rowId_JP+" ";
        		
        		

            return db.rawQuery(query, null);

    }
    
    /**
     * The distinct flag has no effect on a single-id match. Returns at most one row, already on
     * it.
     */
    public Cursor getDevice_by_rowId(long rowId) throws SQLException 
    {

        // Only the stored connection fields and the password are selected, not visibility or
        // address type.
        Cursor mCursor =

                db.query(true, TABLE_DEVICE, new String[] { KEY_ROWID_DEVICE,
                		NOME_DEVICE, 
      			  				IP_ADDRESS_LOCALE, 
      			  					PORT_ADDRESS_LOCALE, 
      			  					IP_ADDRESS_PUBBLICO, 
      			  					PORT_ADDRESS_PUBBLICO, 
      			  					PASSWORD_DEVICE }, 
      			  					KEY_ROWID_DEVICE + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * All devices in table order, with the cursor already on the first row.
     */
    public Cursor getDevices() 
    {
        Cursor mCursor =
                db.query(TABLE_DEVICE, new String[] { KEY_ROWID_DEVICE,
               		 NOME_DEVICE, 
      			  				IP_ADDRESS_LOCALE, 
      			  					PORT_ADDRESS_LOCALE, 
      			  					IP_ADDRESS_PUBBLICO, 
      			  					PORT_ADDRESS_PUBBLICO, 
      			  					PASSWORD_DEVICE}, 
      			  					 null,null, null, null, null, null);
        
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }
        return mCursor;
    }    
    
    /**
     * Gives the path of the live database file in the app's database directory, whether or not it
     * has been created yet.
     */
    public File getFile_DB_ForExport( )
    {
    	
    	 // Uses the Context from the first getDatabase call.
    	 return context.getDatabasePath(DATABASE_NAME);

    }
    
    
    /**
     * The backup always goes to the same path, so each export replaces the previous one.
     */
    public void exportDB( )
    {
    	
    	// copies the app database to the backup file on external storage
    	File sd = Environment.getExternalStorageDirectory();
    	// The backup is a single file named "Settings" inside a "remote_relay_backup" folder.
    	String backupDBPath  = "remote_relay_backup" + File.separator + "Settings";
    	
    	
    	 // getDatabasePath gives the file SQLiteOpenHelper writes to, so the copy holds every
    	 // table.
    	 File currentDB = context.getDatabasePath(DATABASE_NAME);
    	 File backupDB = new File(sd, backupDBPath);
    	 
    	 Sdcard sdcard=new Sdcard();
    	 // Asks Sdcard to make the backup's parent folder so that the FileOutputStream below can
    	 // create the file.
    	 sdcard.createDirIfNotExists(backupDB.getParent() ); 
    	 
    	
    	    try 
    	    {
    	        // The source is opened first. If the database file does not exist,
    	        // FileNotFoundException, an IOException, stops the copy before any backup file is
    	        // opened.
    	        FileChannel src = new FileInputStream(currentDB).getChannel();
    	        FileChannel dst = new FileOutputStream(backupDB).getChannel();
    	        // Transfers from position 0 up to the source's size at that moment, so the whole
    	        // file is copied in one call.
    	        dst.transferFrom(src, 0, src.size());
    	        src.close();
    	        dst.close();
    	      
    	    	// Shown only after both channels close without an error.
    	    	Toast.makeText(context, context.getString(R.string.db_xported), Toast.LENGTH_LONG).show();
    	    	
    	    }	    catch (IOException e) {
    			// A failed copy is only logged, and the user sees no toast.
    			e.printStackTrace();
    		}
    	   
    }
    
    
    
    
    /**
     * Replaces the whole live database file with the backup, including all six tables.
     */
    public void importDB( )
    {
    	
    	// overwrites the app database with the backup file from external storage
    	File sd = Environment.getExternalStorageDirectory();
    	// Reads from the same path exportDB writes to.
    	String backupDBPath  = "remote_relay_backup" + File.separator + "Settings";
    	
    	
    	 
    	 // No folder is created here, because the backup must already exist.
    	 File backupDB = new File(sd, backupDBPath);
    	 File currentDB = context.getDatabasePath(DATABASE_NAME);
    	 
    	
    	 try 
   	    {
   	        // Opening the backup first matters: if it is missing, the exception is thrown before
   	        // the FileOutputStream below truncates the current database.
   	        FileChannel src = new FileInputStream(backupDB).getChannel();
   	        // The FileOutputStream truncates the database file as soon as it is opened, before any
   	        // bytes are copied.
   	        FileChannel dst = new FileOutputStream(currentDB).getChannel();
   	        dst.transferFrom(src, 0, src.size());
   	        src.close();
   	        dst.close();
   	      
   	    	// Confirms the import only when both streams were copied and closed.
   	    	Toast.makeText(context, context.getString(R.string.db_imported), Toast.LENGTH_LONG).show();
   	    	
   	    }	    catch (IOException e) {
   			// Any IOException, including a missing backup file, is only logged, and no toast is
   			// shown.
   			e.printStackTrace();
   		} 
    }
    
}
