/*
 * Plain data holder for one voucher: id, nazev, popis, img and the Date platnost; the constructor
 * takes img before platnost.
 */
package cz.solrano.pepiapp;

import java.util.Date;

public class Voucher {
    int id;
    String nazev;
    String popis;
    Date platnost;
    String img;


    public Voucher(int id, String nazev, String popis, String img, Date platnost) {
        this.id = id;
        this.nazev = nazev;
        this.popis = popis;
        this.platnost = platnost;
        this.img = img;
    }
}
