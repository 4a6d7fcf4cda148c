/*
 * Value holder for the string text and its int poradi.
 */
package cz.solrano.pepiapp;

public class Text {
    protected String text;
    protected int poradi;

    public Text(String text, int poradi) {
        this.text = text;
        this.poradi = poradi;
    }
}
