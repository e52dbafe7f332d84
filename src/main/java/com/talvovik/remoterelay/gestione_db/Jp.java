/*
 * Carries one record linked to a scenario through rowID_scenario: its own id, a name, a colour, an
 * element type, the address type in use, a drawer position and an extra type string. It implements
 * Serializable, and every field is a String or a primitive, so Java serialization can write an
 * instance as a whole. The two constructors differ only in the drawer position, which the shorter
 * one leaves at 0. Neither constructor sets TIPO_JP3_5_6, so it stays "" until its setter is
 * called.
 */
package com.talvovik.remoterelay.gestione_db;

import java.io.Serializable;

public class Jp implements Serializable {
	private String nome_jp;
	private String colore_jp;
	private int posizione_relativa_in_drawer;
	private long id_jp;
	private String Tipo_Elemento;
	private long rowID_scenario;
	/**
	 * The default text never survives construction, because both constructors assign this field.
	 */
	private String TIPO_IP_ADDRESS_IN_USO="tipo_ip_in_uso";
	/**
	 * Starts empty, and only setTIPO_JP3_5_6 changes it.
	 */
	private String TIPO_JP3_5_6="";
	
	
	public Jp(long id_jp, long rowID_scenario, String nome_jp,String colore_jp, String tipo_elemento, int posizione_relativa_in_drawer, String tipo_ip_address_in_uso) 
	{
		this.id_jp =id_jp;
		this.rowID_scenario = rowID_scenario;
		this.nome_jp = nome_jp;
		this.colore_jp = colore_jp;
		Tipo_Elemento = tipo_elemento;
		TIPO_IP_ADDRESS_IN_USO = tipo_ip_address_in_uso;
		this.posizione_relativa_in_drawer = posizione_relativa_in_drawer;
	}
	/**
	 * Takes no drawer position, so getPosizione_relativa_in_drawer returns 0 for objects built
	 * here until setPosizione_relativa_in_drawer is called.
	 */
	public Jp(long id_jp, long rowID_scenario, String nome_jp,String colore_jp, String tipo_elemento, String tipo_ip_address_in_uso) 
	{
		this.id_jp =id_jp;
		this.rowID_scenario = rowID_scenario;
		this.nome_jp = nome_jp;
		this.colore_jp = colore_jp;
		Tipo_Elemento = tipo_elemento;
		TIPO_IP_ADDRESS_IN_USO = tipo_ip_address_in_uso;
	}
	
	
	public String getNome_jp() {
		return nome_jp;
	}
	public String getColore_jp() {
		return colore_jp;
	}	
	public int getPosizione_relativa_in_drawer() {
		return posizione_relativa_in_drawer;
	}
	public String getTipo_Elemento() {
		return Tipo_Elemento;
	}
	public long getId_jp() {
		return id_jp;
	}
	public void setNome_jp(String nome_jp) {
		this.nome_jp = nome_jp;
	}
	public void setColore_jp(String colore_jp) {
		this.colore_jp = colore_jp;
	}	
	public void setPosizione_relativa_in_drawer(int posizione_relativa_in_drawer) {
		this.posizione_relativa_in_drawer = posizione_relativa_in_drawer;
	}
	public void setId_jp(long id_jp) {
		this.id_jp = id_jp;
	}
	public void setTipo_Elemento(String tipo_Elemento) {
		Tipo_Elemento = tipo_Elemento;
	}
	public long getRowID_scenario() {
		return rowID_scenario;
	}
	public void setRowID_scenario(long rowID_scenario) {
		this.rowID_scenario = rowID_scenario;
	}
	public String getTipoIpAddressInUso()
	{
		return(TIPO_IP_ADDRESS_IN_USO);
	}
	public void setTIPO_IP_ADDRESS_IN_USO(String tIPO_IP_ADDRESS_IN_USO) {
		TIPO_IP_ADDRESS_IN_USO = tIPO_IP_ADDRESS_IN_USO;
	}
	public String getTIPO_JP3_5_6() {
		return TIPO_JP3_5_6;
	}
	public void setTIPO_JP3_5_6(String tIPO_JP3_5_6) {
		TIPO_JP3_5_6 = tIPO_JP3_5_6;
	}
	
}
