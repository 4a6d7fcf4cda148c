/*
 * Holds a map button's latitude and longitude strings, label and ordering number.
 */
package cz.solrano.pepiapp;

public class ButtonGPS {
	protected String lon;
	protected String lat;
	protected String text;
	protected int poradi;
	
	public ButtonGPS(String la, String lo, String t, int p){
		lon = lo;
		lat = la;
		text = t;
		poradi = p;
	}
}
