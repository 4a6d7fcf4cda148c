/*
 * Holds an email button's address, label text and ordering number.
 */
package cz.solrano.pepiapp;

public class ButtonEmail {
	protected String email;
	protected String text;
	protected int poradi;
	
	public ButtonEmail(String e, String t, int p){
		email = e;
		text = t;
		poradi = p;
	}
}
