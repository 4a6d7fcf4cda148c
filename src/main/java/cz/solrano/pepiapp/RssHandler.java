package cz.solrano.pepiapp;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads an RSS feed and reads its items (title, description, link). fetchXML works in its own
 * thread; parsingInProgress is true while that thread runs and false once it has finished, also
 * when the feed could not be fetched or parsed, so the caller waits with
 * while(rss.parsingInProgress);
 */
public class RssHandler {

    private static final String TAG = "RssHandler";

    private String urlString;
    private Context context;

    /**
     * parseXML replaces the whole list only at the end, so readers see either the old list or the
     * full new one. After a failure the list stays as it was.
     */
    public ArrayList<RssItem> items = new ArrayList<>();
    /**
     * This is volatile so the waiting thread sees the write made on the fetch thread. It starts as
     * true so a caller that waits right after fetchXML cannot pass before the thread has even
     * started.
     */
    public volatile boolean parsingInProgress = true;

    public RssHandler(String url, Context context) {
        this.urlString = url;
        this.context = context;
    }

    public void fetchXML() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(urlString);
                    conn = (HttpURLConnection) url.openConnection();
                    // Times are in ms: 15 s to connect and 10 s for each read.
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream stream = conn.getInputStream();

                    XmlPullParser parser = Xml.newPullParser();
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    // A null encoding lets the parser take the encoding from the XML declaration.
                    parser.setInput(stream, null);
                    parseXML(parser);
                    stream.close();
                } catch (Exception e) {
                    Log.e(TAG, "Error in loading RSS: " + e.getMessage());
                } finally {
                    if (conn != null)
                        conn.disconnect();
                    // Ends the caller's waiting loop
                    parsingInProgress = false;
                }
            }
        });
        thread.start();
    }

    /**
     * Reads every item element. Only the title, description and link inside an item are taken;
     * the channel's own title and link are skipped.
     */
    private void parseXML(XmlPullParser parser) throws Exception {
        ArrayList<RssItem> list = new ArrayList<>();
        RssItem item = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // getName is null for text events. It is only used on start and end tags.
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if (name.equals("item")) {
                    item = new RssItem();
                } else if (item != null) {
                    if (name.equals("title")) {
                        item.title = parser.nextText();
                    } else if (name.equals("description")) {
                        item.description = parser.nextText();
                    } else if (name.equals("link")) {
                        // Only the link is trimmed, since whitespace around a URL would break it.
                        // Titles and descriptions are kept as they are.
                        item.link = parser.nextText().trim();
                    }
                }
            } else if (event == XmlPullParser.END_TAG && name.equals("item") && item != null) {
                list.add(item);
                item = null;
            }
            event = parser.next();
        }
        items = list;
    }

    public static class RssItem {
        /**
         * Elements missing from an item leave empty strings, not null.
         */
        public String title = "";
        public String description = "";
        public String link = "";
    }
}
