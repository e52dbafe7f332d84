/*
 * Holds one device record in memory: a numeric row id plus six text fields for the device name, a
 * local address and port, a public address and port, and a password. The only constructor sets
 * every field, so the default strings in the field declarations are replaced before any getter
 * runs. Ports are kept as strings, so nothing here checks their range or format. Each setter
 * replaces one field, and no call order is required.
 */
package com.talvovik.remoterelay.gestione_db;

public class Device 
{
	
	
	/**
	 * Starts at 0, is overwritten by the constructor, and afterwards changes only through
	 * setKEY_ROWID.
	 */
	private long KEY_ROWID = 0 ;															//ID record
	private String NOME_DEVICE = "nome_device";												//Nome device
	private String IP_ADDRESS_LOCALE = "ip_locale";											//IP device su rete locale wifi da remoto
	private String PORT_ADDRESS_LOCALE = "port_locale";										//PORTA device su rete locale wifi da remoto
	private String IP_ADDRESS_PUBBLICO = "ip_pubblico";										//IP device su internet
	private String PORT_ADDRESS_PUBBLICO = "port_pubblico";									//PORTA pubblico device su internet
	private String PASSWORD_DEVICE = "password_device";									//Password device
	
	/**
	 * Stores each argument as given, with no null or format checks, so a null passed here comes
	 * back unchanged from the matching getter.
	 */
	public Device(long key_rowid, String nome_device,String ip_locale,String port_locale,
			String ip_pubblico,String port_pubblico,String password_device )
	{
		this.KEY_ROWID = key_rowid;
		this.NOME_DEVICE = nome_device;
		this.IP_ADDRESS_LOCALE = ip_locale;
		this.PORT_ADDRESS_LOCALE = port_locale;
		this.IP_ADDRESS_PUBBLICO = ip_pubblico;
		this.PORT_ADDRESS_PUBBLICO = port_pubblico;
		this.PASSWORD_DEVICE = password_device;
	}
	
	public long getKeyRowid()
	{
		return(KEY_ROWID);
	}
	public String getNomeDevice()
	{
		return(NOME_DEVICE);
	}
	public String getIpAddressLocale()
	{
		return(IP_ADDRESS_LOCALE);
	}
	public String getPortAddressLocale()
	{
		return(PORT_ADDRESS_LOCALE);
	}
	public String getIpAddressPubblico()
	{
		return(IP_ADDRESS_PUBBLICO);
	}
	public String getPortAddressPubblico()
	{
		return(PORT_ADDRESS_PUBBLICO);
	}
	public String getPasswordDevice()
	{
		return(PASSWORD_DEVICE);
	}
	public void setKEY_ROWID(long key_rowid)
	{
		this.KEY_ROWID = key_rowid;
	}
	public void setNOME_DEVICE(String nome_device)
	{
		this.NOME_DEVICE = nome_device;
	}
	public void setIP_ADDRESS_LOCALE(String ip_locale)
	{
		this.IP_ADDRESS_LOCALE = ip_locale;
	}
	public void setPORT_ADDRESS_LOCALE(String port_locale)
	{
		this.PORT_ADDRESS_LOCALE = port_locale;
	}
	public void setIP_ADDRESS_PUBBLICO(String ip_pubblico)
	{
		this.IP_ADDRESS_PUBBLICO = ip_pubblico;
	}
	public void setPORT_ADDRESS_PUBBLICO(String port_pubblico)
	{
		this.PORT_ADDRESS_PUBBLICO = port_pubblico;
	}
	public void setPASSWORD_DEVICE(String password_device)
	{
		this.PASSWORD_DEVICE = password_device;
	}
	/**
	 * These codes are Strings, not ints, so compare them with equals rather than ==.
	 */
	public final static String TIPO_LOCALE ="1";
	public final static String TIPO_PUBBLICO ="2";
	public final static String TIPO_AUTOMATICO ="3";
	
}
