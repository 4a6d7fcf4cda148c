/*
 * Burns a report's details into a copy of its photo. process copies the report bitmap, downscales
 * it with resizeBitmap when it has more pixels than MAX_RESOLUTION, then derives text size,
 * margins and spacing from the final pixel count and draws four rows, each over its own background
 * rectangle, near the bottom left. The layout fields are static and every call overwrites them
 * before use.
 */
package cz.solrano.faultreporter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.core.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.Log;

import cz.solrano.pepiapp.R;

import java.util.ArrayList;
import java.util.List;

public class BitmapProcessing {

    private static final String TAG = "BitmapProcessing";

    /**
     * Equals MAX_WIDTH * MAX_HEIGHT, so only photos with more pixels than 1920x1080 are
     * downscaled.
     */
    static final int MAX_RESOLUTION = 2073600;

    private static final int MAX_WIDTH = 1920;
    private static final int MAX_HEIGHT = 1080;

    private static int TEXT_SIZE = 50;
    private static int MARGIN_TEXT = 15;
    private static int PADDING_FROM_BOTTOM = 325;
    private static int PADDING_TEXT_LEFT = 50;
    private static int SPACE_BETWEEN_ROWS = 10;

    static Bitmap process(Context context, Report report) {
        Bitmap.Config config = report.getBitmap().getConfig();
        if (config == null)
            config = Bitmap.Config.ARGB_8888;
        // The copy is mutable so a Canvas can draw on it. getConfig can return null, hence the
        // ARGB_8888 fallback. resizeBitmap recycles only this copy, not the report's bitmap.
        Bitmap bitmap = report.getBitmap().copy(config, true);

        if (bitmap.getWidth() * bitmap.getHeight() > MAX_RESOLUTION)
            bitmap = resizeBitmap(bitmap);
        Log.d(TAG, "Resolution of picture: width: " + String.valueOf(bitmap.getWidth())
                + ", height: " + String.valueOf(bitmap.getHeight()));

        // Set size of text
        TEXT_SIZE = 10 + bitmap.getWidth() * bitmap.getHeight() / 50000;
        MARGIN_TEXT = TEXT_SIZE / 3;
        PADDING_TEXT_LEFT = bitmap.getWidth() / 30;
        SPACE_BETWEEN_ROWS = bitmap.getHeight() / 100;
        // For 1920x1080: TEXT_SIZE = 10 + 2073600 / 50000 = 51 with integer division, MARGIN_TEXT
        // = 17, PADDING_TEXT_LEFT = 64 and SPACE_BETWEEN_ROWS = 10, so PADDING_FROM_BOTTOM = 255 +
        // 68 + 40 = 363.
        PADDING_FROM_BOTTOM = (5 * TEXT_SIZE) + (4 * MARGIN_TEXT) + (4 * SPACE_BETWEEN_ROWS);

        // Create canvas from bitmap
        Canvas canvas = new Canvas(bitmap);

        // Create color for text
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(context, R.color.bitmap_text_color));
        textPaint.setTextSize(TEXT_SIZE);

        // Create color for text background
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.bitmap_background_color));

        // Prepare text
        String lat;
        String lon;

        if (report.getLocation() != null) {
            // Keeps five decimals: 50.0875426 * 100000 = 5008754.26, which rounds to 5008754 and
            // divides back to 50.08754.
            lat = String.valueOf(Math.round(report.getLocation().getLatitude() * 100000) / 100000.0);
            lon = String.valueOf(Math.round(report.getLocation().getLongitude() * 100000) / 100000.0);
        } else {
            lat = "-";
            lon = "-";
        }

        String accuracy = report.getLocation() != null ? String.valueOf((int) report.getLocation().getAccuracy()) : "-";

        // Rozdelim text postupne na radky.
        String locationRow = report.getLocation() == null
                ? context.getString(R.string.report_location) + "---"
                : context.getString(R.string.report_location) + lat + ", " + lon + " (" + accuracy + "m)";
        String addressRow = context.getString(R.string.report_address) + report.getAddress();
        String dateRow = context.getString(R.string.report_date) + DateFormat.format("dd.MM.yyyy HH:mm", report.getDate()).toString();
        String descriptionRow = context.getString(R.string.report_description) + report.getDescription();

        List<String> rows = new ArrayList<>();
        rows.add(dateRow);
        rows.add(locationRow);
        rows.add(addressRow);
        rows.add(descriptionRow);

        // offsetY is the distance from the bottom edge up to the top of the current row, so rows
        // run downward in list order.
        int offsetY = PADDING_FROM_BOTTOM;

        for (String row : rows) {
            // Measure dimensions of text polygon
            Rect bounds = new Rect();
            textPaint.getTextBounds(row, 0, row.length(), bounds);

            int startDrawTextX = PADDING_TEXT_LEFT;
            // With the values above, baselines fall at 1080 + 51 - 363 = 768, then 846, 924 and
            // 1002, each 51 + 17 + 10 = 78 pixels lower.
            int startDrawTextY = bitmap.getHeight() + (int) textPaint.getTextSize() - offsetY;

            offsetY -= (int) textPaint.getTextSize() + MARGIN_TEXT + SPACE_BETWEEN_ROWS;

            // The strip reaches MARGIN_TEXT beyond the measured text on each side. It runs from
            // one text size above the baseline to MARGIN_TEXT below it.
            canvas.drawRect(
                    startDrawTextX - MARGIN_TEXT,
                    startDrawTextY - textPaint.getTextSize(),
                    startDrawTextX + textPaint.measureText(row) + MARGIN_TEXT,
                    startDrawTextY + MARGIN_TEXT,
                    backgroundPaint);

            canvas.drawText(row,
                    startDrawTextX,
                    startDrawTextY,
                    textPaint);
        }

        return bitmap;
    }

    /**
     * Scales the photo to fit within MAX_WIDTH x MAX_HEIGHT (turned for a portrait photo) and keeps
     * the aspect ratio. The input bitmap is recycled, so callers must not use it after this returns.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap) {
        Bitmap resizeBitmap = null;
        boolean isPortrait = bitmap.getHeight() > bitmap.getWidth();

        // The longer side is scaled to at most MAX_WIDTH and the shorter to at most MAX_HEIGHT
        if (isPortrait) {
            // A 3000x4000 portrait photo gives min(1920 / 4000, 1080 / 3000) = 0.36 and becomes
            // 1080x1440. The int casts truncate.
            float ratioAsFloat = Math.min((float) MAX_WIDTH / (float) bitmap.getHeight(), (float) MAX_HEIGHT / (float) bitmap.getWidth());
            int width = (int) (bitmap.getWidth() * ratioAsFloat);
            resizeBitmap = Bitmap.createScaledBitmap(bitmap, width, (int) (bitmap.getHeight() * ratioAsFloat), true);
        } else {
            float ratioAsFloat = Math.min((float) MAX_WIDTH / (float) bitmap.getWidth(), (float) MAX_HEIGHT / (float) bitmap.getHeight());
            int height = (int) (bitmap.getHeight() * ratioAsFloat);
            resizeBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratioAsFloat), height, true);
        }
        bitmap.recycle();
        return resizeBitmap;
    }
}
