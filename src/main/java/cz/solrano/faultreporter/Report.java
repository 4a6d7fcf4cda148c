package cz.solrano.faultreporter;

import android.graphics.Bitmap;
import android.location.Location;

import java.util.Date;

/**
 * One fault report: the photo, where and when it was taken and what the user wrote. The location
 * is null when none was found; the address is then "-".
 */
public class Report {

    private Bitmap bitmap;
    private Location location;
    private String address;
    private Date date;
    private String description;

    /**
     * The references are stored as given. The bitmap and the date are not copied, and there are no
     * setters.
     */
    public Report(Bitmap bitmap, Location location, String address, Date date, String description) {
        this.bitmap = bitmap;
        this.location = location;
        this.address = address;
        this.date = date;
        this.description = description;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Location getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }
}
