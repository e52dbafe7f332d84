/*
 * Stores one record that ties a device, a scenario and a record id to text settings: a relay
 * number, a type, a label, a scale factor, a unit, a minimum, a maximum and an update frequency.
 * Most getters return a default when the stored value is missing, so callers get text even for
 * null fields. The relay number, label and unit become "NA" and the scale factor becomes "1",
 * while MIN and MAX also replace an empty string. Numbers stay as text here, except the frequency,
 * which one setter parses from a string.
 */
package com.talvovik.remoterelay.gestione_db;

public class Jp_item 
{
	private long ROW_ID = 0;
	private long ROW_ID_DEVICE = 0;	
	private long ROW_ID_SCENARIO=0;
	private long ROW_ID_JP =0;
	private String NUMERO_RELAY_JP = "numero_relay_jp";
	private String TIPO_JP = "tipo_jp";
	private String LABEL_JP = "label_jp";
	private String FATTORE_SCALA = "fattore_scala";
	private String UNITA_MISURA = "unita_misura";
	private String MIN = "min";
	private String MAX ="max";
	/**
	 * The constructor always overwrites the 100 default, and the string setter's fallback is 1000,
	 * a different value.
	 */
	private long frequenzaAggiornamento=100;
	
	
	
	public Jp_item(long rOW_ID, long rOW_ID_DEVICE,long Row_ID_jp,
			long rOW_ID_SCENARIO, String nUMERO_RELAY_JP,
			String tIPO_JP, String lABEL_JP, String fATTORE_SCALA,
			String uNITA_MISURA, String mIN, String mAX, long frequenzaAggiornamento) {
		super();
		this.ROW_ID_JP = Row_ID_jp;
		this.ROW_ID = rOW_ID;
		MAX = mAX;
		ROW_ID_DEVICE = rOW_ID_DEVICE;
		ROW_ID_SCENARIO = rOW_ID_SCENARIO;
		NUMERO_RELAY_JP = nUMERO_RELAY_JP;
		TIPO_JP = tIPO_JP;
		LABEL_JP = lABEL_JP;
		FATTORE_SCALA = fATTORE_SCALA;
		UNITA_MISURA = uNITA_MISURA;
		MIN = mIN;
		this.frequenzaAggiornamento = frequenzaAggiornamento;
	}
	public String getNUMERO_RELAY_JP() 
	{
		return (NUMERO_RELAY_JP == null) ? "NA" : NUMERO_RELAY_JP;
	}
	public long getROW_ID_JP() {
		return ROW_ID_JP;
	}
	public void setROW_ID_JP(long rOW_ID_JP) {
		ROW_ID_JP = rOW_ID_JP;
	}
	public long getROW_ID_SCENARIO() {
		return ROW_ID_SCENARIO;
	}
	public long getROW_ID() {
		return ROW_ID;
	}
	public long getROW_ID_DEVICE() 
	{
		return ROW_ID_DEVICE;
	}
	/**
	 * Unlike the other text getters, this returns the stored value, null included, with no
	 * default.
	 */
	public String getTIPO_JP() 
	{
		return TIPO_JP;
	}
	public String getLABEL_JP() 
	{
		// Only null becomes "NA"; an empty label is returned as "".
		return(LABEL_JP == null) ? "NA" :LABEL_JP;
	}
	public String getFATTORE_SCALA() 
	{
		return (FATTORE_SCALA == null) ?"1" :FATTORE_SCALA;
	}
	public String getUNITA_MISURA() 
	{
		return(UNITA_MISURA == null) ? "NA" : UNITA_MISURA;
	}
	public String getMIN() 
	{
		// Null and "" both give "1"; any other text, even a single space, is returned as stored.
		return(MIN == null) ? "1" : (MIN.isEmpty() ? "1" : MIN);
	}
	public String getMAX() 
	{
		// Uses the same rule as getMIN with "1024": MAX = "" gives "1024", and MAX = "500" gives
		// "500".
		return(MAX == null) ? "1024" : (MAX.isEmpty() ? "1024" : MAX);
	}
	public void setROW_ID(long rOW_ID) {
		ROW_ID = rOW_ID;
	}
	public void setROW_ID_DEVICE(long rOW_ID_DEVICE) {
		ROW_ID_DEVICE = rOW_ID_DEVICE;
	}
	public void setROW_ID_SCENARIO(long rOW_ID_SCENARIO) {
		ROW_ID_SCENARIO = rOW_ID_SCENARIO;
	}
	public void setNUMERO_RELAY_JP(String nUMERO_RELAY_JP) {
		NUMERO_RELAY_JP = nUMERO_RELAY_JP;
	}
	public void setTIPO_JP(String tIPO_JP) {
		TIPO_JP = tIPO_JP;
	}
	public void setLABEL_JP(String lABEL_JP) {
		LABEL_JP = lABEL_JP;
	}
	public void setFATTORE_SCALA(String fATTORE_SCALA) {
		FATTORE_SCALA = fATTORE_SCALA;
	}
	public void setUNITA_MISURA(String uNITA_MISURA) {
		UNITA_MISURA = uNITA_MISURA;
	}
	public void setMIN(String mIN) {
		MIN = mIN;
	}
	public void setMAX(String mAX) {
		MAX = mAX;
	}
	public long getFrequenzaAggiornamento() {
		return frequenzaAggiornamento;
	}
	public void setFrequenzaAggiornamento(long frequenzaAggiornamento) {
		this.frequenzaAggiornamento = frequenzaAggiornamento;
	}
	/**
	 * Parses a decimal long, so "250" stores 250. "abc", "2.5" or null make Long.parseLong throw;
	 * the stack trace is printed and the value becomes 1000.
	 */
	public void setFrequenzaAggiornamento(String frequenzaAggiornamento) {
		try
		{
			this.frequenzaAggiornamento = Long.parseLong(frequenzaAggiornamento);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.frequenzaAggiornamento = 1000;
		}
		
	}
	
}
