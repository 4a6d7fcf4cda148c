/*
 * Value holder for the string video and its int poradi.
 */
package cz.solrano.pepiapp;

public class Video {
    protected String video;
    protected int poradi;

    public Video(String video, int poradi) {
        this.video = video;
        this.poradi = poradi;
    }
}
