package cz.solrano.pepiapp;

import java.util.ArrayList;

//form class with fields
public class Formular {
	String email;
	String confirm;
	ArrayList<FormularField> fields;
	
	/**
	 * e is the target email and c the confirmation text.
	 */
	public Formular(String e, String c){
		email = e;
		confirm = c;
		fields = new ArrayList<>();
	}
	
	protected void addField(String name, String type, ArrayList<String> items){
		fields.add(new FormularField(name, type, items));
	}
	
	//necessary field
	public static class FormularField{
        String nazev;
        String typ;
        ArrayList<String> fieldItems;

        public FormularField(String n, String t, ArrayList<String> i){
            nazev = n;
            typ = t;
            fieldItems = new ArrayList<String>();
            // The new list is replaced by i, so the field shares the caller's list, which may be
            // null.
            fieldItems = i;
        }
    }
}
