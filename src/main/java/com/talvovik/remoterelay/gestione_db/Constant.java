/*
 * Holds shared constants: request codes, SNMP object identifiers and result strings, relay
 * numbers, type codes kept as strings, backup folder names and the event labels passed to
 * Utils.avviaAnonymusAnalitics.
 */
package com.talvovik.remoterelay.gestione_db;

/**
 * Costanti varie
 * 
 */
public class Constant {

	/**
	 * Request codes for startActivityForResult; SpeakSettings starts the purchase screen with
	 * REQUEST_ITEM_PURCHASE.
	 */
	public static final int REQUEST_CODE_WIFI_RULES = 80;
	public static final int REQUEST_ITEM_PURCHASE = 2012;

	/*
	 * Contesto di accesso alla routine
	 */
	public static final int COMINGFROM_SCENARIO_SETTING = 1;
	/**
	 * Tell a shared routine which screen called it: 1 for scenario settings, 2 for backup and
	 * recovery.
	 */
	public static final int COMINGFROM_BACKUP_RECOVERY = 2;

	/*
	 * SNMP
	 */
	public static final byte SnmpAPI_INTEGER = 2;
	/**
	 * The two identifiers differ in a single component, one for JP3 and one for JP5; SNMP_ERROR
	 * and SNMP_OK are the result strings "no" and "ok".
	 */
	public final static String SNMP_SOCKET_JP3 = ".1.3.6.1.4.1.19865.1.2.1.33.0";
	public final static String SNMP_SOCKET_JP5 = ".1.3.6.1.4.1.19865.1.2.2.33.0";
	public final static String SNMP_ERROR = "no";
	public final static String SNMP_OK = "ok";

	/*
	 * Numero relay TIPO 1-> Relativo al scenario TIPO 2-> Relativo all'IP TIPO
	 * 3-> Relativo al tipo scheda
	 */
	public static final String RELAY_1 = "1";
	/**
	 * Relay numbers are strings "1" to "8", so compare them with equals, not ==. Per the comment
	 * above, a number can refer to a scenario, an IP or a board type.
	 */
	public static final String RELAY_2 = "2";
	public static final String RELAY_3 = "3";
	public static final String RELAY_4 = "4";
	public static final String RELAY_5 = "5";
	public static final String RELAY_6 = "6";
	public static final String RELAY_7 = "7";
	public static final String RELAY_8 = "8";

	/*
	 * Tipo ingresso
	 */
	public static final String TIPO_ELEMENTO_SCENARIO = "1";
	/**
	 * Codes overlap across groups: TIPO_ELEMENTO_SCENARIO, IP_PUBBLICO and TIPO_JP_ANALOGICO are
	 * all "1". A stored value therefore means something only together with the field it came from.
	 */
	public static final String TIPO_ELEMENTO_JP = "2";
	public static final String IP_PUBBLICO = "1";
	public static final String IP_LOCALE = "2";
	public static final String IP_AUTOMATICO = "3";

	public static final String TIPO_JP_ANALOGICO = "1";
	public static final String TIPO_JP_DIGITALE = "2";

	// ip dinamico
	public static final String BSSID_EXAMPLE = "00.00.00.00.00.00";

	// Tipo di connessione
	public static final String TIPO_MOBILE = "lte";
	public static final String TIPO_WIFI = "wifi";

	// comando che arriva da altro ip
	public static final String DA_INTERNO = "da_interno";

	// tipo di scheda
	public static final String TIPO_JP3 = "3";
	/**
	 * Board type codes reuse the digit from each board's name, so TIPO_JP5 is "5".
	 */
	public static final String TIPO_JP5 = "5";
	public static final String TIPO_JP6 = "6";

	// Backup Folder
	public static final String FOLDER_BACKUP = "remote_relay_backup";
	public static final String NAME_BACKUP = "Settings";

	/*
	 * Label Utilizzazione activity
	 */

	public static final String SET_NEW_SCENARIO = "SET_new_scenario";

	/**
	 * Event labels handed to Utils.avviaAnonymusAnalitics, as SpeakSettings does with
	 * SET_SPEAK_COMMAND and USE_MORE_APPS.
	 */
	public static final String USE_CONFIGURE_SCENARIO = "USE_activity_configure_scenario";
	public static final String USE_MORE_APPS = "USE_activity_more_apps";
	public static final String USE_PRIVACY = "USE_activity_privacy";
	public static final String USE_JP3 = "USE_activity_Jp3";
	public static final String USE_JP5 = "USE_activity_Jp5";
	public static final String USE_JP6 = "USE_activity_Jp6";
	public static final String USE_BACKUP_RECOVERY = "USE_activity_backup_recovery";

	/*
	 * Speak constant
	 */
	public static final String SET_SPEAK_COMMAND = "SET_speak_command";
	public static final String USE_COMMAND_SPEAK = "USE_command_speak";
	public static final String USE_COMMAND_TIMER = "USE_command_timer";
	public static final String USE_COMMAND_SINGLE_RELAY = "USE_command_single_relay";

	/*
	 * Default Remote IP
	 */
	public static final String SET_ON_IP_PUBBLIC = "SET_on_ip_pubblic";
	public static final String SET_ON_IP_LAN = "SET_on_ip_lan";
	public static final String SET_ON_IP_AUTO = "SET_on_ip_auto";

	/*
	 * modifica ordine scenari
	 */
	public static final String SET_ORDER_IN_SCENARIO = "SET_order_in_scenario";

	/*
	 * Auto IP switching
	 */
	public static final String SET_AUTO_IP_SWITCHING = "SET_auto_ip_switching";
	
	/*
	 * Backup Recover
	 */
	public static final String USE_BACKUP_LOCAL = "USE_backup_local";
	public static final String USE_RECOVERY_LOCAL = "USE_recovery_local";
	/**
	 * Its value reads USE_buy_rec_pro_version, not the constant's own name, so search logs by the
	 * value.
	 */
	public static final String USE_BUY_PRO_VERSIO = "USE_buy_rec_pro_version";
	public static final String USE_BACKUP_DRIVE = "USE_backup_drive";
	public static final String USE_RECOVERY_DRIVE = "USE_recovery_drive";
}
