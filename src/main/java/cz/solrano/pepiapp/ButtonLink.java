/*
 * Holds a link button's target, label text and ordering number.
 */
package cz.solrano.pepiapp;

public class ButtonLink {
	protected String link;
	protected String text;
	protected int poradi;
	
	public ButtonLink(String l, String t, int p){
		link = l;
		text = t;
		poradi = p;
	}
}
