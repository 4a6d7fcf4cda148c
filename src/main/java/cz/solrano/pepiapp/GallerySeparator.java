/*
 * Holds a gallery separator's caption text and its ordering number.
 */
package cz.solrano.pepiapp;

public class GallerySeparator {
    protected int poradi;
    protected String text;

    public GallerySeparator(String txt, int p){
        poradi = p;
        text = txt;
    }
}
