/*
 * Sekce turns one stored content entry, identified by id, into Android views: its process methods
 * read rows from Database and append headings, WebViews, images, contact buttons, forms, article
 * lists, vouchers or image grids to LinearLayouts the caller passes in. Slow work runs in
 * AsyncTask subclasses: ClankyLoader and RSSLoader load on a background thread, build their lists
 * in onPostExecute and then dismiss MainActivity's dialog, while MailSender posts a filled-in form
 * and reports the outcome in an AlertDialog. The inner adapters, listeners and comparator serve
 * those lists, grids and ordered content. Little state is shared between calls: px20, px15 and
 * px10 are computed by whichever process method runs first, processFormular stores its layout in
 * ll, and processGalerie sets gwHeight. Several methods cast the Context to a specific activity,
 * so they must be called from that activity.
 */
package cz.solrano.pepiapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import androidx.core.content.FileProvider;
import androidx.appcompat.widget.AppCompatImageView;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

public class Sekce {

    String jmeno;
    String typ;
    String ikona;
    /**
     * id is the key passed to nearly every Database call here, and MailSender sends it as the
     * sekce parameter. vzhledPodstranek is handed to ListAdaptClanky, whose getView uses the
     * no-image row layout for 1 and 3 and the image row layout for every other value.
     */
    int id, vzhledPodstranek;
    /**
     * Set by processGalerie to one third of the target layout's current width. That width is 0
     * until the layout has been measured, so a call made before layout leaves gwHeight at 0.
     */
    int gwHeight;
    /**
     * Assigned only by processFormular, which stores here the layout the form was built into. It
     * is a separate thing from the ll parameter of processRSS and RSSLoader.
     */
    LinearLayout ll;
    /**
     * Pixel sizes derived from density-independent units, with 0 meaning not yet computed. Each
     * process method that uses them checks px20 == 0 and then fills all three at once, so they are
     * computed once per instance and keep the density of the first call. processVoucher reads px20
     * but does not fill it.
     */
    int px20 = 0, px10 = 0, px15 = 0;

    /**
     * Returns true without consulting db; the argument is not read.
     */
    protected boolean getLinkType(Database db) {
        return true;
    }

    /**
     * Leaves typ and ikona null and vzhledPodstranek at 0, which ListAdaptClanky treats as the
     * image-with-title-and-text row style.
     */
    public Sekce(int id, String jmeno){
        this.id = id;
        this.jmeno = jmeno;
    }

    public Sekce(int id, String jmeno, String typ,String ikona, int vzhledPodstranek){
        this.id = id;
        this.jmeno = jmeno;
        this.typ = typ;
        this.ikona = ikona;
        this.vzhledPodstranek = vzhledPodstranek;
    }

    /**
     * Reads the stored link for this id and parses it. Uri.parse throws NullPointerException when
     * db.getLink returns null, and it accepts any other string without validating it.
     */
    protected Uri getLink(Database db){
        String url = db.getLink(id);
        return Uri.parse(url);
    }

    /**
     * Hides l and shows ll as the RSS area before loading starts. c must be a MainActivity: the
     * cast shows that activity's progress dialog here, and RSSLoader.onPostExecute dismisses the
     * activity's dialog field once the feed has been handled.
     */
    protected void processRSS(LinearLayout l, LinearLayout ll, Context c, Database db, BasicSettings bs){
        l.setVisibility(View.GONE);
        ll.setVisibility(View.VISIBLE);
        ll.setBackgroundColor(Color.parseColor(bs.barvaObsah));
        ((MainActivity) c).showProgressDialog();
        // An AsyncTask can execute only once, so a new RSSLoader is created on every call. Calling
        // processRSS twice therefore appends a second list to ll.
        new RSSLoader(l, ll, c, db, bs).execute();
    }

    /**
     * Pauses each WebView in arw so that embedded video playback stops; c is not used. A null arw
     * or a null element raises NullPointerException, which the catch absorbs, and any views after
     * that point stay unpaused.
     */
    public void stopVideos(Context c, ArrayList<WebView> arw) {
        try {
            ListIterator<WebView>iterator = arw.listIterator();
            while(iterator.hasNext()) {
                WebView wv= iterator.next();
                wv.onPause();
            }
        }
        catch (NullPointerException e) {

        }
    }

