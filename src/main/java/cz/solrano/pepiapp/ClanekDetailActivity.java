/*
 * Shows one section's page on its own screen. It loads the stored settings, colours the action bar
 * and background from them, and shows either the title or only the logo. Sekce then builds the
 * page into base_layout from the section id and name passed in the intent. Video web views are
 * stopped whenever the activity pauses or is destroyed, the drawer is locked closed, and the up
 * button finishes the activity.
 */
package cz.solrano.pepiapp;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ClanekDetailActivity extends AppCompatActivity{

    /**
     * Created empty in onCreate and passed to stopVideos on pause and on destroy.
     */
    ArrayList<WebView> videoViews;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A throwaway Sekce is made only to reach stopVideos.
        new Sekce(0, "").stopVideos(this, videoViews);
    }

    @Override
    public void onPause() {
        super.onPause();
        new Sekce(0, "").stopVideos(this, videoViews);
    }

    //create view
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTheme(R.style.ThemeWithActionBarLight);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.basic_screen);

        Database db = new Database(this);
        LinearLayout baseLayout = (LinearLayout)findViewById(R.id.base_layout);
        baseLayout.removeAllViews();
        baseLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.base_layout_clanky).setVisibility(View.VISIBLE);

        videoViews = new ArrayList<>();

        //get basic settings
        BasicSettings zaklNastaveni = new BasicSettings(this);
        // Settings come from the ApplicationSettings preferences; when nothing is stored, the
        // default colours apply.
        SharedPreferences nastaveni = getSharedPreferences("ApplicationSettings", MODE_PRIVATE);
        zaklNastaveni.loadSettings(nastaveni);

        DrawerLayout layout = (DrawerLayout)findViewById(R.id.podklad);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar);

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(zaklNastaveni.barvaHlavicky));
        colorDrawable.setColor(Color.parseColor(zaklNastaveni.barvaHlavicky));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(zaklNastaveni.barvaHlavicky)));
        layout.setBackgroundColor(Color.parseColor(zaklNastaveni.barvaObsah));
        // Locked closed, so the drawer cannot be swiped open on this screen.
        layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        //change action bar basic title
        if(zaklNastaveni.jenLogo == false){
            ((TextView)findViewById(R.id.actionBarTitle)).setTextColor(Color.parseColor(zaklNastaveni.barvaHlavickyText));
            ((TextView)findViewById(R.id.actionBarTitle)).setText(zaklNastaveni.nazev);
            ((TextView)findViewById(R.id.actionBarTitle)).setSelected(true);
        }
        else{
            actionBar.setDisplayShowTitleEnabled(false);
            ((TextView)findViewById(R.id.actionBarTitle)).setVisibility(View.GONE);
        }

        //set logo at action bar
        actionBar.setDisplayUseLogoEnabled(false);
        // The logo file is found by the part of its stored path after the last slash, with spaces
        // encoded as %20 to match the saved file name.
        if(zaklNastaveni.logo.compareTo("") != 0)
        {
            Drawable logo = Drawable.createFromPath(getApplicationContext().getFilesDir()+ zaklNastaveni.logo.substring(zaklNastaveni.logo.lastIndexOf("/")).replace(" ", "%20"));
            ((ImageView)findViewById(R.id.actionBarLogo)).setImageDrawable(logo);
            actionBar.setLogo(logo);
        }
        else{
            ((ImageView)findViewById(R.id.actionBarLogo)).setVisibility(View.GONE);
        }
        // A transparent icon keeps the app icon from showing in the home slot next to the up
        // arrow.
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The section id defaults to -1 when the intent carries none.
        Sekce sekce = new Sekce(getIntent().getIntExtra("sekce", -1), getIntent().getStringExtra("nazev"));
        sekce.processStranka(baseLayout, this, db, zaklNastaveni, false);
    }

    //close activity when press back button at action bar
    @Override
    public boolean onSupportNavigateUp() {
        // Up just finishes this activity and returns to the screen that started it.
        finish();
        return true;
    }
}
