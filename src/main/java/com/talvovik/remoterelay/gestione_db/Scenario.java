/*
 * Holds one scenario record: an id, a name, a colour, a drawer position and two command strings,
 * all set by the constructor without checks. It is Serializable, and every field is a String or a
 * primitive.
 */
package com.talvovik.remoterelay.gestione_db;

import java.io.Serializable;

public class Scenario implements Serializable 
{
	
	
	private long idscenario;
	private String nome_scenario;
	private String colore_Scenario;
	private int posizione_relativa_in_drawer;
	private String commands_on;
	private String commands_off;
	
	
	public Scenario(long id_scenario, String nome_scenario, String colore_Scenario, int posizione_in_drawer,String commands_on_,String commands_off_)
	{	
		this.idscenario = id_scenario;
		this.nome_scenario = nome_scenario;
		this.colore_Scenario = colore_Scenario;
		this.posizione_relativa_in_drawer = posizione_in_drawer;
		this.commands_on = commands_on_;
		this.commands_off = commands_off_;
	}
	
	public long getIdscenario() {
		return idscenario;
	}
	public String getNome_scenario() {
		return nome_scenario;
	}
	
	public String getColore_Scenario() {
		return colore_Scenario;
	}	
	public int getPosizione_relativa_in_drawer() {
		return posizione_relativa_in_drawer;
	}

	public String getCommands_on() {
		
		// A null value reads back as "open,"; an empty string is returned unchanged.
		return (commands_on == null)? "open," : commands_on;
	}

	public void setCommands_on(String commands_on) {
		this.commands_on = commands_on;
	}

	public String getCommands_off() {
		
		// Uses the same null rule as getCommands_on, with "close," as the default.
		return (commands_off == null)? "close," : commands_off;
	}

	public void setCommands_off(String commands_off) {
		this.commands_off = commands_off;
	}
	
}
