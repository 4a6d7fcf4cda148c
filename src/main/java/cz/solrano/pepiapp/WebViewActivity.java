/*
 * Loads the "url" intent extra in a WebView with JavaScript enabled, keeps link navigation inside
 * the view, and uses Back to walk the page history before closing the activity.
 */
package cz.solrano.pepiapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity {

    WebView vw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTheme(android.R.style.Theme_Light_NoTitleBar);
        setContentView(R.layout.webview_activity);

        vw = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps clicked links loading here instead of handing them to a
        // browser app.
        vw.setWebViewClient(new WebViewClient());
        vw.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        vw.getSettings().setJavaScriptEnabled(true);

        String url = getIntent().getStringExtra("url");
        vw.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes one page back in the history while there is one and otherwise finishes; both
        // cases consume the key.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (vw.canGoBack()) {
                vw.goBack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
