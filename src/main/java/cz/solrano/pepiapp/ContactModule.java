/*
 * Holds one contact block's email, phone, link, coordinates and order, and counts how many of them
 * are filled in.
 */
package cz.solrano.pepiapp;

//contact modul
public class ContactModule {
	//necessary variables
	protected String email;
	protected String phone;
	protected String link;
	protected String lat;
	protected String lon;
	protected int poradi;
	protected int activPos;
	
	//constructor from Database query
	public ContactModule(String e, String ph, String l,  String la, String lo, int p){
		email = e;
		phone = ph;
		link = l;
		lat = la;
		lon = lo;
		poradi = p;
		setActivPos();
	}
	
	//set number of buttons
	private void setActivPos(){
		// Counts the non-blank entries, e.g. email and phone alone give 2; the coordinates count
		// once, and only when both are set.
		activPos = 0;
		if(email.trim().compareTo("") != 0){
			activPos += 1;
		}
		if(phone.trim().compareTo("") != 0){
			activPos += 1;
		}
		if(link.trim().compareTo("") != 0){
			activPos += 1;
		}
		if(lat.trim().compareTo("") != 0 && lon.trim().compareTo("") != 0){
			activPos += 1;
		}
	}
}
