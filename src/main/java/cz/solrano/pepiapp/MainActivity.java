/*
 * Starts the app's main screen. A splash dialog covers the window while ApplicationDataLoader
 * posts the app code to the server, stores the JSON reply in the "ApplicationSettings" preferences
 * and the section table, and then builds the menu style chosen by basicSettings.typMenu. The
 * splash is removed only once both the three-second timer and the loader have finished; the shared
 * start flag tells the second of them to dismiss it. Menu buttons, tabs and drawer rows all
 * dispatch a Sekce by its id and typ, filling baseLayout or baseLayoutArticles or launching
 * another activity. Static fields let the static TabListener reach the layouts, database and
 * settings.
 */
package cz.solrano.pepiapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import cz.solrano.faultreporter.PhotoActivity;
import cz.solrano.fotobox.FotoBoxActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Static so the static TabListener can read it. It is replaced on every onCreate and filled
     * from preferences by loadSettings in onPostExecute.
     */
    static BasicSettings basicSettings;
    DrawerLayout drawerLayout;
    private ListView drawerMenu;
    /**
     * Shared with TabListener for the same reason. Section rows, GPS coordinates and link targets
     * are all read from it.
     */
    static Database db;
    /**
     * Section last opened through selectItem. Only selectItem sets it, and only for database
     * sections; the button, tab and drawer paths that bypass selectItem leave it unchanged.
     */
    Sekce aktualSekce;
    /**
     * Navigation depth for the button and grid menus. 1 means the menu itself is shown and 2 means
     * a section was opened from it. onBackPressed uses it to choose between rebuilding the menu
     * and asking to exit.
     */
    int aktualUroven = 1;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so the two must stay equal.
     */
    final int MY_PERMISSIONS_REQUEST_FOTOBOX = 11;
    /**
     * Main content area that sections draw into. It is static so TabListener can clear and fill it
     * without an activity reference.
     */
    static LinearLayout baseLayout;
    /**
     * Second content area, used for article lists and, in drawer mode, for the first image. Each
     * content branch hides it whenever baseLayout is shown.
     */
    static LinearLayout baseLayoutArticles;
    /**
     * Built only for typMenu 3 and 4. It is kept so onBackPressed can add the same view back after
     * a section is closed.
     */
    LinearLayout buttonMenuGrid;
    /**
     * Built only for typMenu 2, 5 and 6, and re-added by onBackPressed in the same way.
     */
    LinearLayout buttonMenu;
    Context context;
    /**
     * Title above the content. It is set to the section name each time a section opens and hidden
     * in the button and grid menus.
     */
    static TextView nadpis;
    ProgressDialog dialog;
    ActionBar actionBar;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Sections listed in every menu: the database rows, followed by built-in entries with negative
     * ids added in code (-9 vouchers, -20 fault reporter, -10 about). Positions in this list are
     * the positions used by the drawer, its adapter and selectItem.
     */
    ArrayList<Sekce> sekce;
    /**
     * Drawer position last clicked, or -1 before any click. When it is set, onPostExecute opens
     * this section instead of the first one.
     */
    int lastItem;
    /**
     * handler is created on the main thread, so posting through it lets the timer thread change
     * start and remove the splash on the UI thread.
     */
    Handler handler, handler2;
    /**
     * Set by whichever of the splash timer or onPostExecute ends first. The second to end finds it
     * true and removes the splash.
     */
    boolean start;
    ProgressBar progressBar;
    TextView loadingText;
    Drawable loadIm;
    /**
     * WebViews collected for video playback. The loader creates the list, and it is passed to
     * stopVideos on pause, on destroy and on each section change.
     */
    ArrayList<WebView> videoViews;
    /**
     * Kept as a field because the button listeners look up the code field and cancel the dialog
     * through it after create has run.
     */
    AlertDialog passwordDialog;
    protected Dialog splashDialog;
    /**
     * Set when the plain splash layout is chosen because no logo or loading image is stored yet.
     */
    boolean introLoader = false;

    /**
     * Sets up the splash and the shared state, then starts the loader. The real content view and
     * the action bar are only set up later in onPostExecute, so nothing here may touch baseLayout
     * or actionBar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        context = this;
        // The base theme is applied before the no-title feature is requested and the splash is
        // shown. The action bar theme is set right afterwards, ahead of the setContentView call in
        // onPostExecute.
        super.setTheme(R.style.AppBaseTheme);
        // Window features must be requested before any content is set, so this comes before the
        // splash and before setContentView in onPostExecute.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        showSplashScreen();
        super.setTheme(R.style.ThemeWithActionBarLight);
        start = false;

        basicSettings = new BasicSettings(context);
        db = new Database(context);
        lastItem = -1;

        // One-shot timer that keeps the splash up for at least 3000 ms. If the loader ends first,
        // it sets start and the timer then removes the splash; otherwise the timer sets start and
        // onPostExecute removes it.
        final Timer timer = new Timer("time");
        handler = new Handler();
        handler2 = new Handler();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's own thread, so the flag change and the dismissal
                // are posted to the main thread. onPostExecute also reads and writes start there,
                // so the two sides never run at the same time.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (start == true) {
                            removeSplashScreen();
                        } else {
                            start = true;
                        }
                    }
                });
                // One run only: the timer's thread ends with it
                timer.cancel();
            }
        }, 3000);

        // Runs the network load and the section build off the main thread. The string argument is
        // never read by doInBackground.
        new ApplicationDataLoader().execute("");
    }

    /**
     * Stops any playing videos when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A throwaway section with id 0 and an empty name serves only to call stopVideos on the
        // shared videoViews list; onPause does the same.
        Sekce sek = new Sekce(0, "");
        sek.stopVideos(context, videoViews);
    }

    /**
     * Adds the update entry always, and the Fotobox entry only when the last committed server
     * reply enabled it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Added by title with no item id. onOptionsItemSelected tells the entries apart by this
        // same title text, so the two strings must stay identical.
        menu.add("Aktualizovat");
        // All screens read and write the same "ApplicationSettings" preferences in private mode.
        // The loader fills them from the server reply.
        SharedPreferences settings = getSharedPreferences("ApplicationSettings", MODE_PRIVATE);
        // Defaults to false when no reply has ever been stored, for example on the very first
        // start.
        boolean useFotobox = settings.getBoolean("useFotobox", false);
        if (useFotobox == true) {
            menu.add("Fotobox");
        }
        return true;
    }

    /**
     * Returns true only when a ConnectivityManager exists and its active network reports the
     * CONNECTED state. A missing service, no active network or a network still connecting all give
     * false. It is static so TabListener and other classes can call it with any Context.
     */
    static public boolean isInternetConnectionActive(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null){
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the splash screen over the full Activity
     */
    @SuppressWarnings("deprecation")
    protected void showSplashScreen() {
        // The SplashScreen style covers the whole window. The dialog is dismissed only by
        // removeSplashScreen.
        splashDialog = new Dialog(this, R.style.SplashScreen);
        SharedPreferences settings = getSharedPreferences("ApplicationSettings", MODE_PRIVATE);

        // Both keys empty means no image has been downloaded yet, for example on first start, so
        // the plain layout with default colours is used. Any stored image selects the branded
        // layout instead.
        if(settings.getString("logo", "").compareTo("") == 0 && settings.getString("loadingImage", "").compareTo("") == 0) {
            splashDialog.setContentView(R.layout.tester_splash_screen);
            progressBar = (ProgressBar)splashDialog.findViewById(R.id.progress);
            progressBar.setMax(100);
            loadingText = (TextView)splashDialog.findViewById(R.id.probihaNacitani);
            loadingText.setVisibility(View.VISIBLE);
            introLoader = true;
        } else {
            splashDialog.setContentView(R.layout.splash_screen);
            RelativeLayout layout = (RelativeLayout)splashDialog.findViewById(R.id.splashLayout);
            // Falls back to white when no content colour is stored. Color.parseColor throws on a
            // malformed value.
            layout.setBackgroundColor(Color.parseColor(settings.getString("barvaObsah", "#ffffff")));

            // The loading image takes precedence over the logo when both are stored.
            if (settings.getString("loadingImage", "").compareTo("") != 0) {
                // The local file name is the last path segment of the stored address, slash
                // included. For an address ending in "/img/intro.png" the substring is
                // "/intro.png", and the file read is filesDir + "/intro.png". The loader checks
                // this same kind of name before downloading the logo.
                Drawable loadingImage = Drawable.createFromPath(context.getFilesDir() + settings.getString("loadingImage", "").substring(settings.getString("loadingImage", "").lastIndexOf("/")));
                ((ImageView) splashDialog.findViewById(R.id.splashImage)).setImageDrawable(loadingImage);
            } else if(settings.getString("logo", "").compareTo("") != 0) {
                Drawable logo = Drawable.createFromPath(context.getFilesDir() + settings.getString("logo", "").substring(settings.getString("logo", "").lastIndexOf("/")));
                ((ImageView) splashDialog.findViewById(R.id.splashImage)).setImageDrawable(logo);
            }

            progressBar = (ProgressBar)splashDialog.findViewById(R.id.progress);
            // MULTIPLY tints both the spinner and the bar with the stored header colour, which
            // defaults to white.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(settings.getString("barvaHlavicky", "#ffffff")), PorterDuff.Mode.MULTIPLY);
            progressBar.getProgressDrawable().setColorFilter(Color.parseColor(settings.getString("barvaHlavicky", "#ffffff")), PorterDuff.Mode.MULTIPLY);
            progressBar.setMax(100);
            loadingText = (TextView)splashDialog.findViewById(R.id.probihaNacitani);
            loadingText.setTextColor(Color.parseColor(settings.getString("barvaHlavicky", "#ffffff")));
            loadingText.setVisibility(View.VISIBLE);
        }

        // Back cannot dismiss the splash; only removeSplashScreen closes it.
        splashDialog.setCancelable(false);

        splashDialog.show();
    }

    /**
     * Removes the Dialog that displays the splash screen
     */
    protected void removeSplashScreen() {
        // The null check makes a second call harmless, and clearing the field makes any later call
        // skip the dismissal.
        if (splashDialog != null) {
            splashDialog.dismiss();
            splashDialog = null;
        }
        // A "message" extra on the launching intent is shown in a dialog only after the splash is
        // gone, so the full-screen splash cannot cover it.
        if(getIntent().hasExtra("message")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getIntent().getStringExtra("message"))
                    .setPositiveButton("Zavřít", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * drawerToggle exists only in drawer mode and only after onPostExecute. Both this method and
     * onConfigurationChanged skip it while it is null.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if(drawerToggle!=null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(drawerToggle!=null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Handles the two entries added in onCreateOptionsMenu, then lets the drawer toggle consume
     * the home button when a toggle exists. Without a toggle, every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if(item.getTitle() == "Aktualizovat") {
            // Update works by finishing this activity and starting the same intent again. onCreate
            // then reruns the full server load and rebuild, and the intent's extras, such as
            // "message", come along.
            finish();
            startActivity(getIntent());
        } else if(item.getTitle() == "Fotobox") {
            // FotoBoxActivity starts directly only when camera and external storage write are both
            // granted. Otherwise both are requested together and the answer arrives in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(context, FotoBoxActivity.class);
                context.startActivity(intent);
            } else {
                ActivityCompat.requestPermissions((MainActivity) context,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_FOTOBOX);
            }
        }

        if(drawerToggle != null) {
            return drawerToggle.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the Fotobox request code is handled; any other code falls through and does nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_FOTOBOX: {
                // Checks two result entries because the request asked for camera and storage, in
                // that order. A denial of either shows a toast instead of opening Fotobox.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(context, FotoBoxActivity.class);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.fotobox_permission_needed, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Spinner dialog shown before the articles loader starts. It ignores touches outside, so it
     * stays up until it is closed through the dialog field.
     */
    protected void showProgressDialog() {
        dialog = new ProgressDialog(MainActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getResources().getString(R.string.loading_page));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /** Opens the section at the given position of the menu */
    protected void selectItem(int position) {
        // Videos are stopped before any branch runs. A playing video therefore halts even when the
        // new choice only opens another activity.
        sekce.get(position).stopVideos(context, videoViews);
        // Negative ids are the entries added in code: -10 about, -9 vouchers, -20 fault reporter.
        // Every other id is a database section, dispatched by its typ string.
        if(sekce.get(position).id == -10) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if(sekce.get(position).id == -9) {
            // Vouchers need a live connection. When offline, the current content is left untouched
            // and only a toast appears.
            if (MainActivity.isInternetConnectionActive(this)) {
                baseLayout.removeAllViews();
                baseLayout.setVisibility(View.VISIBLE);
                baseLayoutArticles.removeAllViews();
                baseLayoutArticles.setVisibility(View.GONE);
                sekce.get(position).processVouchers(baseLayout, baseLayoutArticles, context, db, basicSettings);
            } else {
                Toast.makeText(this, context.getResources().getText(R.string.internet_for_kupon), Toast.LENGTH_LONG).show();
            }
        } else if(sekce.get(position).id == -20) {
            Intent intent = new Intent(context, PhotoActivity.class);
            // The fault reporter gets the address that was stored from the server reply.
            intent.putExtra("recipient", basicSettings.faultReporterEmail);
            context.startActivity(intent);
        } else {
            Sekce sek = sekce.get(position);
            aktualSekce = sek;
            // "Odkaz" sections are links. getLinkType chooses between the in-app WebViewActivity
            // and any external app that handles the URI.
            if(sek.typ.compareTo("Odkaz") == 0) {
                if(sek.getLinkType(db)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", sek.getLink(db).toString());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(sek.getLink(db));
                    context.startActivity(intent);
                }
            } else if(sek.typ.compareTo("GPS") == 0) {
                // The first two entries from getGPS are joined with a comma into a
                // google.navigation query; for example "50.1" and "14.4" give
                // google.navigation:q=50.1,14.4. Starting it fails when no app handles that
                // scheme, and that exception is swallowed so the menu stays usable.
                String coords[] = db.getGPS(sek.id);
                Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+coords[0]+","+coords[1]));
                try {
                    startActivity(navigation);
                } catch (Exception e) {
                }
            } else {
                // Content sections reset both areas first: baseLayout is cleared and shown, and
                // the article area is cleared and hidden. Each processor therefore starts from an
                // empty screen.
                baseLayout.removeAllViews();
                baseLayout.setVisibility(View.VISIBLE);
                baseLayoutArticles.removeAllViews();
                baseLayoutArticles.setVisibility(View.GONE);
                nadpis.setText(sek.jmeno);
                if(sek.typ.compareTo("RSS") == 0) {
                    sek.processRSS(baseLayout, baseLayoutArticles, context, db, basicSettings);
                } else if(sek.typ.compareTo("Stránka") == 0) {
                    sek.processStranka(baseLayout, context, db, basicSettings, true);
                } else if(sek.typ.compareTo("Galerie") == 0) {
                    sek.processGalerie(baseLayout, context, db, basicSettings);
                } else if(sek.typ.compareTo("Články") == 0) {
                    ((MainActivity)context).showProgressDialog();
                    // The spinner is shown before the loader starts, so it covers the wait for the
                    // article list.
                    sek.startClankyLoader(baseLayout, baseLayoutArticles, context, db, basicSettings);
                } else if(sek.typ.compareTo("Formulář") == 0) {
                    // A typ that matches none of these names leaves an empty baseLayout showing
                    // only the new title.
                    sek.processFormular(baseLayout, context, db, basicSettings);
                }
            }
        }
    }

    /**
     * Builds the code prompt for a protected drawer section. sid is the section id and pos is its
     * list position, later passed to selectItem.
     */
    protected void showPasswordDialog(final int sid, final int pos) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(getLayoutInflater().inflate(R.layout.password_dialog, null)).setMessage(R.string.zadejte_vstupni_kod).setTitle(R.string.zabezbepecena_sekce);
            builder.setPositiveButton(R.string.vstoupit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The EditText is found through the passwordDialog field, which is assigned
                    // below before show, so the lookup finds the inflated view when the button is
                    // clicked.
                    String pas = ((EditText) passwordDialog.findViewById(R.id.password)).getText().toString();
                    // Only section 3688 has a code here. For any other sid, the enter button
                    // closes the dialog without opening anything.
                    if(sid == 3688) {
                        // The entered text must equal the string resource exactly, including case,
                        // before the section opens.
                        if(pas.compareTo(getString(R.string.vstupni_kod_3688)) == 0) {
                            selectItem(pos);
                        } else {
                            Toast.makeText(context, R.string.chybny_kod, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }).setNegativeButton(R.string.zrusit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    passwordDialog.cancel();
                }
            });
            passwordDialog = builder.create();
            passwordDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Button and grid menus (typMenu 2 to 6) use the two-level scheme in aktualUroven. Every
        // other menu type goes to the else branch.
        if(basicSettings.typMenu == 2 || basicSettings.typMenu == 3 || basicSettings.typMenu == 4 || basicSettings.typMenu == 5 || basicSettings.typMenu == 6) {
            // Level 2 means a section was opened from the menu. Back clears the content and adds
            // back the same menu view built in onPostExecute instead of leaving the activity.
            if(aktualUroven == 2) {
                aktualUroven = 1;
                baseLayout.removeAllViews();
                baseLayoutArticles.removeAllViews();
                baseLayoutArticles.setVisibility(View.GONE);
                baseLayout.setVisibility(View.VISIBLE);
                // Lists 5 and 6 and the grids 3 and 4 show their menu without an action bar, so it
                // is hidden again. List 2 keeps it visible.
                if(basicSettings.typMenu == 2 || basicSettings.typMenu == 5 || basicSettings.typMenu == 6) {
                    baseLayout.addView(buttonMenu);
                    if(basicSettings.typMenu == 5 || basicSettings.typMenu == 6) {
                        actionBar.hide();
                    }
                } else {
                    baseLayout.addView(buttonMenuGrid);
                    actionBar.hide();
                }
                // Alpha 00 makes the area fully transparent again, so the first image on
                // drawerLayout shows behind the menu. This undoes the content colour that a button
                // click sets.
                baseLayout.setBackgroundColor(Color.parseColor("#00ff0000"));
            } else if(aktualUroven == 1) {
                // At the top level, back asks before finishing; choosing no simply closes the
                // dialog.
                new AlertDialog.Builder(this).setTitle(context.getResources().getString(R.string.ukonceni_aplikace)).setMessage(context.getResources().getString(R.string.opravdu_ukoncit)).
                        setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton(context.getResources().getString(R.string.no), null).show();
            } else {
                // Any level other than 1 or 2 steps down by one and lets the system handle back.
                aktualUroven--;
                super.onBackPressed();
            }
        } else {
            if(aktualUroven == 1) {
                // Drawer menus add a third button that opens the drawer, but only while the drawer
                // is not visible. With the drawer open, the plain yes/no dialog is shown.
                if(basicSettings.typMenu == 0 || basicSettings.typMenu == 7) {
                    if(drawerLayout.isDrawerVisible(Gravity.LEFT)) {
                        new AlertDialog.Builder(this).setTitle(context.getResources().getString(R.string.ukonceni_aplikace)).setMessage(context.getResources().getString(R.string.opravdu_ukoncit)).
                                setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).setNegativeButton(context.getResources().getString(R.string.no), null).show();
                    } else {
                        new AlertDialog.Builder(this).setTitle(context.getResources().getString(R.string.ukonceni_aplikace)).setMessage(context.getResources().getString(R.string.opravdu_ukoncit)).
                                setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).setNegativeButton(context.getResources().getString(R.string.no), null).
                                setNeutralButton(context.getResources().getString(R.string.otevrit_menu), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        drawerLayout.openDrawer(Gravity.LEFT);
                                    }
                                }).show();
                    }
                } else {
                    new AlertDialog.Builder(this).setTitle(context.getResources().getString(R.string.ukonceni_aplikace)).setMessage(context.getResources().getString(R.string.opravdu_ukoncit)).
                            setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNegativeButton(context.getResources().getString(R.string.no), null).show();
                }
            } else {
                // The only listener that raises aktualUroven is attached in the button and grid
                // menus, so for these menu types this branch falls back to the system's default
                // back handling.
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onPause() {
        // Pausing stops any playing video, using the same throwaway section as onDestroy.
        super.onPause();
        Sekce sek = new Sekce(0, "");
        sek.stopVideos(context, videoViews);
    }

    /**
     * Returns the assets of the current Resources object, so asset lookups go through
     * getResources.
     */
    @Override
    public AssetManager getAssets() {
        return this.getResources().getAssets();
    }

    /**
     * Tab listener used for typMenu 1. Being static, it reaches the layouts, database and settings
     * through MainActivity's static fields. It casts its Context to MainActivity when an articles
     * section needs the progress dialog.
     */
    static public class TabListener implements ActionBar.TabListener {
        private Sekce sek;
        private final Context activity;

        public TabListener(Context activity, Sekce sek) {
            this.activity = activity;
            this.sek = sek;
        }

        /**
         * Tab selection mirrors selectItem without stopping videos.
         */
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Unlike selectItem, this does not stop videos or record aktualSekce, and its offline
            // voucher toast uses a different string.
            if(sek.id == -10) {
                Intent intent = new Intent(activity, AboutActivity.class);
                activity.startActivity(intent);
            } else if(sek.id == -9) {
                if (MainActivity.isInternetConnectionActive(activity)) {
                    sek.processVouchers(baseLayout, baseLayoutArticles, activity, db, basicSettings);
                } else {
                    Toast.makeText(activity, R.string.offline_voucher, Toast.LENGTH_LONG).show();
                }
            } else if(sek.id == -20) {
                Intent intent = new Intent(activity, PhotoActivity.class);
                intent.putExtra("recipient", basicSettings.faultReporterEmail);
                activity.startActivity(intent);
            } else {
                if(sek.typ.compareTo("Odkaz") == 0) {
                    if(sek.getLinkType(db)) {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("url", sek.getLink(db).toString());
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(sek.getLink(db));
                        activity.startActivity(intent);
                    }
                } else if(sek.typ.compareTo("GPS") == 0) {
                    String coords[] = db.getGPS(sek.id);
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+coords[0]+","+coords[1]));
                    try {
                        activity.startActivity(navigation);
                    } catch (Exception e) {
                    }
                } else {
                    baseLayout.removeAllViews();
                    baseLayout.setVisibility(View.VISIBLE);
                    baseLayoutArticles.removeAllViews();
                    baseLayoutArticles.setVisibility(View.GONE);
                    nadpis.setText(sek.jmeno);
                    if (sek.typ.compareTo("RSS") == 0) {
                        sek.processRSS(baseLayout, baseLayoutArticles, activity, db, basicSettings);
                    } else if (sek.typ.compareTo("Stránka") == 0) {
                        sek.processStranka(baseLayout, activity, db, basicSettings, true);
                    } else if (sek.typ.compareTo("Galerie") == 0) {
                        sek.processGalerie(baseLayout, activity, db, basicSettings);
                    } else if (sek.typ.compareTo("Články") == 0) {
                        ((MainActivity) activity).showProgressDialog();
                        sek.startClankyLoader(baseLayout, baseLayoutArticles, activity, db, basicSettings);
                    } else if (sek.typ.compareTo("Formulář") == 0) {
                        sek.processFormular(baseLayout, activity, db, basicSettings);
                    }
                }
            }
        }

        /**
         * Leaving or reselecting a tab does nothing; the content changes only when another tab is
         * selected.
         */
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }

    /**
     * Click handler for each entry of the button list and grid menus. Unlike the tab listener, it
     * raises aktualUroven to 2 and shows the action bar, so back returns to the menu.
     */
    private class OnMenuButtonClickListener implements View.OnClickListener {
        private Sekce sek;
        public OnMenuButtonClickListener(Sekce sek) {
            this.sek = sek;
        }
        @Override
        public void onClick(View v) {
            // Videos stop first, as in selectItem.
            sek.stopVideos(context, videoViews);
            if(sek.id == -10) {
                Intent intent = new Intent(context, AboutActivity.class);
                context.startActivity(intent);
                // The level is raised even though the about screen opens as a separate activity.
                aktualUroven = 2;
            } else if(sek.id == -9) {
                if (MainActivity.isInternetConnectionActive(context)) {
                    baseLayout.removeAllViews();
                    baseLayout.setVisibility(View.VISIBLE);
                    // Level 2 is set only when the vouchers actually open. Offline, the menu stays
                    // and back still asks to exit.
                    aktualUroven = 2;
                    baseLayoutArticles.removeAllViews();
                    baseLayoutArticles.setVisibility(View.GONE);
                    sek.processVouchers(baseLayout, baseLayoutArticles, context, db, basicSettings);
                    actionBar.show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.internet_for_kupon), Toast.LENGTH_LONG).show();
                }
            } else if(sek.id == -20) {
                Intent intent = new Intent(context, PhotoActivity.class);
                intent.putExtra("recipient", basicSettings.faultReporterEmail);
                context.startActivity(intent);
            } else {
                if (sek.typ.compareTo("Odkaz") == 0) {
                    if (sek.getLinkType(db)) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", sek.getLink(db).toString());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(sek.getLink(db));
                        context.startActivity(intent);
                    }
                } else if (sek.typ.compareTo("GPS") == 0) {
                    String coords[] = db.getGPS(sek.id);
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+coords[0]+","+coords[1]));
                    try {
                        startActivity(navigation);
                    } catch (Exception e) {
                    }
                } else {
                    // The content colour replaces the transparent background the menu uses, so the
                    // section is drawn on a solid colour. onBackPressed makes the area transparent
                    // again.
                    baseLayout.setBackgroundColor(Color.parseColor(basicSettings.barvaObsah));
                    baseLayout.removeAllViews();
                    baseLayout.setVisibility(View.VISIBLE);
                    baseLayoutArticles.removeAllViews();
                    baseLayoutArticles.setVisibility(View.GONE);
                    aktualUroven = 2;
                    nadpis.setText(sek.jmeno);
                    // The button menus may have hidden the action bar; showing it brings back the
                    // title bar for the section.
                    actionBar.show();
                    if (sek.typ.compareTo("RSS") == 0) {
                        sek.processRSS(baseLayout, baseLayoutArticles, context, db, basicSettings);
                    } else if (sek.typ.compareTo("Stránka") == 0) {
                        sek.processStranka(baseLayout, context, db, basicSettings, true);
                    } else if (sek.typ.compareTo("Galerie") == 0) {
                        sek.processGalerie(baseLayout, context, db, basicSettings);
                    } else if (sek.typ.compareTo("Články") == 0) {
                        ((MainActivity) context).showProgressDialog();
                        sek.startClankyLoader(baseLayout, baseLayoutArticles, context, db, basicSettings);
                    } else if (sek.typ.compareTo("Formulář") == 0) {
                        sek.processFormular(baseLayout, context, db, basicSettings);
                    }
                }
            }
        }
    }

    /**
     * Background loader. When online, it fetches and stores the app configuration; in every case
     * it then builds the section list, which onPostExecute applies to the UI. Offline, only the
     * stored preferences and database rows are used.
     */
    private class ApplicationDataLoader extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // doInBackground runs off the main thread, so each progress update is posted with
            // runOnUiThread. The bar moves through 5, 7, 10, 15, 20 and 25 during the load, then
            // 99 and 100 in onPostExecute.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(5);
                    loadingText.setText(R.string.loading_data);
                }
            });
            if (isInternetConnectionActive(context)) {
                SharedPreferences settings = getSharedPreferences("ApplicationSettings", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // A push token is fetched and the app's topic subscribed only while no token is
                // stored. A failure is only logged, and the next start tries again.
                if (settings.getString("pushToken", "").compareTo("") == 0) {
                    try {
                        String pushToken = FirebaseInstanceId.getInstance().getToken();
                        FirebaseMessaging.getInstance().subscribeToTopic("/topics/apk-" + basicSettings.appId);
                        // The token is only put into the editor here. It reaches storage through
                        // the commit after the reply is parsed, so a failed load leaves it
                        // unsaved.
                        editor.putString("pushToken", pushToken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                HttpURLConnection urlConnection = null;
                BufferedReader in = null;
                String resultText = null;
                try {
                    // The body is form encoded. For app id 42 with no stored name it reads
                    // "app-code=42&iam-new=0"; once a name is stored, only the app code is sent.
                    String postdata = "app-code=" + basicSettings.appId;
                    if (settings.getString("nazev", "").compareTo("") == 0) {
                        postdata = postdata + "&iam-new=0";
                    }
                    URL url = new URL("https://www.mobileapps.example/app-manager/device-data-loader/get-app-data-1-v3.php");
                    urlConnection = (HttpURLConnection) url.openConnection();                  //Get connection
                    // Allows ten seconds to read and fifteen to connect. A timeout lands in the
                    // catch below and leaves resultText null.
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("POST");                                    //Method POST
                    urlConnection.setDoInput(true);                                            //Reply expected
                    urlConnection.setDoOutput(true);                                           //Has body
                    // Fixed-length streaming needs the exact byte count, so the length is taken
                    // from the same default-charset bytes the PrintWriter writes. For this ASCII
                    // body, the character and byte counts are equal.
                    final int postDataLength = postdata.getBytes().length;                     //Post data length
                    urlConnection.setFixedLengthStreamingMode(postDataLength);                 //Set POST length
                    final PrintWriter stream = new PrintWriter(urlConnection.getOutputStream());     //Open stream
                    stream.print(postdata);                                                    //Write body into stream
                    stream.close();                                                            //Close stream
                    InputStream content = urlConnection.getInputStream();                      //Open input stream to read reply
                    in = new BufferedReader(new InputStreamReader(content));                   //Capsulate stream to BufferedReader to allows reading lines
                    StringBuffer resultBuffer = new StringBuffer();                            //Result String
                    String line;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(7);
                        }
                    });
                    while ((line = in.readLine()) != null) {
                        // readLine drops line breaks, so a carriage return is appended after each
                        // line to keep lines apart in the result.
                        resultBuffer.append(line + '\r');
                    }
                    resultText = resultBuffer.toString();                                      //Result to String
                    try {
                        in.close();
                        urlConnection.disconnect();
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    // A failed download leaves no reply; its connection is closed here
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(10);
                        }
                    });
                    // A failed download leaves no reply; parsing an empty text ends in JSONException
                    JSONObject jObj = new JSONObject(resultText != null ? resultText : "");
                    // Each getString and getInt throws JSONException when its key is missing. That
                    // skips all later puts, the commit and the database update, so a partial reply
                    // leaves the preferences unchanged.
                    editor.putString("nazev", jObj.getString("nazev"));
                    editor.putInt("apkCode", basicSettings.appId);
                    editor.putInt("typMenu", jObj.getInt("typMenu"));
                    // Any nonzero jenLogo counts as true.
                    editor.putBoolean("jenLogo", jObj.getInt("jenLogo") == 0 ? false : true);
                    editor.putString("barvaHlavicky", jObj.getString("barvaHlavicky"));
                    editor.putString("barvaHlavickyText", jObj.getString("barvaHlavickyText"));
                    editor.putString("barvaMenu", jObj.getString("barvaMenu"));
                    editor.putString("barvaMenuText", jObj.getString("barvaMenuText"));
                    editor.putString("barvaObsah", jObj.getString("barvaObsah"));
                    editor.putString("barvaObsahText", jObj.getString("barvaObsahText"));
                    editor.putString("css", jObj.getString("css"));
                    // Only the value 1 enables a feature; 0, 2 or any other number disables it.
                    // The same rule applies to the Fotobox and fault reporter flags below.
                    if (jObj.getInt("vouchersUse") == 1) {
                        editor.putBoolean("useVouchers", true);
                    } else {
                        editor.putBoolean("useVouchers", false);
                    }
                    if (jObj.getInt("fotoboxUse") == 1) {
                        editor.putBoolean("useFotobox", true);
                    } else {
                        editor.putBoolean("useFotobox", false);
                    }
                    if (jObj.getInt("faultReporterUse") == 1) {
                        editor.putBoolean("useFaultReporter", true);
                    } else {
                        editor.putBoolean("useFaultReporter", false);
                    }
                    editor.putString("faultReporterEmail", jObj.getString("faultReporterEmail"));
                    if (jObj.getString("logo").compareTo("") != 0) {
                        // The local logo file is named after the last path segment of its address,
                        // as in showSplashScreen.
                        File logo = new File(context.getFilesDir().getPath() + jObj.getString("logo").substring(jObj.getString("logo").lastIndexOf("/")));
                        // The logo is downloaded again when its address has changed or the file is
                        // missing. getLogo receives the previous address as well as the new one.
                        if (settings.getString("logo", "").compareTo(jObj.getString("logo")) != 0 || !logo.exists()) {
                            basicSettings.getLogo(settings.getString("logo", ""), jObj.getString("logo"));
                            editor.putString("logo", jObj.getString("logo"));
                        }
                    } else {
                        // An empty address clears the stored value. showSplashScreen then falls
                        // back to the other image or to the plain splash.
                        editor.putString("logo", "");
                    }
                    if (jObj.getString("loadingImage").compareTo("") != 0) {
                        // Unlike the logo, the loading image is passed to getLogo on every online
                        // start, even when its address is unchanged.
                        basicSettings.getLogo(settings.getString("loadingImage", ""), jObj.getString("loadingImage"));
                        editor.putString("loadingImage", jObj.getString("loadingImage"));
                    } else {
                        editor.putString("loadingImage", "");
                    }
                    if (jObj.getString("firstImage").compareTo("") != 0) {
                        // The first image is fetched only when its address has changed. A missing
                        // file under an unchanged address is not checked here.
                        if (settings.getString("firstImage", "").compareTo(jObj.getString("firstImage")) != 0) {
                            basicSettings.getLogo(settings.getString("firstImage", ""), jObj.getString("firstImage"));
                            editor.putString("firstImage", jObj.getString("firstImage"));
                        }
                    } else {
                        editor.putString("firstImage", "");
                    }
                    progressBar.setProgress(15);
                    // commit writes synchronously and updates the in-memory values of settings.
                    // The new values are therefore in place before the section table is updated
                    // and before checkImages reads them below.
                    editor.commit();
                    // Section rows come from the "sekce" array of the same reply, so settings and
                    // sections both reflect one load.
                    db.updateSekce(jObj.getJSONArray("sekce"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(20);
                            loadingText.setText(R.string.loading_image1);
                        }
                    });
                    basicSettings.checkVouchers(db);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(25);
                        }
                    });
                    // Reads the image addresses after the commit, so the values just stored are
                    // the ones checked.
                    basicSettings.checkImages(db, settings.getString("logo", ""), settings.getString("loadingImage", ""), settings.getString("firstImage", ""));
                } catch (JSONException e) {
                    // A JSON failure, including the empty reply left by a failed download, only
                    // prints the error. The settings and sections stored on earlier starts are
                    // then used.
                    System.out.println(e);
                }
            }
            // The video list is recreated on every load, online or not, before onPostExecute
            // builds any section.
            videoViews = new ArrayList<WebView>();
            // Database sections come first, so the built-in entries appended after this follow
            // them in every menu.
            sekce = db.getSekce();
            if (basicSettings.useVouchers == true) {
                sekce.add(new Sekce(-9, context.getResources().getString(R.string.app_kupony)));
            }
            if (basicSettings.useFaultReporter == true) {
                sekce.add(new Sekce(-20, context.getResources().getString(R.string.hlasic_zavad)));
            }
            return "Executed";
        }

        /**
         * Runs on the main thread once the load ends. It sets the real content view, loads
         * settings from preferences and builds the menu style named by typMenu. If loadSettings
         * returns false, it shows a dialog that ends the process.
         */
        @Override
        protected void onPostExecute(String result) {
            loadingText.setText(R.string.loading_gui);
            // Replacing the content view is safe here because the splash is a separate dialog. It
            // stays on top until the start handshake removes it.
            setContentView(R.layout.basic_screen);

            drawerLayout = (DrawerLayout) findViewById(R.id.podklad);
            // The drawer stays locked closed unless the drawer menu branch below unlocks it.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            baseLayout = (LinearLayout) findViewById(R.id.base_layout);
            baseLayoutArticles = (LinearLayout) findViewById(R.id.base_layout_clanky);
            nadpis = (TextView) findViewById(R.id.nadpis);
            if (basicSettings.loadSettings(getSharedPreferences("ApplicationSettings", MODE_PRIVATE)) == true) {
                if (basicSettings.useVouchers == true) {
                    sekce.add(new Sekce(-9, context.getResources().getString(R.string.app_kupony)));
                }
                if (basicSettings.useFaultReporter == true) {
                    sekce.add(new Sekce(-20, context.getResources().getString(R.string.hlasic_zavad)));
                }
                // The about entry is added last, after the optional voucher and fault entries.
                sekce.add(new Sekce(-10, "O aplikaci"));
                actionBar = getSupportActionBar();
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
                actionBar.setCustomView(R.layout.action_bar);
                if (basicSettings.typMenu != 0) {
                    // Every menu type other than 0 shifts the custom title view 50 px to the
                    // right.
                    actionBar.getCustomView().setPadding(50, 0, 0, 0);
                }
                // The tab branch reuses this drawable, recolouring it with the menu colour for the
                // tab strip.
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(basicSettings.barvaHlavicky));
                colorDrawable.setColor(Color.parseColor(basicSettings.barvaHlavicky));
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(basicSettings.barvaHlavicky)));
                drawerLayout.setBackgroundColor(Color.parseColor(basicSettings.barvaObsah));
                if (basicSettings.jenLogo == false) {
                    ((TextView) findViewById(R.id.actionBarTitle)).setTextColor(Color.parseColor(basicSettings.barvaHlavickyText));
                    ((TextView) findViewById(R.id.actionBarTitle)).setText(basicSettings.nazev);
                    ((TextView) findViewById(R.id.actionBarTitle)).setSelected(true);
                } else {
                    actionBar.setDisplayShowTitleEnabled(false);
                    ((TextView) findViewById(R.id.actionBarTitle)).setVisibility(View.GONE);
                }
                actionBar.setDisplayUseLogoEnabled(false);
                if (basicSettings.logo.compareTo("") != 0) {
                    // Spaces in the file name are replaced by %20 here, unlike in
                    // showSplashScreen, so the name must match the file as it was saved.
                    Drawable logo = Drawable.createFromPath(context.getFilesDir() + basicSettings.logo.substring(basicSettings.logo.lastIndexOf("/")).replace(" ", "%20"));
                    ((ImageView) findViewById(R.id.actionBarLogo)).setImageDrawable(logo);
                    actionBar.setLogo(logo);
                } else {
                    ((ImageView) findViewById(R.id.actionBarLogo)).setVisibility(View.GONE);
                }
                // A transparent icon keeps the home slot visually empty; the logo is shown through
                // the custom view instead.
                actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));

                progressBar.setProgress(99);
                loadingText.setText(R.string.loading_start);
                // Vertical button list for types 2, 5 and 6. Types 5 and 6 add a logo and title
                // header and hide the action bar.
                if (basicSettings.typMenu == 2 || basicSettings.typMenu == 5 || basicSettings.typMenu == 6) {
                    buttonMenu = new LinearLayout(context);
                    buttonMenu.setOrientation(LinearLayout.VERTICAL);
                    if (basicSettings.firstImage.compareTo("") != 0) {
                        drawerLayout.setBackground(Drawable.createFromPath(context.getFilesDir() + basicSettings.firstImage.substring(basicSettings.firstImage.lastIndexOf("/")).replace(" ", "%20")));
                        baseLayout.setBackgroundColor(Color.parseColor("#00ff0000"));
                    }
                    LinearLayout.LayoutParams itemParams;
                    // Type 6 stretches buttons to full width; types 2 and 5 wrap them to their
                    // content.
                    if (basicSettings.typMenu != 6) {
                        itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    itemParams.gravity = Gravity.CENTER;
                    // Weight 1 with centre gravity lets the list take the remaining height of
                    // baseLayout and sit in the middle.
                    itemParams.weight = 1;
                    buttonMenu.setLayoutParams(itemParams);

                    if (basicSettings.typMenu == 5 || basicSettings.typMenu == 6) {
                        actionBar.hide();
                        if (basicSettings.logo.compareTo("") != 0) {
                            Drawable logo = Drawable.createFromPath(context.getFilesDir() + basicSettings.logo.substring(basicSettings.logo.lastIndexOf("/")).replace(" ", "%20"));
                            ImageView iv = new ImageView(context);
                            iv.setImageDrawable(logo);
                            iv.setAdjustViewBounds(true);
                            // Caps the logo at 245 px high; adjustViewBounds keeps its aspect
                            // ratio.
                            iv.setMaxHeight(245);
                            iv.setPadding(20, 30, 20, 20);
                            buttonMenu.addView(iv);
                        }
                        if (basicSettings.jenLogo == false) {
                            TextView tv = new TextView(context);
                            tv.setTextColor(Color.parseColor(basicSettings.barvaHlavickyText));
                            tv.setText(basicSettings.nazev);
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                            tv.setAllCaps(true);
                            tv.setGravity(Gravity.CENTER);
                            tv.setPadding(10, 10, 10, 0);
                            buttonMenu.addView(tv);
                        }
                    }

                    // One inflated button per section, in list order, each with its own listener
                    // bound to that Sekce.
                    ListIterator<Sekce> it = sekce.listIterator();
                    while (it.hasNext()) {
                        Sekce sek = it.next();
                        View item = new View(context);
                        LayoutInflater inflater = LayoutInflater.from(context);
                        item = inflater.inflate(R.layout.button_menu_item, null);
                        // Type 5 prefixes the menu colour with alpha b3, so "#336699" becomes
                        // "#b3336699", about 70% opaque. Type 6 uses 00, a fully transparent
                        // background. Both need barvaMenu to be a six-digit colour, so the result
                        // is a valid eight-digit one.
                        if (basicSettings.typMenu == 5) {
                            ((LinearLayout) item.findViewById(R.id.item_button_bg)).setBackgroundColor(Color.parseColor(basicSettings.barvaMenu.replace("#", "#b3")));
                            ((LinearLayout) item.findViewById(R.id.item_button_bg)).setPadding(20, 15, 20, 15);
                            item.setPadding(10, 7, 10, 7);
                        } else if (basicSettings.typMenu == 6) {
                            ((LinearLayout) item).setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                            ((LinearLayout) item.findViewById(R.id.item_button_bg)).setBackgroundColor(Color.parseColor(basicSettings.barvaMenu.replace("#", "#00")));
                            ((LinearLayout) item.findViewById(R.id.item_button_bg)).setPadding(20, 15, 20, 15);
                            item.setPadding(10, 7, 10, 7);
                        } else {
                            ((LinearLayout) item.findViewById(R.id.item_button_bg)).setBackgroundColor(Color.parseColor(basicSettings.barvaMenu));
                        }
                        ((TextView) item.findViewById(R.id.item_button_text)).setTextColor(Color.parseColor(basicSettings.barvaMenuText));
                        if (basicSettings.typMenu == 5) {
                            ((TextView) item.findViewById(R.id.item_button_text)).setText(sek.jmeno.toUpperCase());
                        } else {
                            ((TextView) item.findViewById(R.id.item_button_text)).setText(sek.jmeno);
                        }
                        // Built-in entries use bundled icons. Database sections load "icon-" plus
                        // their ikona value from the files dir, and a missing or unreadable file
                        // hides the icon instead of stopping the menu build.
                        if (sek.id == -10) {
                            // The decoded resource is copied as a mutable ARGB_8888 bitmap so
                            // ColorChanger can recolour it with the menu text colour.
                            Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.ico_about).copy(Bitmap.Config.ARGB_8888, true);
                            ((ImageView) item.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(img, Color.parseColor(basicSettings.barvaMenuText)));
                            ((ImageView) item.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                        } else if (sek.id == -9) {
                            Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.ico_voucher).copy(Bitmap.Config.ARGB_8888, true);
                            ((ImageView) item.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(img, Color.parseColor(basicSettings.barvaMenuText)));
                            ((ImageView) item.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                        } else if (sek.id == -20) {
                            Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.ico_fault).copy(Bitmap.Config.ARGB_8888, true);
                            ((ImageView) item.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(img, Color.parseColor(basicSettings.barvaMenuText)));
                            ((ImageView) item.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                        } else {
                            try {
                                Bitmap img = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse("file://" + context.getFilesDir().getAbsolutePath() + "/icon-" + sek.ikona)).copy(Bitmap.Config.ARGB_8888, true);
                                ((ImageView) item.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(img, Color.parseColor(basicSettings.barvaMenuText)));
                                ((ImageView) item.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                ((ImageView) item.findViewById(R.id.item_button_ikona)).setVisibility(View.GONE);
                            } catch (IOException e) {
                                e.printStackTrace();
                                ((ImageView) item.findViewById(R.id.item_button_ikona)).setVisibility(View.GONE);
                            }
                        }
                        OnMenuButtonClickListener listener = new OnMenuButtonClickListener(sek);
                        item.setOnClickListener(listener);
                        buttonMenu.addView(item);
                    }
                    baseLayout.addView(buttonMenu);
                    // The button menus show their own header, so the section title view is hidden.
                    nadpis.setVisibility(View.GONE);
                } else if (basicSettings.typMenu == 1) {
                    ListIterator<Sekce> it = sekce.listIterator();
                    while (it.hasNext()) {
                        Sekce sek = it.next();
                        ActionBar.Tab tab = actionBar.newTab().setText(sek.jmeno).setTabListener(new TabListener(context, sek));
                        actionBar.addTab(tab);
                    }
                    colorDrawable.setColor(Color.parseColor(basicSettings.barvaMenu));
                    actionBar.setStackedBackgroundDrawable(colorDrawable);
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                } else if (basicSettings.typMenu == 3 || basicSettings.typMenu == 4) {
                    buttonMenuGrid = new LinearLayout(context);
                    buttonMenuGrid.setOrientation(LinearLayout.VERTICAL);
                    buttonMenuGrid.setPadding(0, 40, 0, 20);
                    buttonMenuGrid.setGravity(Gravity.CENTER);
                    if (basicSettings.logo.compareTo("") != 0) {
                        Drawable logo = Drawable.createFromPath(context.getFilesDir() + basicSettings.logo.substring(basicSettings.logo.lastIndexOf("/")).replace(" ", "%20"));
                        ImageView iv = new ImageView(context);
                        iv.setImageDrawable(logo);
                        iv.setAdjustViewBounds(true);
                        iv.setMaxHeight(200);
                        buttonMenuGrid.addView(iv);
                    }
                    if (basicSettings.jenLogo == false) {
                        TextView tv = new TextView(context);
                        tv.setTextColor(Color.parseColor(basicSettings.barvaHlavickyText));
                        tv.setText(basicSettings.nazev);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                        tv.setAllCaps(true);
                        tv.setGravity(Gravity.CENTER);
                        tv.setPadding(10, 10, 10, 0);
                        buttonMenuGrid.addView(tv);
                    }
                    TableLayout table = new TableLayout(context);
                    actionBar.hide();
                    if (basicSettings.firstImage.compareTo("") != 0) {
                        drawerLayout.setBackground(Drawable.createFromPath(context.getFilesDir() + basicSettings.firstImage.substring(basicSettings.firstImage.lastIndexOf("/")).replace(" ", "%20")));
                        baseLayout.setBackgroundColor(Color.parseColor("#00ff0000"));
                    }
                    LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tableParams.gravity = Gravity.CENTER;
                    tableParams.weight = 1;
                    table.setLayoutParams(tableParams);
                    table.setStretchAllColumns(true);

                    ListIterator<Sekce> it = sekce.listIterator();
                    TableRow row = new TableRow(context);
                    TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    row.setLayoutParams(rowParams);
                    table.setPadding(0, 30, 0, 0);
                    int active_column = 0;
                    while (it.hasNext()) {
                        // A fresh row starts before the 4th, 7th and every later third item. A row
                        // joins the table once it holds three items, and a final partial row is
                        // added after the loop. With 7 sections this gives rows of 3, 3 and 1, the
                        // last added by the check after the loop.
                        if (active_column % 3 == 0 && active_column != 0) {
                            row = new TableRow(context);
                            row.setLayoutParams(rowParams);
                        }
                        Sekce sek = it.next();
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View item = new View(context);
                        if (basicSettings.typMenu == 3) {
                            item = inflater.inflate(R.layout.button_grid_menu_item, null);
                        } else if (basicSettings.typMenu == 4) {
                            item = inflater.inflate(R.layout.button_grid_menu_item_square, null);
                        }
                        if (basicSettings.typMenu == 3) {
                            // Width 0 with stretched columns gives each of the three cells an
                            // equal share of the row. Type 4 also fills the row height.
                            item.setLayoutParams(new TableRow.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT));
                            ((LinearLayout) item.findViewById(R.id.item_button_bg)).getBackground().setColorFilter(Color.parseColor(basicSettings.barvaMenuText), PorterDuff.Mode.MULTIPLY);
                        } else if (basicSettings.typMenu == 4) {
                            item.setLayoutParams(new TableRow.LayoutParams(0, TableLayout.LayoutParams.MATCH_PARENT));
                            ((LinearLayout) item.findViewById(R.id.item_button_bg)).getBackground().setColorFilter(Color.parseColor(basicSettings.barvaMenu), PorterDuff.Mode.MULTIPLY);
                        }
                        ((TextView) item.findViewById(R.id.item_button_text)).setTextColor(Color.parseColor(basicSettings.barvaMenuText));
                        ((TextView) item.findViewById(R.id.item_button_text)).setText(sek.jmeno);
                        if (sek.id == -10) {
                            Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.ico_about).copy(Bitmap.Config.ARGB_8888, true);
                            ((ImageView) item.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(img, Color.parseColor(basicSettings.barvaMenuText)));
                            ((ImageView) item.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                        } else if (sek.id == -9) {
                            Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.ico_voucher).copy(Bitmap.Config.ARGB_8888, true);
                            ((ImageView) item.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(img, Color.parseColor(basicSettings.barvaMenuText)));
                            ((ImageView) item.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                        } else if (sek.id == -20) {
                            Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.ico_fault).copy(Bitmap.Config.ARGB_8888, true);
                            ((ImageView) item.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(img, Color.parseColor(basicSettings.barvaMenuText)));
                            ((ImageView) item.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                        } else {
                            try {
                                Bitmap img = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse("file://" + context.getFilesDir().getAbsolutePath() + "/icon-" + sek.ikona)).copy(Bitmap.Config.ARGB_8888, true);
                                ((ImageView) item.findViewById(R.id.item_button_ikona)).setImageBitmap(ColorChanger.changeImageColor(img, Color.parseColor(basicSettings.barvaMenuText)));
                                ((ImageView) item.findViewById(R.id.item_button_ikona)).setMaxHeight(40);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                ((ImageView) item.findViewById(R.id.item_button_ikona)).setVisibility(View.GONE);
                            } catch (IOException e) {
                                e.printStackTrace();
                                ((ImageView) item.findViewById(R.id.item_button_ikona)).setVisibility(View.GONE);
                            }
                        }
                        OnMenuButtonClickListener listener = new OnMenuButtonClickListener(sek);
                        item.setOnClickListener(listener);
                        row.addView(item);
                        active_column++;
                        if (active_column % 3 == 0) {
                            table.addView(row);
                        }
                    }
                    // A last row with one or two items is added here. A full row was already added
                    // inside the loop.
                    if (active_column % 3 != 0) {
                        table.addView(row);
                    }
                    buttonMenuGrid.addView(table);
                    baseLayout.addView(buttonMenuGrid);
                    nadpis.setVisibility(View.GONE);
                } else {
                    // Drawer mode. A first image fills the screen until a section is chosen: it is
                    // shown in the article area while baseLayout is hidden.
                    if (basicSettings.firstImage.compareTo("") != 0) {
                        baseLayoutArticles.setBackground(Drawable.createFromPath(context.getFilesDir() + basicSettings.firstImage.substring(basicSettings.firstImage.lastIndexOf("/")).replace(" ", "%20")));
                        baseLayoutArticles.setVisibility(View.VISIBLE);
                        baseLayout.setVisibility(View.GONE);
                    }

                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeButtonEnabled(true);

                    drawerMenu = (ListView) findViewById(R.id.left_drawer);
                    // The drawer uses alpha cc (80% opaque) on the menu colour, and the scrim
                    // alpha 77 (about 47%) on the content colour; for example "#ffffff" becomes
                    // "#77ffffff".
                    drawerMenu.setBackgroundColor(Color.parseColor(basicSettings.barvaMenu.replace("#", "#cc")));
                    drawerLayout.setScrimColor(Color.parseColor(basicSettings.barvaObsah.replace("#", "#77")));
                    drawerMenu.setDivider(new ColorDrawable(Color.parseColor(basicSettings.barvaMenuText)));
                    // Type 7 uses a narrow, icon-only drawer 80 dp wide. applyDimension converts
                    // dp to px, so at a density of 2.0 the width is 160 px.
                    if (basicSettings.typMenu == 7) {
                        drawerMenu.setAdapter(new ListAdaptSekce(context, false));
                        int widthInDp = 80;
                        float width = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, widthInDp, getResources().getDisplayMetrics());
                        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerMenu.getLayoutParams();
                        params.width = (int)(width);
                        drawerMenu.setLayoutParams(params);
                    } else {
                        drawerMenu.setAdapter(new ListAdaptSekce(context, true));
                    }
                    // The toggle redraws the options menu whenever the drawer settles fully open
                    // or fully closed.
                    drawerToggle = new ActionBarDrawerToggle((Activity) context, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

                        /** Called when a drawer has settled in a completely closed state. */
                        public void onDrawerClosed(View view) {
                            invalidateOptionsMenu();
                        }

                        /** Called when a drawer has settled in a completely open state. */
                        public void onDrawerOpened(View drawerView) {
                            invalidateOptionsMenu();
                        }
                    };
                    drawerToggle.setDrawerIndicatorEnabled(true);
                    drawerLayout.setDrawerListener(drawerToggle);
                    drawerMenu.setOnItemClickListener(new DrawerItemClickListener());

                    // Without a first image, the last clicked section, or else the first one,
                    // opens at once. With a first image, the image stays until the user picks a
                    // section from the drawer.
                    if (basicSettings.firstImage.compareTo("") == 0) {
                        if (lastItem < 0) {
                            selectItem(0);
                        } else {
                            selectItem(lastItem);
                        }
                    }

                    Drawable upArrow = ContextCompat.getDrawable(context, R.drawable.abc_ic_ab_back_material);
                    // Tints the back arrow white with SRC_ATOP and uses it as the toggle's
                    // home-as-up indicator.
                    upArrow.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
                    drawerToggle.setHomeAsUpIndicator(upArrow);
                    drawerToggle.syncState();

                    // Opens the drawer on start so the section list is visible straight away.
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            } else {
                // Shown when loadSettings fails. The only button ends the whole process with
                // System.exit.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.data_nelze_nacist));
                builder.setMessage(context.getResources().getString(R.string.internet_prvni_spusteni));
                builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        System.exit(0);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            // The loader's half of the splash handshake, mirroring the timer in onCreate.
            progressBar.setProgress(100);
            if(start == true) {
                removeSplashScreen();
            } else {
                start = true;
            }
        }
    }

    /**
     * Drawer list adapter over the shared sekce list. With napisy true, each row shows a name, an
     * icon and a separator; with false, a round icon-only button, which typMenu 7 uses.
     */
    public class ListAdaptSekce extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private boolean napisy = true;

        public ListAdaptSekce(Context context, boolean napisy) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.napisy = napisy;
        }

        @Override
        public int getCount() {
            return sekce.size();
        }

        @Override
        public Object getItem(int position) {
            return sekce.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used: the click listener works from the position alone.
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder keeps the row's views in its tag so recycled rows skip findViewById.
            // Fields not used in the current mode stay null.
            class ViewHolder {
                TextView nazev;
                ImageView ikona;
                LinearLayout sepa;
                LinearLayout button;
            }
            ViewHolder holder;
            View rowView = convertView;
            // Rows are styled only when first inflated. Recycled rows keep their colours, and only
            // the text and icon are set below.
            if (convertView == null) {
                holder = new ViewHolder();
                if(napisy) {
                    rowView = inflater.inflate(R.layout.drawer_list_item, null);
                    holder.nazev = (TextView) rowView.findViewById(R.id.drawerItemName);
                    holder.nazev.setTextColor(Color.parseColor(basicSettings.barvaMenuText));
                    holder.ikona = (ImageView) rowView.findViewById(R.id.drawerItemIcon);
                    holder.sepa = (LinearLayout) rowView.findViewById(R.id.drawerSeparator);
                    holder.sepa.setBackgroundColor(Color.parseColor(basicSettings.barvaMenuText));
                } else {
                    rowView = inflater.inflate(R.layout.drawer_list_circle_item, null);
                    holder.ikona = (ImageView) rowView.findViewById(R.id.drawerItemIcon);
                    holder.button = (LinearLayout) rowView.findViewById(R.id.item_button_bg);
                    holder.button.getBackground().setColorFilter(Color.parseColor(basicSettings.barvaMenuText), PorterDuff.Mode.MULTIPLY);
                }
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if(napisy) {
                holder.nazev.setText(sekce.get(position).jmeno);
            }
            // Ids above -9 are database sections with downloaded icons, and -9 and -20 use bundled
            // icons. Any other id, such as -10 for about, gets the about icon. A failed decode is
            // logged and leaves the icon the row already had.
            if(sekce.get(position).id > -9) {
                try {
                    Bitmap img = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse("file://" + context.getFilesDir().getAbsolutePath() + "/icon-" + sekce.get(position).ikona)).copy(Bitmap.Config.ARGB_8888, true);
                    holder.ikona.setImageBitmap(ColorChanger.changeImageColor(img, Color.parseColor(basicSettings.barvaMenuText)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(sekce.get(position).id == -9) {
                try {
                    Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.ico_voucher).copy(Bitmap.Config.ARGB_8888, true);
                    holder.ikona.setImageBitmap(ColorChanger.changeImageColor(img, Color.parseColor(basicSettings.barvaMenuText)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(sekce.get(position).id == -20) {
                try {
                    Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.ico_fault).copy(Bitmap.Config.ARGB_8888, true);
                    holder.ikona.setImageBitmap(ColorChanger.changeImageColor(img, Color.parseColor(basicSettings.barvaMenuText)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.ico_about).copy(Bitmap.Config.ARGB_8888, true);
                    holder.ikona.setImageBitmap(ColorChanger.changeImageColor(img, Color.parseColor(basicSettings.barvaMenuText)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return rowView;
        }

    }

    /**
     * Drawer clicks. Section 3688 first asks for a code through showPasswordDialog, while every
     * other row opens directly. Both paths mark the row checked, remember it in lastItem and close
     * the drawer.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            if(sekce.get(position).id == 3688) {
                // The row is checked and remembered before the code is entered, so a wrong code
                // still leaves it highlighted.
                showPasswordDialog(sekce.get(position).id, position);
                drawerMenu.setItemChecked(position, true);
                lastItem = position;
                drawerLayout.closeDrawer(drawerMenu);
            } else {
                selectItem(position);
                drawerMenu.setItemChecked(position, true);
                lastItem = position;
                drawerLayout.closeDrawer(drawerMenu);
            }
        }
    }
}
