/*
 * Shows the app name and a version line made from the about_verze string with
 * BuildConfig.VERSION_NAME filled in.
 */
package cz.solrano.pepiapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the name of the application and its version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the inflated layout already uses it.
        super.setTheme(android.R.style.Theme_Light_NoTitleBar);
        setContentView(R.layout.about);

        ((TextView) findViewById(R.id.aboutName)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.aboutVersion)).setText(getResources().getString(R.string.about_verze, BuildConfig.VERSION_NAME));
    }
}
