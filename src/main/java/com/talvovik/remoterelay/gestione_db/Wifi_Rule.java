/*
 * Groups a rule's ids (its own, a device's and a scenario's) with network text: an SSID, a MAC
 * address, a relay address and port, and a wifi-or-mobile marker. The image view held beside them
 * is attached separately from construction. The fields have package access, so other classes in
 * this package can read or write them without the accessors.
 */
package com.talvovik.remoterelay.gestione_db;

import apps.util.ListImageView;

public class Wifi_Rule 
{
/**
 * Not set by the constructor; null until setListImageView is called.
 */
ListImageView listImageView;
long id_wifi_rule =0;
long id_device = 0;
long id_scenario = 0;
String wifi_ssd = "";
String iprelay = "";
String portrelay = "";
String wifi_or_3g = "";
String macAddress = "";


/**
 * The parameter order differs from the field order, with macAddress right after wifi_ssd and then
 * the relay address and port. All of these are Strings, so arguments passed in the wrong order
 * compile and land in the wrong fields.
 */
public Wifi_Rule(long id_wifirule,long id_device,long id_scenario, String wifi_ssd,String macAddress, String iprelay,
String portirelay,
String wifi_or_3g)
{
	this.id_wifi_rule = id_wifirule;
	this.id_device= id_device;
	this.id_scenario = id_scenario;
	this.portrelay = portirelay;
	this.iprelay = iprelay;
	this.wifi_ssd = wifi_ssd;
	this.wifi_or_3g = wifi_or_3g;
	this.macAddress = macAddress;
}



public long getId_wifi_rule() {
	return id_wifi_rule;
}



public void setId_wifi_rule(long id_wifi_rule) {
	this.id_wifi_rule = id_wifi_rule;
}


public long getId_scenario() {
	return id_scenario;
}



public void setId_scenario(long id_scenario) {
	this.id_scenario = id_scenario;
}



public String getMacAddress() {
	return macAddress;
}



public void setMacAddress(String macAddress) {
	this.macAddress = macAddress;
}



public ListImageView getListImageView() {
	return listImageView;
}



public void setListImageView(ListImageView listImageView) {
	this.listImageView = listImageView;
}



/**
 * Reads wifi_or_3g, which is set through setWifi_or_3g even though the two method names differ.
 */
public String getWifi_or_Mobile() {
	return wifi_or_3g;
}



public void setWifi_or_3g(String wifi_or_3g) {
	this.wifi_or_3g = wifi_or_3g;
}


public long getId_device() {
	return id_device;
}



public void setId_device(long id_device) {
	this.id_device = id_device;
}



public String getWifi_ssd() {
	return wifi_ssd;
}



public void setWifi_ssd(String wifi_ssd) {
	this.wifi_ssd = wifi_ssd;
}



public String getPortrelay() {
	return portrelay;
}



public void setPortrelay(String portrelay) {
	this.portrelay = portrelay;
}



public String getIprelay() {
	return iprelay;
}



public void setIprelay(String iprelay) {
	this.iprelay = iprelay;
}
}
