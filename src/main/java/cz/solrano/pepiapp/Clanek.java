/*
 * Holds one article: its title, images, text blocks, order and date, plus a teaser image and
 * teaser text derived during construction. The list constructor takes the first image and the
 * first text through setUvodni; the single-item constructor uses the ones it is given. Teaser text
 * is stripped of HTML and trimmed, doubled newlines are collapsed, and it is cut to 200 characters
 * at a word boundary, with ... added only when something was cut.
 */
package cz.solrano.pepiapp;

import android.text.Html;

import java.util.ArrayList;
import java.util.ListIterator;

public class Clanek {
	protected String nadpis;
	protected ArrayList<Obrazek> obrazky;
	protected ArrayList<Text> texty;
	protected int poradi;
	protected String uvodniObrazek;
	protected String uvodniText;
	protected String datum;
	int id;
	
	public Clanek(int i, String n, ArrayList<Obrazek> o, ArrayList<Text> t, int p, String d){
		nadpis = n;
		obrazky = o;
		poradi = p;
		texty = t;
		datum = d;
		id = i;
		setUvodni();
	}
	
	public Clanek(int i, String n, Obrazek o, Text t, int p, String d){
		nadpis = n;
		uvodniObrazek = o.obrazek;
		poradi = p;
		uvodniText = Html.fromHtml(t.text).toString();
		//potlačení opakování /n + zkrácení na 200 charakterů
		uvodniText = uvodniText.trim();
		uvodniText = uvodniText.replace("\n\n", "\n");
		int delkaPuvodni = uvodniText.length();
		uvodniText = truncate(uvodniText, 200);
		if(delkaPuvodni > uvodniText.length()){
			uvodniText = uvodniText+"...";
		}
		datum = d;
		id = i;
	}
	
	private void setUvodni(){
		//uvodni obrazek
		ListIterator<Obrazek> obrazkyIterator = obrazky.listIterator();
		if(obrazkyIterator.hasNext()){
			uvodniObrazek = obrazkyIterator.next().obrazek;
		}
		else{
			uvodniObrazek = "";
		}
		
		//uvodni text
		ListIterator<Text> textyIterator = texty.listIterator();
		if(textyIterator.hasNext()){
			uvodniText = textyIterator.next().text;
			uvodniText = Html.fromHtml(uvodniText).toString();
			//potlačení opakování /n + zkrácení na 200 charakterů
			uvodniText = uvodniText.trim();
			uvodniText = uvodniText.replace("\n\n", "\n");
			int delkaPuvodni = uvodniText.length();
			uvodniText = truncate(uvodniText, 200);
			if(delkaPuvodni > uvodniText.length()){
				uvodniText = uvodniText+"...";
			}
		}
		else{
			uvodniText = "";
		}
	}
	
	//zkrátí řetězec na konci slova
	public String truncate(String value, int length)
	  {
	    // Ensure String length is longer than requested size.
	    String truncated;
	    try{
	    	truncated = value.substring(0, length);
	    }
	    catch(StringIndexOutOfBoundsException e){
	    	return value;
	    }
	    
	    try{
	    	if(value.charAt(length) != ' '){
	    		return truncated.substring(0, truncated.lastIndexOf(" "));
	    	}
	    }
	    catch(StringIndexOutOfBoundsException e){}
	    return truncated;
	  }
}