    /**
     * Shares every image and text stored under (id, -1) through a single ACTION_SEND_MULTIPLE
     * chooser, with images as content URIs and texts joined into the message body.
     */
    protected void sdilej(Context c, Database db) {
        ArrayList<Text> arr = db.getTexty(id, -1);
        ListIterator<Text> li_texty = arr.listIterator();
        ArrayList<Obrazek> arro = db.getObrazky(id, -1);
        ListIterator<Obrazek> li_obrazky = arro.listIterator();
        ArrayList<Uri>urls= new ArrayList<>();
        while (li_obrazky.hasNext()) {
            String temp = li_obrazky.next().obrazek;
            // Maps a stored path to its local copy: the part from the last '/' onward is appended
            // to the files directory, with spaces turned into %20, so 'gallery/my pic.jpg' becomes
            // filesDir + '/my%20pic.jpg'. A path with no '/' makes substring(-1) throw. The
            // authority packageName + '.provider' must match the app's declared FileProvider, and
            // getUriForFile throws IllegalArgumentException for a file outside that provider's
            // configured paths.
            urls.add(FileProvider.getUriForFile(c, c.getPackageName() + ".provider", new File(c.getFilesDir().getAbsolutePath() + "" + temp.substring(temp.lastIndexOf("/")).replace(" ", "%20"))));
        }
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, urls);
        // The receiving app cannot read the content URIs unless this grant travels with the
        // intent.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String textik = "";
        while (li_texty.hasNext()) {
            Text temp = li_texty.next();
            // Text bodies are joined with no separator, in the order getTexty returned them, and
            // the combined string is sent as EXTRA_TEXT.
            textik+= temp.text;
        }
        share.putExtra(Intent.EXTRA_TEXT, textik);
        share.setType("text/html");
        c.startActivity(Intent.createChooser(share, "Share images to.."));
    }

    /**
     * Builds a content page: a heading, then every text, image, video, phone, email, GPS, link
     * button and contact module for this id, ordered by poradi. jeSekce decides whether id goes in
     * as the first Database argument with -1 as the second, or the reverse. When the page holds a
     * video and the device is online, c must be a MainActivity or a ClanekDetailActivity.
     */
    protected void processStranka(LinearLayout layout, Context c, Database db, BasicSettings bs, boolean jeSekce) {
        Resources r = c.getResources();
        // On the first call for this instance, 20 and 15 dp are converted to pixels using the
        // current display metrics; later calls reuse the cached values.
        if(px20 == 0){
            px20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, r.getDisplayMetrics());
            px15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, r.getDisplayMetrics());
            px10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, r.getDisplayMetrics());
        }

        TextView jmenoPodstranky = new TextView(c);
        jmenoPodstranky.setTextColor(Color.parseColor(bs.barvaHlavickyText));
        jmenoPodstranky.setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
        jmenoPodstranky.setText(jmeno.toUpperCase());
        jmenoPodstranky.setTextSize(20);
        jmenoPodstranky.setPadding(px10, 10, px10, 10);
        LinearLayout.LayoutParams nadpisLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Negative side margins of px10 let the heading bar reach past the parent's horizontal
        // padding by that amount on each side. The px10 bottom margin separates the bar from the
        // content below it.
        nadpisLayoutParams.setMargins(-px10, 0, -px10, px10);
        jmenoPodstranky.setLayoutParams(nadpisLayoutParams);
        layout.addView(jmenoPodstranky);

        // All element types go into one Object list so the comparator can interleave them by
        // poradi. Any element whose class name matches no branch in the loop below produces no
        // view.
        ArrayList<Object> arrayCelkem = new ArrayList<>();
        if(jeSekce) {
            arrayCelkem.addAll(db.getTexty(id, -1));
            arrayCelkem.addAll(db.getObrazky(id, -1));
            arrayCelkem.addAll(db.getVidea(id, -1));
            arrayCelkem.addAll(db.getTelefony(id, -1));
            arrayCelkem.addAll(db.getButtonsEmail(id, -1));
            arrayCelkem.addAll(db.getButtonsGPS(id, -1));
            arrayCelkem.addAll(db.getButtonsLink(id, -1));
            arrayCelkem.addAll(db.getContactModules(id, -1));
        }
        else {
            arrayCelkem.addAll(db.getTexty( -1,id));
            arrayCelkem.addAll(db.getObrazky( -1,id));
            arrayCelkem.addAll(db.getVidea( -1,id));
            arrayCelkem.addAll(db.getTelefony( -1,id));
            arrayCelkem.addAll(db.getButtonsEmail( -1,id));
            arrayCelkem.addAll(db.getButtonsGPS( -1,id));
            arrayCelkem.addAll(db.getButtonsLink( -1,id));
            arrayCelkem.addAll(db.getContactModules( -1,id));
        }
        // Collections.sort is stable, so elements that share a poradi keep the insertion order
        // above: texts, images, videos, phones, email, GPS and link buttons, then contact modules.
        Collections.sort(arrayCelkem, new CustomComparator());
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // contentWidth is the screen width minus 20 dp. Worked example: a 1080 px screen at
        // density 3 gives ceil(60) = 60 and contentWidth 1020, and contentHeight = 1020 / 3 * 0.7
        // = 238, which becomes the CSS pixel height of embedded video frames.
        int padding_left_padding_right = (int) Math.ceil(dm.density * 20);
        int contentWidth = (size.x - padding_left_padding_right);
        int contentHeight = (int) (contentWidth / dm.density * 0.7);

        // A View can have only one parent, so this ImageView and the WebView below are prepared in
        // advance and replaced with fresh instances each time one is added to layout.
        ImageView imageView = new ImageView(c);
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageViewLayoutParams.setMargins(0, 10, 0, 10);
        imageView.setLayoutParams(imageViewLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundColor(Color.parseColor(bs.barvaObsah));

        WebView wv = new WebView(c);
        wv.setBackgroundColor(Color.parseColor(bs.barvaObsah));
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.getSettings().setJavaScriptEnabled(true);
        ListIterator<Object> li_okolo = arrayCelkem.listIterator();

        while(li_okolo.hasNext()){
            Object okolo = li_okolo.next();
            // The branch is chosen by comparing getSimpleName(), so classes are matched by simple
            // name only. A subclass with a different name falls through every branch and adds
            // nothing.
            if(okolo.getClass().getSimpleName().compareTo("Text")==0){
                Text text_fragment = ((Text) okolo);
                // The inline style zeroes horizontal margins and padding and sets the content text
                // colour. bs.css is appended after these rules, so its rules of equal specificity
                // win. loadData takes the charset from the MIME string.
                wv.loadData("<style>*{margin-left:0;margin-right:0;padding-left:0;padding-right:0;color:" + bs.barvaObsahText + ";}" +
                        " td{padding:5px 10px;} table{width:100%!important;} strong{color:inherit;} " + bs.css  + "</style><div>" + text_fragment.text, "text/html; charset=UTF-8", null);
                layout.addView(wv);
                // The WebView just added now belongs to layout, so the next text or video gets a
                // new one with the same cache, colour and JavaScript settings.
                wv = new WebView(c);
                wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                wv.setBackgroundColor(Color.parseColor(bs.barvaObsah));
                wv.getSettings().setJavaScriptEnabled(true);
            }
            else if(okolo.getClass().getSimpleName().compareTo("Obrazek")==0) {
                Obrazek o = ((Obrazek) okolo);
                // An image flagged skryt produces no view and leaves the prepared ImageView unused
                // for the next image.
                if (!o.skryt) {
                    //Set width and height according sizes in params
                    Bitmap b = BasicSettings.decodeSampledBitmapFromFile(c.getFilesDir().getAbsolutePath() + "" + o.obrazek.substring(o.obrazek.lastIndexOf("/")).replace(" ", "%20"), contentWidth, contentWidth);

                    BitmapDrawable pict = new BitmapDrawable(c.getResources(), b);
                    int width = pict.getIntrinsicWidth();
                    int height = 0;
                    // Scales the height so the image fills contentWidth while keeping its aspect
                    // ratio. Example: an intrinsic size of 500 x 375 with contentWidth 1020 gives
                    // 375 * 1020 / 500 = 765. Multiplying before dividing keeps integer precision,
                    // and the width check avoids division by zero.
                    if (width != 0) {
                        height = pict.getIntrinsicHeight() * contentWidth / width;
                    }
                    imageView.setImageDrawable(pict);
                    imageView.getLayoutParams().width = contentWidth;
                    imageView.getLayoutParams().height = height;
                    // Tapping the image opens the stored file in an external viewer through
                    // ZoomImageClickListener.
                    imageView.setOnClickListener(new ZoomImageClickListener(o.obrazek, c));
                    layout.addView(imageView);
                    imageView = new ImageView(c);
                    imageView.setAdjustViewBounds(true);
                    LinearLayout.LayoutParams imageViewLayoutParams_temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageViewLayoutParams_temp.setMargins(0, 10, 0, 10);
                    imageView.setLayoutParams(imageViewLayoutParams_temp);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
            else if(okolo.getClass().getSimpleName().compareTo("Video")==0) {
                Video v = (Video) okolo;
                // Video frames need a network connection. Without one, an EmptyVideoView
                // placeholder half as tall as contentWidth takes the video's place.
                if (MainActivity.isInternetConnectionActive(c)) {
                    wv.getSettings().setPluginState(WebSettings.PluginState.ON);
                    // Supplies the bitmap that WebView shows as the video poster before playback
                    // starts, decoded from the video_empty drawable.
                    wv.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public Bitmap getDefaultVideoPoster() {
                            return BitmapFactory.decodeResource(c.getResources(), R.drawable.video_empty);
                        }
                    });
                    // v.video is appended to the YouTube embed path, and the frame height is
                    // contentHeight, which is 238 px with the numbers traced above.
                    wv.loadData("<style>*{margin-left:0;margin-right:0;padding-left:0;padding-right:0;color:" + bs.barvaObsahText + ";} td{padding:5px 10px;} table{width:100%!important;} strong{color:inherit;}</style><div><iframe style='width:100%!important;height:" + String.valueOf(contentHeight) + "px;' src='https://www.youtube.com/embed/" + v.video + "' frameborder='0' ></iframe>", "text/html; charset=UTF-8", null);
                    // Adding the WebView to the hosting activity's videoViews list is what allows
                    // stopVideos to pause it later. Any context whose class is not named
                    // MainActivity is cast to ClanekDetailActivity, so another activity type
                    // throws ClassCastException.
                    if (c.getClass().getSimpleName().compareTo("MainActivity") == 0) {
                        ((MainActivity) c).videoViews.add(wv);
                    } else {
                        ((ClanekDetailActivity) c).videoViews.add(wv);
                    }
                    layout.addView(wv);
                    // The replacement WebView gets only cache, colour and JavaScript settings;
                    // plugin state and the chrome client are set per video.
                    wv = new WebView(c);
                    wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    wv.setBackgroundColor(Color.parseColor(bs.barvaObsah));
                    wv.getSettings().setJavaScriptEnabled(true);
                } else {
                    EmptyVideoView v2 = new EmptyVideoView(c);
                    v2.setMinimumHeight((int) (contentWidth * 0.5));
                    layout.addView(v2);
                }
            }
            else if(okolo.getClass().getSimpleName().compareTo("Telefon")==0){
                // The plain View created first is immediately replaced by the inflated
                // button_contact layout. Because it is inflated with a null parent, the root's
                // layout_ attributes are not applied, and addView gives the view the LinearLayout
                // defaults.
                View v = new View(c);
                LayoutInflater inflaterbt = LayoutInflater.from(c);
                v = inflaterbt.inflate(R.layout.button_contact, null);
                ((LinearLayout)v.findViewById(R.id.item_button_bg)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                ((TextView)v.findViewById(R.id.item_button_text)).setTextColor(Color.parseColor(bs.barvaHlavickyText));
                TextView tw = ((TextView)v.findViewById(R.id.item_button_text));
                Telefon temp = (Telefon)okolo;
                tw.setText(temp.text);
                // decodeResource returns an immutable bitmap, so a mutable ARGB_8888 copy is made
                // before it is passed to ColorChanger along with the header text colour.
                Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_phone).copy(Bitmap.Config.ARGB_8888, true);
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                final String cislo = temp.cislo;
                v.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialler with the number already filled in and
                        // leaves placing the call to the user, so no call permission is needed.
                        String phone = "tel:" + cislo;
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(phone));
                        c.startActivity(intent);
                    }

                });
                layout.addView(v);
            }
            else if(okolo.getClass().getSimpleName().compareTo("ButtonLink")==0){
                View v = new View(c);
                LayoutInflater inflaterbt = LayoutInflater.from(c);
                v = inflaterbt.inflate(R.layout.button_contact, null);
                ((LinearLayout)v.findViewById(R.id.item_button_bg)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                ((TextView)v.findViewById(R.id.item_button_text)).setTextColor(Color.parseColor(bs.barvaHlavickyText));
                TextView tw = ((TextView)v.findViewById(R.id.item_button_text));
                ButtonLink temp = (ButtonLink)okolo;
                tw.setText(temp.text);
                Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_link).copy(Bitmap.Config.ARGB_8888, true);
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                final String link = temp.link;
                v.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // ACTION_VIEW hands the link to whichever app handles its scheme.
                        // startActivity throws ActivityNotFoundException when no app does.
                        intent.setData(Uri.parse(link));
                        c.startActivity(intent);
                    }

                });
                layout.addView(v);
            }
            else if(okolo.getClass().getSimpleName().compareTo("ButtonEmail")==0){
                View v = new View(c);
                LayoutInflater inflaterbt = LayoutInflater.from(c);
                v = inflaterbt.inflate(R.layout.button_contact, null);
                ((LinearLayout)v.findViewById(R.id.item_button_bg)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                ((TextView)v.findViewById(R.id.item_button_text)).setTextColor(Color.parseColor(bs.barvaHlavickyText));
                TextView tw = ((TextView)v.findViewById(R.id.item_button_text));
                ButtonEmail temp = (ButtonEmail)okolo;
                tw.setText(temp.text);
                Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_email).copy(Bitmap.Config.ARGB_8888, true);
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                final String email = temp.email;
                v.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Intent.setData clears any type set before it, so this intent carries
                        // only the mailto URI. Uri.fromParts encodes the address as the
                        // scheme-specific part.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setType("text/plain");
                        emailIntent.setData(Uri.fromParts("mailto", email, null));
                        c.startActivity(emailIntent);
                    }

                });
                layout.addView(v);
            }
            else if(okolo.getClass().getSimpleName().compareTo("ButtonGPS")==0){
                View v = new View(c);
                LayoutInflater inflaterbt = LayoutInflater.from(c);
                v = inflaterbt.inflate(R.layout.button_contact, null);
                ((LinearLayout)v.findViewById(R.id.item_button_bg)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                ((TextView)v.findViewById(R.id.item_button_text)).setTextColor(Color.parseColor(bs.barvaHlavickyText));
                TextView tw = ((TextView)v.findViewById(R.id.item_button_text));
                ButtonGPS temp = (ButtonGPS)okolo;
                tw.setText(temp.text);
                Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_gps).copy(Bitmap.Config.ARGB_8888, true);
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                // The target is a navigation URI built from the raw lat and lon text. For example,
                // lat 49.5 and lon 16.2 give google.navigation:q=49.5,16.2.
                final String gps = "google.navigation:q=" + temp.lat + "," + temp.lon;
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intentb2 = new Intent(Intent.ACTION_VIEW);
                        intentb2.setData(Uri.parse(gps));
                        c.startActivity(intentb2);
                    }
                });
                layout.addView(v);
            }
            else if(okolo.getClass().getSimpleName().compareTo("ContactModule")==0){
                View v = new View(c);
                LayoutInflater inflaterbt = LayoutInflater.from(c);
                v = inflaterbt.inflate(R.layout.contact_module, null);
                final ContactModule temp = (ContactModule)okolo;
                if(temp.phone.compareTo("")==0){
                    v.findViewById(R.id.contact_module_phone).setVisibility(View.GONE);
                }
                else {
                    ((LinearLayout) v.findViewById(R.id.contact_module_phone)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                    Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_phone).copy(Bitmap.Config.ARGB_8888, true);
                    ((ImageView) v.findViewById(R.id.contact_module_phone_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                    ((ImageView) v.findViewById(R.id.contact_module_phone_ikona)).setMaxHeight(40);
                    final String cislo = temp.phone;
                    ((LinearLayout)v.findViewById(R.id.contact_module_phone)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            String phone = "tel:" + cislo;
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(phone));
                            c.startActivity(intent);
                        }
                    });
                }
                if(temp.email.compareTo("")==0){
                    v.findViewById(R.id.contact_module_email).setVisibility(View.GONE);
                }
                else {
                    ((LinearLayout) v.findViewById(R.id.contact_module_email)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                    Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_email).copy(Bitmap.Config.ARGB_8888, true);
                    ((ImageView) v.findViewById(R.id.contact_module_email_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                    ((ImageView) v.findViewById(R.id.contact_module_email_ikona)).setMaxHeight(40);
                    final String email = temp.email;
                    ((LinearLayout)v.findViewById(R.id.contact_module_email)).setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            emailIntent.setType("text/plain");
                            emailIntent.setData(Uri.fromParts("mailto", email, null));
                            c.startActivity(emailIntent);
                        }

                    });
                }
                if(temp.link.compareTo("")==0){
                    v.findViewById(R.id.contact_module_link).setVisibility(View.GONE);
                }
                else {
                    ((LinearLayout) v.findViewById(R.id.contact_module_link)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                    Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_link).copy(Bitmap.Config.ARGB_8888, true);
                    ((ImageView) v.findViewById(R.id.contact_module_link_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                    ((ImageView) v.findViewById(R.id.contact_module_link_ikona)).setMaxHeight(40);
                    final String link = temp.link;
                    ((LinearLayout)v.findViewById(R.id.contact_module_link)).setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        c.startActivity(intent);
                        }

                    });
                }
                if(temp.lat.compareTo("")==0){
                    v.findViewById(R.id.contact_module_gps).setVisibility(View.GONE);
                }
                else {
                    ((LinearLayout) v.findViewById(R.id.contact_module_gps)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                    Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_gps).copy(Bitmap.Config.ARGB_8888, true);
                    ((ImageView) v.findViewById(R.id.contact_module_gps_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                    ((ImageView) v.findViewById(R.id.contact_module_gps_ikona)).setMaxHeight(40);
                    final String gps = "google.navigation:q=" + temp.lat + "," + temp.lon;
                    ((LinearLayout)v.findViewById(R.id.contact_module_gps)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intentb2 = new Intent(Intent.ACTION_VIEW);
                            intentb2.setData(Uri.parse(gps));
                            c.startActivity(intentb2);
                        }
                    });
                }
                layout.addView(v);
            }
        }
    }

    /**
     * Builds the same ordered content as processStranka, always passing id as the first argument,
     * then appends the form from db.getForm(id) and a submit button. Online videos are registered
     * with the activity as in processStranka, and MailSender's success dialog casts c to
     * MainActivity.
     */
    protected void processFormular(LinearLayout layout, final Context c, Database db, BasicSettings bs) {
        if(px20 == 0){
            Resources r = c.getResources();
            px20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, r.getDisplayMetrics());
            px15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, r.getDisplayMetrics());
            px10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, r.getDisplayMetrics());
        }

        TextView jmenoPodstranky = new TextView(c);
        jmenoPodstranky.setTextColor(Color.parseColor(bs.barvaHlavickyText));
        jmenoPodstranky.setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
        jmenoPodstranky.setText(jmeno.toUpperCase());
        jmenoPodstranky.setTextSize(20);
        jmenoPodstranky.setPadding(px10, 10, px10, 10);
        LinearLayout.LayoutParams nadpisLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nadpisLayoutParams.setMargins(-px10, 0, -px10, px10);
        jmenoPodstranky.setLayoutParams(nadpisLayoutParams);
        layout.addView(jmenoPodstranky);


        // There is no jeSekce switch here: every query is made with (id, -1).
        ArrayList<Object> arr = new ArrayList<>();
        arr.addAll(db.getTexty(id, -1));
        arr.addAll(db.getObrazky( id, -1));
        arr.addAll(db.getVidea(id, -1));
        arr.addAll(db.getTelefony(id, -1));
        arr.addAll(db.getButtonsEmail(id, -1));
        arr.addAll(db.getButtonsGPS(id, -1));
        arr.addAll(db.getButtonsLink(id, -1));
        arr.addAll(db.getContactModules(id, -1));
        Collections.sort(arr, new CustomComparator());
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int padding_left_padding_right = (int) Math.ceil(dm.density * 20);
        int contentWidth = (size.x - padding_left_padding_right);
        int contentHeight = (int) (contentWidth / dm.density * 0.7);

        ImageView imageView = new ImageView(c);
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageViewLayoutParams.setMargins(0, 10, 0, 10);
        imageView.setLayoutParams(imageViewLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundColor(Color.parseColor(bs.barvaObsah));

        WebView wv = new WebView(c);
        wv.setBackgroundColor(Color.parseColor(bs.barvaObsah));
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.getSettings().setJavaScriptEnabled(true);
        ListIterator<Object> li_okolo = arr.listIterator();

        while(li_okolo.hasNext()){
            Object okolo = li_okolo.next();
            // The branches of this loop match those in processStranka one for one; the only
            // difference is the video chrome client.
            if(okolo.getClass().getSimpleName().compareTo("Text")==0){
                Text text_fragment = ((Text) okolo);
                wv.loadData("<style>*{margin-left:0;margin-right:0;padding-left:0;padding-right:0;color:" + bs.barvaObsahText + ";}" +
                        " td{padding:5px 10px;} table{width:100%!important;} strong{color:inherit;} " + bs.css + "</style><div>" + text_fragment.text, "text/html; charset=UTF-8", null);
                layout.addView(wv);
                wv = new WebView(c);
                wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                wv.setBackgroundColor(Color.parseColor(bs.barvaObsah));
                wv.getSettings().setJavaScriptEnabled(true);
            }
            else if(okolo.getClass().getSimpleName().compareTo("Obrazek")==0) {
                Obrazek o = ((Obrazek) okolo);
                if (!o.skryt) {
                    //Set width and height according sizes in params
                    Bitmap b = BasicSettings.decodeSampledBitmapFromFile(c.getFilesDir().getAbsolutePath() + "" + o.obrazek.substring(o.obrazek.lastIndexOf("/")).replace(" ", "%20"), contentWidth, contentWidth);

                    BitmapDrawable pict = new BitmapDrawable(c.getResources(), b);
                    int width = pict.getIntrinsicWidth();
                    int height = 0;
                    if (width != 0) {
                        height = pict.getIntrinsicHeight() * contentWidth / width;
                    }
                    imageView.setImageDrawable(pict);
                    imageView.getLayoutParams().width = contentWidth;
                    imageView.getLayoutParams().height = height;
                    imageView.setOnClickListener(new ZoomImageClickListener(o.obrazek, c));
                    layout.addView(imageView);
                    imageView = new ImageView(c);
                    imageView.setAdjustViewBounds(true);
                    LinearLayout.LayoutParams imageViewLayoutParams_temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageViewLayoutParams_temp.setMargins(0, 10, 0, 10);
                    imageView.setLayoutParams(imageViewLayoutParams_temp);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
            else if(okolo.getClass().getSimpleName().compareTo("Video")==0) {
                Video v = (Video) okolo;
                if (MainActivity.isInternetConnectionActive(c)) {
                    wv.getSettings().setPluginState(WebSettings.PluginState.ON);
                    // This video WebView gets a plain WebChromeClient, so the video_empty poster
                    // override used in processStranka is absent here.
                    wv.setWebChromeClient(new WebChromeClient());
                    wv.loadData("<style>*{margin-left:0;margin-right:0;padding-left:0;padding-right:0;color:" + bs.barvaObsahText + ";} td{padding:5px 10px;} table{width:100%!important;} strong{color:inherit;}</style><div><iframe style='width:100%!important;height:" + String.valueOf(contentHeight) + "px;' src='https://www.youtube.com/embed/" + v.video + "' frameborder='0' ></iframe>", "text/html; charset=UTF-8", null);
                    if (c.getClass().getSimpleName().compareTo("MainActivity") == 0) {
                        ((MainActivity) c).videoViews.add(wv);
                    } else {
                        ((ClanekDetailActivity) c).videoViews.add(wv);
                    }
                    layout.addView(wv);
                    wv = new WebView(c);
                    wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    wv.setBackgroundColor(Color.parseColor(bs.barvaObsah));
                    wv.getSettings().setJavaScriptEnabled(true);
                } else {
                    EmptyVideoView v2 = new EmptyVideoView(c);
                    v2.setMinimumHeight((int) (contentWidth * 0.5));
                    layout.addView(v2);
                }
            }
            else if(okolo.getClass().getSimpleName().compareTo("Telefon")==0){
                View v = new View(c);
                LayoutInflater inflaterbt = LayoutInflater.from(c);
                v = inflaterbt.inflate(R.layout.button_contact, null);
                ((LinearLayout)v.findViewById(R.id.item_button_bg)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                ((TextView)v.findViewById(R.id.item_button_text)).setTextColor(Color.parseColor(bs.barvaHlavickyText));
                TextView tw = ((TextView)v.findViewById(R.id.item_button_text));
                Telefon temp = (Telefon)okolo;
                tw.setText(temp.text);
                Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_phone).copy(Bitmap.Config.ARGB_8888, true);
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                final String cislo = temp.cislo;
                v.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        String phone = "tel:" + cislo;
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(phone));
                        c.startActivity(intent);
                    }

                });
                layout.addView(v);
            }
            else if(okolo.getClass().getSimpleName().compareTo("ButtonLink")==0){
                View v = new View(c);
                LayoutInflater inflaterbt = LayoutInflater.from(c);
                v = inflaterbt.inflate(R.layout.button_contact, null);
                ((LinearLayout)v.findViewById(R.id.item_button_bg)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                ((TextView)v.findViewById(R.id.item_button_text)).setTextColor(Color.parseColor(bs.barvaHlavickyText));
                TextView tw = ((TextView)v.findViewById(R.id.item_button_text));
                ButtonLink temp = (ButtonLink)okolo;
                tw.setText(temp.text);
                Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_link).copy(Bitmap.Config.ARGB_8888, true);
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                final String link = temp.link;
                v.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        c.startActivity(intent);
                    }

                });
                layout.addView(v);
            }
            else if(okolo.getClass().getSimpleName().compareTo("ButtonEmail")==0){
                View v = new View(c);
                LayoutInflater inflaterbt = LayoutInflater.from(c);
                v = inflaterbt.inflate(R.layout.button_contact, null);
                ((LinearLayout)v.findViewById(R.id.item_button_bg)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                ((TextView)v.findViewById(R.id.item_button_text)).setTextColor(Color.parseColor(bs.barvaHlavickyText));
                TextView tw = ((TextView)v.findViewById(R.id.item_button_text));
                ButtonEmail temp = (ButtonEmail)okolo;
                tw.setText(temp.text);
                Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_email).copy(Bitmap.Config.ARGB_8888, true);
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                final String email = temp.email;
                v.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setType("text/plain");
                        emailIntent.setData(Uri.fromParts("mailto", email, null));
                        c.startActivity(emailIntent);
                    }

                });
                layout.addView(v);
            }
            else if(okolo.getClass().getSimpleName().compareTo("ButtonGPS")==0){
                View v = new View(c);
                LayoutInflater inflaterbt = LayoutInflater.from(c);
                v = inflaterbt.inflate(R.layout.button_contact, null);
                ((LinearLayout)v.findViewById(R.id.item_button_bg)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                ((TextView)v.findViewById(R.id.item_button_text)).setTextColor(Color.parseColor(bs.barvaHlavickyText));
                TextView tw = ((TextView)v.findViewById(R.id.item_button_text));
                ButtonGPS temp = (ButtonGPS)okolo;
                tw.setText(temp.text);
                Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_gps).copy(Bitmap.Config.ARGB_8888, true);
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                ((ImageView)v.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                final String gps = "google.navigation:q=" + temp.lat + "," + temp.lon;
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intentb2 = new Intent(Intent.ACTION_VIEW);
                        intentb2.setData(Uri.parse(gps));
                        c.startActivity(intentb2);
                    }
                });
                layout.addView(v);
            }
            else if(okolo.getClass().getSimpleName().compareTo("ContactModule")==0){
                View v = new View(c);
                LayoutInflater inflaterbt = LayoutInflater.from(c);
                v = inflaterbt.inflate(R.layout.contact_module, null);
                final ContactModule temp = (ContactModule)okolo;
                if(temp.phone.compareTo("")==0){
                    v.findViewById(R.id.contact_module_phone).setVisibility(View.GONE);
                }
                else {
                    ((LinearLayout) v.findViewById(R.id.contact_module_phone)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                    Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_phone).copy(Bitmap.Config.ARGB_8888, true);
                    ((ImageView) v.findViewById(R.id.contact_module_phone_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                    ((ImageView) v.findViewById(R.id.contact_module_phone_ikona)).setMaxHeight(40);
                    final String cislo = temp.phone;
                    ((LinearLayout)v.findViewById(R.id.contact_module_phone)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            String phone = "tel:" + cislo;
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(phone));
                            c.startActivity(intent);
                        }
                    });
                }
                if(temp.email.compareTo("")==0){
                    v.findViewById(R.id.contact_module_email).setVisibility(View.GONE);
                }
                else {
                    ((LinearLayout) v.findViewById(R.id.contact_module_email)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                    Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_email).copy(Bitmap.Config.ARGB_8888, true);
                    ((ImageView) v.findViewById(R.id.contact_module_email_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                    ((ImageView) v.findViewById(R.id.contact_module_email_ikona)).setMaxHeight(40);
                    final String email = temp.email;
                    ((LinearLayout)v.findViewById(R.id.contact_module_email)).setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            emailIntent.setType("text/plain");
                            emailIntent.setData(Uri.fromParts("mailto", email, null));
                            c.startActivity(emailIntent);
                        }

                    });
                }
                if(temp.link.compareTo("")==0){
                    v.findViewById(R.id.contact_module_link).setVisibility(View.GONE);
                }
                else {
                    ((LinearLayout) v.findViewById(R.id.contact_module_link)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                    Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_link).copy(Bitmap.Config.ARGB_8888, true);
                    ((ImageView) v.findViewById(R.id.contact_module_link_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                    ((ImageView) v.findViewById(R.id.contact_module_link_ikona)).setMaxHeight(40);
                    final String link = temp.link;
                    ((LinearLayout)v.findViewById(R.id.contact_module_link)).setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(link));
                            c.startActivity(intent);
                        }

                    });
                }
                if(temp.lat.compareTo("")==0){
                    v.findViewById(R.id.contact_module_gps).setVisibility(View.GONE);
                }
                else {
                    ((LinearLayout) v.findViewById(R.id.contact_module_gps)).setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
                    Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.ico_gps).copy(Bitmap.Config.ARGB_8888, true);
                    ((ImageView) v.findViewById(R.id.contact_module_gps_ikona)).setImageBitmap(ColorChanger.changeImageColor(bm, Color.parseColor(bs.barvaHlavickyText)));
                    ((ImageView) v.findViewById(R.id.contact_module_gps_ikona)).setMaxHeight(40);
                    final String gps = "google.navigation:q=" + temp.lat + "," + temp.lon;
                    ((LinearLayout)v.findViewById(R.id.contact_module_gps)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intentb2 = new Intent(Intent.ACTION_VIEW);
                            intentb2.setData(Uri.parse(gps));
                            c.startActivity(intentb2);
                        }
                    });
                }
                layout.addView(v);
            }
        }

        // Form fields are handled in the order f.fields lists them. poleF gets one FormObject per
        // field, in the same order, holding the widgets that the submit button reads later.
        Formular f = db.getForm(id);
        ListIterator<Formular.FormularField>li = f.fields.listIterator();
        final ArrayList<FormObject>poleF = new ArrayList<>();


        while(li.hasNext()){

            Formular.FormularField ff = li.next();
            // A nadpis field adds a 20 sp title and a separator line. Its FormObject holds no
            // widgets and is rendered as an h2 in the message.
            if(ff.typ.compareTo("nadpis")==0){
                TextView tv = new TextView(c);
                tv.setText(ff.nazev);
                tv.setTextColor(Color.parseColor(bs.barvaObsahText));
                tv.setPadding(0,30,0,5);
                tv.setTextSize(20);
                layout.addView(tv);
                LinearLayout ll = new LinearLayout(c);
                // FrameLayout.LayoutParams are not LinearLayout params, so addView converts them.
                // The 1 px height survives the conversion, and the background colour turns the
                // strip into a line in the content text colour.
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
                ll.setLayoutParams(flp);
                ll.setBackgroundColor(Color.parseColor(bs.barvaObsahText));
                layout.addView(ll);
                poleF.add(new FormObject(ff.nazev, "nadpis"));
            }
            else if(ff.typ.compareTo("text")==0){
                TextView tv = new TextView(c);
                tv.setText(ff.nazev);
                tv.setTextColor(Color.parseColor(bs.barvaObsahText));
                tv.setPadding(0,10,0,5);
                tv.setTypeface(tv.getTypeface(),Typeface.BOLD);
                layout.addView(tv);
                EditText et = new EditText(c);
                et.setBackgroundResource(R.drawable.form_field_bg);
                et.setPadding(10,5,10,5);
                et.setTextColor(Color.BLACK);
                layout.addView(et);
                poleF.add(new FormObject(ff.nazev, "text"));
                // The EditText is stored as element 0 of polozky, which is the index vyhodnotPole
                // reads for text, textarea and number fields.
                poleF.get(poleF.size()-1).polozky.add(et);
            }
            else if(ff.typ.compareTo("textarea")==0){
                TextView tv = new TextView(c);
                tv.setText(ff.nazev);
                tv.setTextColor(Color.parseColor(bs.barvaObsahText));
                tv.setPadding(0,10,0,5);
                tv.setTypeface(tv.getTypeface(),Typeface.BOLD);
                layout.addView(tv);
                EditText et = new EditText(c);
                et.setMinLines(5);
                et.setBackgroundResource(R.drawable.form_field_bg);
                et.setPadding(10,5,10,5);
                et.setTextColor(Color.BLACK);
                layout.addView(et);
                poleF.add(new FormObject(ff.nazev, "textarea"));
                poleF.get(poleF.size()-1).polozky.add(et);
            }
            else if(ff.typ.compareTo("number")==0){
                TextView tv = new TextView(c);
                tv.setText(ff.nazev);
                tv.setTextColor(Color.parseColor(bs.barvaObsahText));
                tv.setPadding(0,10,0,5);
                tv.setTypeface(tv.getTypeface(),Typeface.BOLD);
                layout.addView(tv);
                EditText et = new EditText(c);
                // TYPE_CLASS_NUMBER brings up a numeric keyboard, but the value is still read back
                // as plain text.
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                et.setBackgroundResource(R.drawable.form_field_bg);
                et.setPadding(10,5,10,5);
                et.setTextColor(Color.BLACK);
                layout.addView(et);
                poleF.add(new FormObject(ff.nazev, "number"));
                poleF.get(poleF.size()-1).polozky.add(et);
            }
            else if(ff.typ.compareTo("checkbox")==0){
                TextView tv = new TextView(c);
                tv.setText(ff.nazev);
                tv.setTextColor(Color.parseColor(bs.barvaObsahText));
                tv.setPadding(0,10,0,5);
                tv.setTypeface(tv.getTypeface(),Typeface.BOLD);
                layout.addView(tv);
                // One CheckBox is created per entry in fieldItems, and all are stored in polozky
                // in list order, which is the order in which ticked labels appear in the message.
                ListIterator<String>li_items = ff.fieldItems.listIterator();
                poleF.add(new FormObject(ff.nazev, "checkbox"));
                while(li_items.hasNext()){
                    CheckBox et = new CheckBox(c);
                    et.setText(li_items.next());
                    et.setTextColor(Color.parseColor(bs.barvaObsahText));
                    layout.addView(et);
                    poleF.get(poleF.size()-1).polozky.add(et);
                }
            }
            else if(ff.typ.compareTo("select")==0){
                TextView tv = new TextView(c);
                tv.setText(ff.nazev);
                tv.setTextColor(Color.parseColor(bs.barvaObsahText));
                tv.setPadding(0,10,0,5);
                tv.setTypeface(tv.getTypeface(),Typeface.BOLD);
                layout.addView(tv);
                Spinner s = new Spinner(c);
                ArrayAdapter<String> ad ;
                // The Spinner shows fieldItems through an ArrayAdapter and starts on the first
                // entry, so vyhodnotPole reads that entry if the user never changes the selection.
                ad = new ArrayAdapter<String>(c, android.R.layout.simple_spinner_item, ff.fieldItems);
                ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                s.setAdapter(ad);
                s.setBackgroundResource(R.drawable.form_field_bg);
                s.setPadding(10,5,10,5);
                layout.addView(s);
                poleF.add(new FormObject(ff.nazev, "select"));
                poleF.get(poleF.size()-1).polozky.add(s);
            }
        }
        // Keeps a reference to the form's layout in the ll field.
        this.ll = layout;
        final Button bt = new Button(c);
        bt.setText(f.confirm);
        bt.setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
        bt.setTextColor(Color.parseColor(bs.barvaHlavickyText));
        LinearLayout.LayoutParams trl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        trl.setMargins(0,20,0,0);
        bt.setLayoutParams(trl);
        // Values are read when the button is pressed, not when the form is built. Each FormObject
        // renders its current widget state as an HTML fragment, and the fragments are joined in
        // field order. An AsyncTask runs only once, so each press creates and starts a new
        // MailSender.
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String zprava = "";
                ListIterator<FormObject>li_o = poleF.listIterator();
                while(li_o.hasNext()){
                    FormObject fo = li_o.next();
                    zprava+=fo.vyhodnotPole();
                }
                MailSender m = new MailSender(zprava, c);
                m.execute();
            }
        });
        layout.addView(bt);

    }
    /**
     * Posts the form message to a fixed HTTPS endpoint off the main thread and shows the outcome.
     * doInBackground returns either 'ok' or 'chyba', and onPostExecute branches on that string.
     */
    class MailSender extends AsyncTask<String,Void,String> {
        private String mail;
        Context c;

        protected MailSender(String mail, Context c) {
            this.mail = mail;
            this.c = c;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            try{
                // The body is form-encoded: the message is URL-encoded as UTF-8, and id from the
                // enclosing Sekce is sent as sekce. Example: the message <h2>A</h2> with id 12
                // becomes zprava=%3Ch2%3EA%3C%2Fh2%3E&sekce=12.
                String data = "zprava=" + URLEncoder.encode(mail, "UTF-8")+"&sekce="+String.valueOf(id);
                URL urlob = new URL("https://forms.example/app-manager/device-data-loader/send-app-form.php");
                connection = (HttpURLConnection)urlob.openConnection();
                // A 10 s read timeout and a 15 s connect timeout limit how long an unresponsive
                // network holds the task. Exceeding either throws an exception, and the result is
                // 'chyba'.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // After URLEncoder the body contains only ASCII characters, so getBytes() counts
                // one byte per character and the fixed length matches what PrintWriter writes.
                connection.setFixedLengthStreamingMode(data.getBytes().length);

                //send the POST out
                PrintWriter out = new PrintWriter(connection.getOutputStream());
                out.print(data);
                // Closing the PrintWriter flushes the body into the connection's stream; the
                // request is not complete until that happens.
                out.close();

                // Opening the input stream waits for the server's reply. HttpURLConnection throws
                // IOException here for HTTP status 400 and above, which leads to the catch and the
                // 'chyba' result. The response text is collected but does not affect the result.
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();
                connection.disconnect();
                return "ok";
            }
            catch(Exception e){
                // Every exception, whether from encoding, the network or the server status, is
                // reported the same way, after the connection has been released.
                if(connection != null){
                    connection.disconnect();
                }
                return "chyba";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the exact string 'ok' counts as success; anything else, including a network
            // failure, shows the error dialog.
            if(result.compareTo("ok")==0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(c);
                builder.setTitle("Formul\ufffd\ufffd byl odesl\ufffdn");
                // Pressing OK on the success dialog casts c to MainActivity and selects item 0, so
                // this path requires the form to have been shown from a MainActivity.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User clicked OK button
                        ((MainActivity) c).selectItem(0);
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else{
                AlertDialog.Builder builder = new AlertDialog.Builder(c);
                builder.setTitle("Formul\ufffd\ufffd nelze odeslat");
                builder.setMessage("Pro odesl\ufffdn\ufffd formul\ufffd\ufffde je zapot\ufffdeb\ufffd p\ufffdipojen\ufffd k internetu");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User clicked OK button
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Pairs a form field's title and typ with the widgets that hold its value. typ decides both
     * how vyhodnotPole reads polozky and how it formats the fragment.
     */
    class FormObject{
        String title;
        String typ;
        ArrayList<Object>polozky;

        public FormObject(String title, String typ) {
            this.title = title;
            this.typ = typ;
            this.polozky = new ArrayList<>();
        }

        /**
         * Uses the given list directly as polozky.
         */
        public FormObject(String title, String typ, ArrayList<Object> polozky) {
            this.title = title;
            this.typ = typ;
            this.polozky = polozky;
        }

        /**
         * Renders the field as one HTML fragment. Text, textarea and number fields share one
         * format: for example, title Age with input 42 becomes <p><strong>Age:</strong>42</p>. A
         * typ that matches no branch returns the empty string and adds nothing to the message.
         */
        public String vyhodnotPole(){
            String output = "";

            if(typ.compareTo("nadpis")==0){
                output ="<h2>"+title+"</h2>";
            }
            else if(typ.compareTo("text")==0){
                output ="<p><strong>"+title+":</strong>"+((EditText)polozky.get(0)).getText().toString()+"</p>";
            }
            else if(typ.compareTo("textarea")==0){
                output ="<p><strong>"+title+":</strong>"+((EditText)polozky.get(0)).getText().toString()+"</p>";
            }
            else if(typ.compareTo("number")==0){
                output ="<p><strong>"+title+":</strong>"+((EditText)polozky.get(0)).getText().toString()+"</p>";
            }
            else if(typ.compareTo("checkbox")==0){
                // Example: items A, B and C with A and C ticked render as
                // <p><strong>Title:</strong>A, C</p>. With nothing ticked, only the title appears
                // inside the paragraph.
                output ="<p><strong>"+title+":</strong>";
                ListIterator<Object>li_okolo = polozky.listIterator();
                // prvni stays true until the first ticked box. After that, each further ticked box is
                // preceded by a comma.
                boolean prvni = true;
                while(li_okolo.hasNext()){
                    CheckBox cb = (CheckBox)li_okolo.next();
                    if(cb.isChecked()){
                        if(!prvni){
                            output+=", ";
                        }
                        else{
                            prvni = false;
                        }
                        output+=cb.getText();
                    }
                }
                output+="</p>";
            }
            else if(typ.compareTo("select")==0){
                // getSelectedItem returns the chosen fieldItems string from the Spinner's adapter.
                output ="<p><strong>"+title+":</strong>"+((Spinner)polozky.get(0)).getSelectedItem().toString()+"</p>";
            }

            return output;
        }

    }
    /**
     * Starts loading the article list for this id without showing a dialog.
     * ClankyLoader.onPostExecute dismisses MainActivity's dialog field, so c must be a
     * MainActivity whose dialog already exists.
     */
    public void startClankyLoader(LinearLayout l, LinearLayout ll, Context c, Database db, BasicSettings bs){
        new ClankyLoader(l,ll,c,db,bs).execute("");
    }

    /**
     * Reads articles on a background thread, then builds the list on the main thread, where view
     * work must happen.
     */
    protected class ClankyLoader extends AsyncTask<String, Void, String> {
        LinearLayout firstLayout;
        LinearLayout secondLayout;
        Context context;
        Database database;
        BasicSettings settings;
        ArrayList<Clanek>cl ;

        public ClankyLoader(LinearLayout firstLayout, LinearLayout secondLayout, Context context, Database database, BasicSettings settings){
            this.firstLayout = firstLayout;
            this.secondLayout = secondLayout;
            this.context = context;
            this.database = database;
            this.settings = settings;
            cl = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... params) {
            // Replaces the empty list created in the constructor. onPostExecute runs after this
            // method returns, and AsyncTask makes the assignment visible there.
            cl = database.getClanky(id);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // processClanky receives the stored layouts and the loaded list. The dialog dismissed
            // afterwards belongs to MainActivity, so context must be one.
            processClanky(this.firstLayout, this.secondLayout, this.context, this.database, this.settings, this.cl);
            ((MainActivity)this.context).dialog.dismiss();
        }

    }

    /**
     * Fetches and parses the feed for this id off the main thread, then shows the items as a
     * ListView in secondLayout.
     */
    protected class RSSLoader extends AsyncTask<String, Void, String> {
        LinearLayout firstLayout;
        LinearLayout secondLayout;
        Context context;
        Database database;
        BasicSettings settings;
        ArrayList<RssHandler.RssItem>rsit ;

        public RSSLoader(LinearLayout firstLayout, LinearLayout secondLayout, Context context, Database database, BasicSettings settings){
            this.firstLayout = firstLayout;
            this.secondLayout = secondLayout;
            this.context = context;
            this.database = database;
            this.settings = settings;
            rsit = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... params) {
            // The handler is built from the feed link stored for this id. After fetchXML, the loop
            // below spins until parsingInProgress becomes false, and only then are the items read.
            RssHandler rss = new RssHandler(database.getRssLink(id), context);
            rss.fetchXML();
            while(rss.parsingInProgress);
            rsit = rss.items;
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            ListView lv = new ListView(context);
            lv.setAdapter(new ListAdaptRss(context, rsit, settings));
            lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            lv.setDivider(new ColorDrawable(Color.parseColor(settings.barvaObsahText)));
            lv.setDividerHeight(1);
            lv.setItemsCanFocus(false);
            // The list is added only when the feed produced at least one item. The dialog is
            // dismissed either way, and the cast requires context to be a MainActivity.
            if(rsit.size()>0) {
                secondLayout.addView(lv);
            }
            ((MainActivity)this.context).dialog.dismiss();
        }

    }

    /**
     * Shows an article list: a heading, an optional intro image, the intro HTML, then a ListView
     * of cl sized to show every row. firstLayout is made visible and secondLayout is hidden.
     */
    protected void processClanky(LinearLayout firstLayout, LinearLayout secondLayout, Context c, Database db, BasicSettings bs, final ArrayList<Clanek>cl) {
        if(px20 == 0){
            Resources r = c.getResources();
            px20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, r.getDisplayMetrics());
            px15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, r.getDisplayMetrics());
            px10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, r.getDisplayMetrics());
        }

        TextView jmenoPodstranky = new TextView(c);
        jmenoPodstranky.setTextColor(Color.parseColor(bs.barvaHlavickyText));
        jmenoPodstranky.setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
        jmenoPodstranky.setText(jmeno.toUpperCase());
        jmenoPodstranky.setTextSize(20);
        jmenoPodstranky.setPadding(px10, 10, px10, 10);
        LinearLayout.LayoutParams nadpisLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nadpisLayoutParams.setMargins(-px10, 0, -px10, px10);
        jmenoPodstranky.setLayoutParams(nadpisLayoutParams);

        //Add heading of this page to layout
        firstLayout.addView(jmenoPodstranky);

        // An empty intro image path skips the image block entirely.
        String uvodniObrazek = db.getClankyUvodImage(id);

        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int padding_left_padding_right = (int) Math.ceil(dm.density * 20);
        int contentWidth = (size.x - padding_left_padding_right);

        if (uvodniObrazek.compareTo("") != 0) {
            ImageView imageView = new ImageView(c);
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            imageViewLayoutParams.setMargins(0, 10, 0, 10);
            imageView.setLayoutParams(imageViewLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            imageView.setBackgroundColor(Color.parseColor(bs.barvaObsah));
            // Drawable.createFromPath returns null when the file is missing or cannot be decoded;
            // the image is then left out.
            Drawable pict = Drawable.createFromPath(c.getFilesDir().getAbsolutePath() + "" +uvodniObrazek.substring(uvodniObrazek.lastIndexOf("/")).replace(" ", "%20"));
            if (pict != null) {
                // Scales the image to contentWidth while keeping its aspect ratio. For example, an
                // intrinsic size of 600 x 400 with contentWidth 1020 gives 400 * 1020 / 600 = 680.
                int height = pict.getIntrinsicHeight() * contentWidth / pict.getIntrinsicWidth();
                imageView.setImageDrawable(pict);
                imageView.getLayoutParams().width = contentWidth;
                imageView.getLayoutParams().height = height;
                firstLayout.addView(imageView);
            }
        }
        WebView wv = new WebView(c);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setBackgroundColor(Color.parseColor(bs.barvaObsah));
        wv.setBackgroundColor(Color.parseColor(bs.barvaObsah));
        // The intro HTML from the database is wrapped in a div that carries the content text
        // colour, after the same style reset used for content texts.
        wv.loadData("<style>* {margin-left:0;margin-right:0;padding-left:0;padding-right:0;color:"+bs.barvaObsahText+";} td{padding:5px 10px;} table{width:100%!important;} strong{color:inherit;}</style><div style='color:"+bs.barvaObsahText+";'>" + db.getClankyUvod(id) + "</div>", "text/html; charset=UTF-8", null);
        wv.setPadding(-10, 0, -10, 0);
        firstLayout.addView(wv);
        ListView lv = new ListView(c);
        lv.setAdapter(new ListAdaptClanky(c, cl, contentWidth, bs, vzhledPodstranek));
        lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        lv.setDivider(new ColorDrawable(Color.parseColor(bs.barvaObsahText)));
        lv.setDividerHeight(1);
        // The tapped row's article opens in ClanekDetailActivity, with its id under 'sekce' and
        // its nadpis under 'nazev'. The lookup indexes cl by position.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Clanek clanek = cl.get(position);
                Intent intent = new Intent(c, ClanekDetailActivity.class);
                intent.putExtra("sekce", clanek.id);
                intent.putExtra("nazev", clanek.nadpis);
                c.startActivity(intent);
            }
        });
        firstLayout.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.GONE);
        // setListViewHeightBasedOnItems reads the ListView's layout params, so it must run after
        // the setLayoutParams call above. It fixes the height to the total of all rows, so the
        // whole list is laid out inside firstLayout.
        setListViewHeightBasedOnItems(lv);
        firstLayout.addView(lv);
    }

    /**
     * Rebuilds the voucher list from scratch. firstLayout is cleared first, so repeated calls
     * replace the list instead of adding to it. bs.checkVouchers and checkVoucherImages run before
     * the database is read for the list.
     */
    protected void processVouchers(final LinearLayout firstLayout, LinearLayout secondLayout, Context c, Database db, BasicSettings bs) {
        bs.checkVouchers(db);
        bs.checkVoucherImages(db);
        firstLayout.removeAllViews();

        if(px20 == 0){
            Resources r = c.getResources();
            px20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, r.getDisplayMetrics());
            px15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, r.getDisplayMetrics());
            px10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, r.getDisplayMetrics());
        }

        TextView jmenoPodstranky = new TextView(c);
        jmenoPodstranky.setTextColor(Color.parseColor(bs.barvaHlavickyText));
        jmenoPodstranky.setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
        // Unlike the other pages, this heading is fixed text rather than jmeno.
        jmenoPodstranky.setText("APP Kupóny");
        jmenoPodstranky.setTextSize(20);
        jmenoPodstranky.setPadding(px10, 10, px10, 10);
        LinearLayout.LayoutParams nadpisLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nadpisLayoutParams.setMargins(-px10, 0, -px10, px10);
        jmenoPodstranky.setLayoutParams(nadpisLayoutParams);

        //Add heading of this page to layout
        firstLayout.addView(jmenoPodstranky);

        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int padding_left_padding_right = (int) Math.ceil(dm.density * 20);
        int contentWidth = (size.x - padding_left_padding_right);
        final ArrayList<Voucher>cl = db.getVouchers();
        ListView lv = new ListView(c);
        lv.setAdapter(new ListAdaptVouchers(c, cl, contentWidth, bs));
        lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Dividers use the background colour at px10 height, so they appear as gaps between
        // voucher rows rather than lines.
        lv.setDivider(new ColorDrawable(Color.parseColor(bs.barvaObsah)));
        lv.setDividerHeight(px10);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a voucher opens VoucherDetailActivity with its id under 'voucher' and
                // its nazev under 'nazev'.
                Voucher vo = cl.get(position);
                Intent intent = new Intent(c, VoucherDetailActivity.class);
                intent.putExtra("voucher", vo.id);

                intent.putExtra("nazev", vo.nazev);
                c.startActivity(intent);
            }
        });
        firstLayout.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.GONE);
        // Uses the voucher variant of the height helper, which counts one divider fewer than there
        // are rows and adds no extra pixels.
        setListViewHeightBasedOnItemsVouchers(lv);

        firstLayout.addView(lv);
    }

    /**
     * Fills the views of a VoucherDetailActivity for the voucher whose id matches this Sekce's id.
     * c must be that activity, since every view lookup casts it.
     */
    protected void processVoucher(Context c, Database db, BasicSettings bs) {
        Voucher vo = db.getVoucher(id);

        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Padding here is px20 on each side. px20 is filled only by the other process methods, so
        // on an instance where none of them has run it is 0 and contentWidth equals the full
        // screen width.
        int padding_left_padding_right = px20*2;
        int contentWidth = (size.x - padding_left_padding_right);


        ((TextView)((VoucherDetailActivity)c).findViewById(R.id.voucherNadpis)).setText(vo.nazev);

        ImageView imageView = (ImageView)((VoucherDetailActivity)c).findViewById(R.id.voucherImage);
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        imageViewLayoutParams.setMargins(0, 0, 0, 0);
        imageView.setLayoutParams(imageViewLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundColor(Color.WHITE);

        WebView wv = (WebView)((VoucherDetailActivity)c).findViewById(R.id.voucherPopis);
        wv.setBackgroundColor(Color.WHITE);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.getSettings().setJavaScriptEnabled(true);

        // The image is decoded at contentWidth bounds from its local copy, using the same
        // last-segment and %20 path rule as elsewhere.
        Bitmap b = BasicSettings.decodeSampledBitmapFromFile(c.getFilesDir().getAbsolutePath() + "" + vo.img.substring(vo.img.lastIndexOf("/")).replace(" ", "%20"), contentWidth, contentWidth);

        BitmapDrawable pict  = new BitmapDrawable(c.getResources(), b);
        int width = pict.getIntrinsicWidth();
        int height = 0;
        if (width != 0){
            height = pict.getIntrinsicHeight() * contentWidth / width;
        }

            imageView.setImageDrawable(pict);
            // Tapping the image opens it in an external viewer.
            imageView.setOnClickListener(new ZoomImageClickListener(vo.img, c));

        // The validity date is formatted as a two-digit day and month and a four-digit year
        // separated by dots, then shown in bold after the localized label.
        String formattedDate = DateFormat.format("dd.MM.yyyy", vo.platnost).toString();
        String textPlatnosti = "<strong>" + c.getResources().getString(R.string.platnost_kuponu_do) + "</strong> " + formattedDate;


        LinearLayout.LayoutParams wpl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        wpl.setMargins(px10,0,px10,0);
        wv.setLayoutParams(wpl);

        // The description and validity text are centred in black on the white WebView, independent
        // of the app's colour settings.
        wv.loadData("<style>*{text-align:center;margin-left:0;margin-right:0;padding-left:0;padding-right:0;color:#000000;}" +
                " td{padding:5px 10px;} table{width:100%!important;} strong{color:inherit;}</style><div><p>" +
                vo.popis + "</p><p>"+textPlatnosti+"</p>", "text/html; charset=UTF-8", null);

        // A per-voucher boolean in the ApplicationSettings preferences, keyed vou- plus the id
        // (vou-7 for id 7), records redemption. When it is false or absent, the activity attaches
        // its click handler to the button. When it is true, the button is hidden with INVISIBLE,
        // which keeps its space in the layout.
        if(!c.getSharedPreferences("ApplicationSettings", Context.MODE_PRIVATE).getBoolean("vou-"+String.valueOf(id),false)) {
            Button bt = (Button)((VoucherDetailActivity)c).findViewById(R.id.uplatnitKupon);
            ((VoucherDetailActivity) c).setClickListener(bt);
        }
        else {
            ((VoucherDetailActivity) c).findViewById(R.id.uplatnitKupon).setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Opens ClanekDetailActivity with the same two extras that processClanky's item click sends.
     */
    public class ClanekOnClickListener implements View.OnClickListener{
        int id;
        String nazev;
        Context c;

        public ClanekOnClickListener(int id, String nazev, Context c) {
            this.id = id;
            this.nazev = nazev;
            this.c = c;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(this.c, ClanekDetailActivity.class);
            intent.putExtra("sekce", this.id);
            intent.putExtra("nazev", this.nazev);
            c.startActivity(intent);
        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById. nahled stays null for
     * the no-image layouts.
     */
    static class ViewHolder{
        TextView nadpis;
        TextView text;
        ImageView nahled;
    }

    static class RssViewHolder{
        TextView nadpis;
        TextView text;
    }

    /**
     * vzhledPodstranek chooses the row style: 0 is an image with title and text, 1 is title and
     * text, 2 is an image with a title of up to three lines, and 3 is title only. getView uses the
     * image layout for every value other than 1 and 3 but loads images only for 0 and 2.
     */
    public class ListAdaptClanky extends BaseAdapter{
        private ArrayList<Clanek> clanky;
        private Context c;
        private int width;
        private LayoutInflater inflater;
        String textColor;
        String logo;
        int vzhledPodstranek;

        public ListAdaptClanky(Context c, ArrayList<Clanek> clanky, int width, BasicSettings bs, int vzhledPodstranek) {
            this.vzhledPodstranek = vzhledPodstranek;
            this.clanky = clanky;
            this.c = c;
            this.width = width;
            inflater = LayoutInflater.from(c);
            if(vzhledPodstranek==0 || vzhledPodstranek ==2){
                inflater.inflate(R.layout.list_item_clanek, null);
            }
            else{
                inflater.inflate(R.layout.list_item_clanek_no_image, null);
            }
            textColor = bs.barvaObsahText;
            logo = bs.logo;
        }

        @Override
        public int getCount() {
            return clanky.size();
        }

        @Override
        public Object getItem(int position) {
            return clanky.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; click handling here uses position rather than the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                holder = new ViewHolder();
                if(vzhledPodstranek==1 || vzhledPodstranek ==3) {
                    convertView = inflater.inflate(R.layout.list_item_clanek_no_image, null);
                    holder.nadpis = (TextView)convertView.findViewById(R.id.listItemNoImgClanekNadpis);
                    holder.nadpis.setTextColor(Color.parseColor(textColor));
                    holder.text = (TextView)convertView.findViewById(R.id.listItemNoImgClanekText);
                    holder.text.setTextColor(Color.parseColor(textColor));
                    // In the no-image layout, style 3 hides the text view so the row shows only
                    // the title.
                    if(vzhledPodstranek==3){
                        holder.text.setVisibility(View.GONE);
                    }
                }
                else{
                    convertView = inflater.inflate(R.layout.list_item_clanek, null);
                    holder.nahled = (ImageView)convertView.findViewById(R.id.listItemClanekImage);
                    // Thumbnails are square at a quarter of the content width, for example 255 px
                    // for a width of 1020. The same value is passed to ImageLoader as its decode
                    // size.
                    holder.nahled.getLayoutParams().height = width/4;
                    holder.nahled.getLayoutParams().width = width/4;
                    holder.nadpis = (TextView)convertView.findViewById(R.id.listItemClanekNadpis);
                    holder.nadpis.setMaxLines(1);
                    holder.nadpis.setEllipsize(TextUtils.TruncateAt.END);
                    holder.nadpis.setTextColor(Color.parseColor(textColor));
                    holder.text = (TextView)convertView.findViewById(R.id.listItemClanekText);
                    holder.text.setTextColor(Color.parseColor(textColor));
                    holder.text.setMaxLines(3);
                    holder.text.setEllipsize(TextUtils.TruncateAt.END);
                    // Style 2 hides the intro text and lets the title use up to three lines
                    // instead of one.
                    if(vzhledPodstranek==2){
                        holder.text.setVisibility(View.GONE);
                        holder.nadpis.setMaxLines(3);
                    }
                }

                // The holder is stored once per new row. A recycled convertView was created by
                // this adapter with the same vzhledPodstranek, so the cast back to ViewHolder
                // matches.
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.nadpis.setText(clanky.get(position).nadpis);
            holder.text.setText(clanky.get(position).uvodniText);
            if(vzhledPodstranek==0 || vzhledPodstranek == 2) {
                // A new ImageLoader runs on every bind and decodes uvodniObrazek, or the logo when
                // that path is empty, into the row's thumbnail.
                new ImageLoader().execute(holder.nahled, clanky.get(position).uvodniObrazek, c, logo, width / 4);
            }
            return convertView;
        }
    }

    /**
     * Binds RSS items to list_item_rss rows that show the title and the description rendered from
     * HTML.
     */
    public class ListAdaptRss extends BaseAdapter{
        ArrayList<RssHandler.RssItem> clanky;
        private LayoutInflater inflater;
        String textColor;
        String bgColor;
        Context context;

        public ListAdaptRss(Context c, ArrayList<RssHandler.RssItem> clanky, BasicSettings bs) {
            this.clanky = clanky;
            inflater = LayoutInflater.from(c);
            inflater.inflate(R.layout.list_item_rss, null);
            textColor = bs.barvaObsahText;
            bgColor = bs.barvaObsah;
            context = c;
        }

        @Override
        public int getCount() {
            return clanky.size();
        }

        @Override
        public Object getItem(int position) {
            return clanky.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RssViewHolder holder;
            if(convertView==null){
                holder = new RssViewHolder();
                convertView = inflater.inflate(R.layout.list_item_rss, null);
                holder.nadpis = (TextView)convertView.findViewById(R.id.listItemRssTitle);
                holder.nadpis.setTextColor(Color.parseColor(textColor));
                holder.text = (TextView)convertView.findViewById(R.id.listItemRssText1);
                holder.text.setTextColor(Color.parseColor(textColor));
                convertView.setTag(holder);
            }
            else{
                holder = (RssViewHolder)convertView.getTag();
            }
            holder.nadpis.setText(clanky.get(position).title);
            // From API 24 the flagged fromHtml overload is used. Older releases have only the
            // single-argument form, and the NewApi suppression covers that split.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.text.setText(Html.fromHtml(clanky.get(position).description, Html.FROM_HTML_MODE_LEGACY));
            }
            else{
                holder.text.setText(Html.fromHtml(clanky.get(position).description));
            }
            // A fresh listener is set on every bind, so a recycled row opens the link of the item
            // it currently shows.
            convertView.setOnClickListener(new RssOnClickListener(clanky.get(position).link, context));
            return convertView;
        }
    }

    /**
     * Holds one link and opens it with ACTION_VIEW on click. Uri.parse throws NullPointerException
     * for a null link.
     */
    public class RssOnClickListener implements View.OnClickListener{
        String link;
        Context context;

        public RssOnClickListener(String link, Context context){
            this.context = context;
            this.link = link;
        }

        @Override
        public void onClick(View view){
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link));
            context.startActivity(intent);
        }
    }

    /**
     * Opens the local copy of a stored image in an external image viewer.
     */
    public class ZoomImageClickListener implements View.OnClickListener {
        String uri;
        Context c;
        public ZoomImageClickListener(String uri, Context c) {
            this.uri = uri;
            this.c = c;
        }

        @Override
        public void onClick(View view) {
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uses the same path rule as elsewhere: the files directory plus the last '/'
                // segment, with spaces replaced by %20.
                File file = new File(c.getFilesDir().getAbsolutePath() + "" + uri.substring(uri.lastIndexOf("/")).replace(" ", "%20"));
                Uri uriOut = FileProvider.getUriForFile(c, c.getApplicationContext()
                        .getPackageName() + ".provider", file);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when c is not an activity, and
                // the read grant lets the viewer open the content URI. Any exception, such as a
                // file outside the provider's paths or no installed viewer, leaves the tap without
                // effect.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uriOut, "image/*");
                c.startActivity(intent);
            }
            catch(Exception e){

            }
        }
    }

    /**
     * Orders content elements by their poradi field. An object whose simple class name is not one
     * of the eight listed content types counts as poradi 0.
     */
    public class CustomComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            int o1poradi = 0;
            int o2poradi = 0;

            if(o1.getClass().getSimpleName().compareTo("Text")==0){
                o1poradi = ((Text)o1).poradi;
            }
            else if(o1.getClass().getSimpleName().compareTo("Obrazek")==0){
                o1poradi = ((Obrazek)o1).poradi;
            }
            else if(o1.getClass().getSimpleName().compareTo("Video")==0){
                o1poradi = ((Video)o1).poradi;
            }
            else if(o1.getClass().getSimpleName().compareTo("Telefon")==0){
                o1poradi = ((Telefon)o1).poradi;
            }
            else if(o1.getClass().getSimpleName().compareTo("ButtonLink")==0){
                o1poradi = ((ButtonLink)o1).poradi;
            }
            else if(o1.getClass().getSimpleName().compareTo("ButtonEmail")==0){
                o1poradi = ((ButtonEmail)o1).poradi;
            }
            else if(o1.getClass().getSimpleName().compareTo("ButtonGPS")==0){
                o1poradi = ((ButtonGPS)o1).poradi;
            }
            else if(o1.getClass().getSimpleName().compareTo("ContactModule")==0){
                o1poradi = ((ContactModule)o1).poradi;
            }




            if(o2.getClass().getSimpleName().compareTo("Text")==0){
                o2poradi = ((Text)o2).poradi;
            }
            else if(o2.getClass().getSimpleName().compareTo("Obrazek")==0){
                o2poradi = ((Obrazek)o2).poradi;
            }
            else if(o2.getClass().getSimpleName().compareTo("Video")==0){
                o2poradi = ((Video)o2).poradi;
            }
            else if(o2.getClass().getSimpleName().compareTo("Telefon")==0){
                o2poradi = ((Telefon)o2).poradi;
            }
            else if(o2.getClass().getSimpleName().compareTo("ButtonLink")==0){
                o2poradi = ((ButtonLink)o2).poradi;
            }
            else if(o2.getClass().getSimpleName().compareTo("ButtonEmail")==0){
                o2poradi = ((ButtonEmail)o2).poradi;
            }
            else if(o2.getClass().getSimpleName().compareTo("ButtonGPS")==0){
                o2poradi = ((ButtonGPS)o2).poradi;
            }
            else if(o2.getClass().getSimpleName().compareTo("ContactModule")==0){
                o2poradi = ((ContactModule)o2).poradi;
            }


            // Equal poradi values compare as equal, so items with the same poradi keep the order
            // they were added in.
            if(o1poradi > o2poradi){
                return 1;
            }
            else if(o1poradi < o2poradi){
                return -1;
            }
            return 0;
        }
    }

    /**
     * Fixes a ListView's height so that every row fits. Worked example: three rows measuring 100
     * px, no padding and a 1 px divider give 300 + 3 * 1 + 20 = 323 px. Returns false and changes
     * nothing when no adapter is set.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();
            int totalItemsHeight = listView.getPaddingTop() + listView.getPaddingBottom();
            // Before the list has been laid out, getWidth() is 0; the rows are then measured at
            // the width of the screen.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth() : listView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);

            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Each row is requested from the adapter with no recycled view, so getView builds
                // a new row for every position.
                View item = listAdapter.getView(itemPos, null, listView);

                if (item != null) {
                    // Rows inflated without a parent may have no layout params, and giving them
                    // wrap-content params lets measure run.
                    item.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                            , RelativeLayout.LayoutParams.WRAP_CONTENT));
                    // A height spec of 0 is MeasureSpec.UNSPECIFIED, so each row takes its natural
                    // height at the given width.
                    item.measure(widthSpec, 0);
                    totalItemsHeight += item.getMeasuredHeight();
                }
            }

            // One divider is counted per row, and 20 px are added at the end, so the list has some
            // slack below its last row.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems);


            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight+20;
            listView.setLayoutParams(params);
            listView.requestLayout();
            return true;

        } else {
            return false;
        }

    }

    /**
     * Voucher variant: rows are measured with no width limit, and dividers are counted only
     * between rows. Example: three rows of 200 px with a 30 px divider give 600 + 2 * 30 = 660 px.
     */
    public static boolean setListViewHeightBasedOnItemsVouchers(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row is measured at
                // its natural width.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }

    /**
     * Loads a thumbnail off the main thread. execute must receive, in this order, the ImageView,
     * the image path, a Context, the logo path and the size as an Integer, because doInBackground
     * unpacks and casts them by position.
     */
    private class ImageLoader extends AsyncTask<Object, String, Drawable> {
        Context c ;
        String logo;
        int width;
        private Drawable loadedDrawable = null;
        private String uri ="";
        private ImageView view;

        @Override
        protected Drawable doInBackground(Object... arg) {

            view = (ImageView)arg[0];
            uri = (String)arg[1];
            c = (Context)arg[2];
            logo = (String)arg[3];
            width = (int)arg[4];
            // A non-empty path is decoded from its local copy at width x width bounds. An empty
            // path falls back to the logo, which is decoded at full size and without the %20
            // replacement.
            if(uri.compareTo("")!=0) {
                loadedDrawable = new BitmapDrawable(c.getResources(), BasicSettings.decodeSampledBitmapFromFile(c.getFilesDir().getAbsolutePath() + "" + uri.substring(uri.lastIndexOf("/")).replace(" ", "%20"), width, width));
            }
            else{
                loadedDrawable = new BitmapDrawable(c.getResources(), BitmapFactory.decodeFile(c.getFilesDir().getAbsolutePath() + "" + logo.substring(logo.lastIndexOf("/"))));
            }
            return loadedDrawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // onPostExecute runs on the main thread, the only place the ImageView may be changed.
            // The BitmapDrawable constructor never returns null, so result is non-null whenever
            // doInBackground returns normally.
            if( result != null && view != null ) {

                view.setImageDrawable(loadedDrawable);
            }
        }
    }

    /**
     * A square image cell: passing the width spec as the height spec makes the measured height
     * equal the width the grid assigns.
     */
    public class GridViewItem extends AppCompatImageView{
        public GridViewItem(Context context) {
            super(context);
        }

        public GridViewItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public GridViewItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

        }
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        }
    }

    /**
     * A GridView that reports the full height of all its rows instead of a single screen's worth.
     */
    public class MyGridView extends GridView {

        public MyGridView(Context context,
                          AttributeSet attrs) {
            super(context, attrs);
        }

        public MyGridView(Context context) {
            super(context);
        }

        public MyGridView(Context context, AttributeSet attrs, int defStyle){
            super(context, attrs, defStyle);

        }
        @Override
        public void onMeasure(int widthMeasureSpec,
                                 int heightMeasureSpec) {
            // AT_MOST with Integer.MAX_VALUE >> 2 (536870911) sets a bound no content reaches, so
            // every row is measured. The shift keeps the size within the 30 bits MeasureSpec
            // reserves for it, leaving the mode bits intact.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

        }

    }

    /**
     * Builds an image gallery: a heading, then either a single grid of every image under (id, -1)
     * or one grid per group marked by the gallery separators.
     */
    protected void processGalerie(LinearLayout l, Context c, Database db, BasicSettings bs) {
        if(px20 == 0){
            Resources r = c.getResources();
            px20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, r.getDisplayMetrics());
            px15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, r.getDisplayMetrics());
            px10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, r.getDisplayMetrics());
        }

        // l.getWidth() is 0 until l has been laid out, so gwHeight is 0 when this runs before the
        // first layout pass.
        gwHeight = l.getWidth()/3;

        TextView jmenoPodstranky = new TextView(c);
        jmenoPodstranky.setTextColor(Color.parseColor(bs.barvaHlavickyText));
        jmenoPodstranky.setBackgroundColor(Color.parseColor(bs.barvaHlavicky));
        jmenoPodstranky.setText(jmeno.toUpperCase());
        jmenoPodstranky.setTextSize(20);
        jmenoPodstranky.setPadding(px10, 10, px10, 10);
        LinearLayout.LayoutParams nadpisLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nadpisLayoutParams.setMargins(-px10, 0, -px10, px10);
        jmenoPodstranky.setLayoutParams(nadpisLayoutParams);
        l.addView(jmenoPodstranky);

        ArrayList<GallerySeparator> separatory = db.getGallerySeparators(id);
        if(separatory.size()==0){
            //přidej jen celou skupinu
            ArrayList<Obrazek> arro = db.getObrazky(id, -1);
            processGalleryGroup(l,c,arro);
        }
        else{
            ArrayList<Obrazek> arro ;

            ListIterator<GallerySeparator>li_seps = separatory.listIterator();
            String nazevPrdate = "";
            int puvpor = -1;
            // puvpor holds the previous separator's poradi (-1 before the first) and nazevPrdate
            // its text. Each separator closes the range from puvpor to its own poradi. Example
            // with separators at 0 (A), 5 (B) and 9 (C): the first only records A; at 5, images
            // between 0 and 5 appear under A; at 9, images between 5 and 9 appear under B; after
            // the loop, images from 9 on appear under C.
            while(li_seps.hasNext()){
                GallerySeparator gs = li_seps.next();
                if(puvpor==-1){
                    // A first separator with poradi above 0 leaves images before it, which form an
                    // untitled group that is shown only if non-empty.
                    if(gs.poradi>0){
                        int pordo = gs.poradi;
                        arro = db.getObrazkyByPoradi(id,puvpor,pordo);

                        if(!arro.isEmpty()){
                            processGalleryGroup(l,c,arro);
                        }
                        nazevPrdate = gs.text;
                        puvpor = gs.poradi;
                    }
                    else{
                        nazevPrdate = gs.text;
                        puvpor = gs.poradi;
                    }
                }
                else{
                    int pordo = gs.poradi;
                    arro = db.getObrazkyByPoradi(id,puvpor,pordo);

                    // A range that returns no images adds neither a title nor a grid, but the
                    // separator's text still becomes the title of the next group.
                    if(!arro.isEmpty()){
                        //udělej si název skupiny
                        TextView tname = new TextView(c);
                        tname.setTextColor(Color.parseColor(bs.barvaObsahText));
                        tname.setText(nazevPrdate);
                        tname.setTextSize(20);
                        tname.setPadding(px10, 20, px10, 10);
                        l.addView(tname);
                        processGalleryGroup(l,c,arro);
                    }
                    nazevPrdate = gs.text;
                    puvpor = gs.poradi;
                }

            }
            ///////připočti poslední
            ArrayList<Obrazek> arr_posledni ;
            // The last group runs from the final separator with -1 as an open end. Unlike the
            // earlier groups, its title and grid are added even when it holds no images.
            arr_posledni = db.getObrazkyByPoradi(id,puvpor,-1);
            //udělej si název skupiny
            TextView tname = new TextView(c);
            tname.setTextColor(Color.parseColor(bs.barvaObsahText));
            tname.setText(nazevPrdate);
            tname.setTextSize(20);
            tname.setPadding(px10, 20, px10, 10);
            l.addView(tname);
            processGalleryGroup(l,c,arr_posledni);

        }
    }

    /**
     * Adds one three-column grid for the given images. obs collects the full local paths without
     * the %20 replacement, and the click handler passes all of them to ImageDetailActivity with
     * the tapped position, so the detail screen can page through this group.
     */
    protected void processGalleryGroup(LinearLayout l, final Context c, final ArrayList<Obrazek> obrazky) {

        MyGridView gv = new MyGridView(c);
        gv.setPadding(0,0,0,0);
        final ArrayList<String> obs = new ArrayList<>();
        ListIterator<Obrazek> it = obrazky.listIterator();
        while(it.hasNext()){
            String temp = it.next().obrazek;
            obs.add(c.getFilesDir().getAbsolutePath() + "" + temp.substring(temp.lastIndexOf("/")));
        }
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        gv.setNumColumns(3);
        gv.setHorizontalSpacing(5);
        gv.setVerticalSpacing(5);
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        gv.setLayoutParams(flp);
        // The cell decode size is a third of the screen width, for example 360 px on a 1080 px
        // screen, matching the three columns.
        gv.setAdapter(new GalleryGridViewAdapter(c, obrazky, size.x));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Obrazek o = (Obrazek) parent.getItemAtPosition(position);

                Intent i = new Intent(c, ImageDetailActivity.class);
                // The tapped image is sent as a Uri built from its %20-adjusted local path, while
                // images carries the unadjusted paths; the extras are named image, index and
                // images.
                i.putExtra("image", Uri.parse(c.getFilesDir().getAbsolutePath() + "" + o.obrazek.substring(o.obrazek.lastIndexOf("/")).replace(" ", "%20")));
                i.putExtra("index", position);
                String[] aid = new String[obs.size()];
                aid = obs.toArray(aid);
                i.putExtra("images", aid);
                c.startActivity(i);
            }
        });
        l.addView(gv);
    }

    /**
     * Supplies GridViewItem cells for a list of Obrazek, where width is a third of the screen
     * width passed in.
     */
    public class GalleryGridViewAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Obrazek> obrazky = new ArrayList<>();
        private int width;

        public GalleryGridViewAdapter(Context context, ArrayList<Obrazek> obrazky, int sw) {
            this.context = context;
            this.obrazky = obrazky;
            this.width = sw/3;
        }

        public int getCount() {
            return this.obrazky.size();

        }

        public Object getItem(int position) {
            return this.obrazky.get(position);
        }

        /**
         * Every cell reports id 0; the click handler looks items up by position.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewItem iv;
            if(convertView == null){
                iv = new GridViewItem(context);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            else{
                iv = (GridViewItem)convertView;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // Each bind decodes the image synchronously from its local copy at width x width
            // bounds, for new and recycled cells alike.
            iv.setImageBitmap(BasicSettings.decodeSampledBitmapFromFile(context.getFilesDir().getAbsolutePath() + "" + obrazky.get(position).obrazek.substring(obrazky.get(position).obrazek.lastIndexOf("/")).replace(" ", "%20"), width, width));

            return iv;
        }
    }

}
