/*
 * Value holder pairing the string obrazek with the int poradi; skryt starts false.
 */
package cz.solrano.pepiapp;

public class Obrazek {
    protected String obrazek;
    protected int poradi;
    protected boolean skryt;

    public Obrazek(String obrazek, int poradi) {
        this.obrazek = obrazek;
        this.poradi = poradi;
        this.skryt = false;
    }
}
