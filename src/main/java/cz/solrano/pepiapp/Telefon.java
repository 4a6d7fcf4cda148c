/*
 * Value holder for the strings cislo and text with the int poradi, set by the constructor.
 */
package cz.solrano.pepiapp;

public class Telefon {
    protected String cislo;
    protected String text;
    protected int poradi;

    public Telefon(String cislo, String text, int poradi) {
        this.cislo = cislo;
        this.text = text;
        this.poradi = poradi;
    }
}
