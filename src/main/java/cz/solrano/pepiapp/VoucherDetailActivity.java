/*
 * Shows one voucher and lets the user redeem it with a code. onCreate loads the stored settings
 * and takes the app id from the app_code resource, or from the stored apkCode preference when that
 * resource is "-1". It then passes the voucher id and name from the intent to
 * Sekce.processVoucher. Pressing a button given to setClickListener opens a dialog asking for the
 * code, and its OK starts VoucherSubmitProcess. That task posts app id, voucher id and code off
 * the main thread and stores a "vou-<id>" flag on success. Its result dialog closes the activity
 * when dismissed with OK.
 */
package cz.solrano.pepiapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherDetailActivity extends Activity {

    /**
     * Shared by the click listener and the OK handler; replaced with a new field whenever the old
     * one is still attached to a previous dialog.
     */
    EditText codeInput;
    /**
     * The code dialog most recently shown, read by the focus listener to force the keyboard open.
     */
    AlertDialog dialog;
    Context context;
    /**
     * Voucher id from the intent, -1 if absent; sent as voucher-code and used in the stored "vou-"
     * key.
     */
    int id;
    BasicSettings basicSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTheme(android.R.style.Theme_Light_NoTitleBar);
        context = this;
        setContentView(R.layout.voucher);

        Database database = new Database(this);

        codeInput = new EditText(context);
        codeInput.setHint(R.string.voucher_add_code);

        basicSettings = new BasicSettings(this);
        SharedPreferences settings = getSharedPreferences("ApplicationSettings", MODE_PRIVATE);
        basicSettings.loadSettings(settings);

        // Resource "-1" reads apkCode from preferences, defaulting to -1; any other value such as
        // "42" is parsed directly and must be numeric, or parseInt throws.
        if(getResources().getString(R.string.app_code).compareTo("-1") == 0) {
            settings = this.getSharedPreferences("ApplicationSettings", MODE_PRIVATE);
            basicSettings.appId = settings.getInt("apkCode", -1);
        }
        else
            basicSettings.appId = Integer.parseInt(getResources().getString(R.string.app_code));

        id = getIntent().getIntExtra("voucher", -1);
        String nazev = getIntent().getStringExtra("nazev");

        Sekce sekce = new Sekce(id, nazev);
        sekce.processVoucher(this, database, basicSettings);
    }

    /**
     * Result string passed to onPostExecute: "ok" on redemption, the server's errorMessage on
     * refusal, "" on a network or parse failure, or a fixed message when offline.
     */
    private class VoucherSubmitProcess extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {

            //Check for internet connection
            if(MainActivity.isInternetConnectionActive(context)) {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                String response = null;

                try {
                    // Only the user's code needs URL encoding, as the two ids are ints: app 42,
                    // voucher 7 and code "a b" give "app-code=42&voucher-code=7&confirm-code=a+b".
                    String postData = "app-code=" + String.valueOf(basicSettings.appId) + "&" +
                            "voucher-code=" + String.valueOf(id) + "&" + "confirm-code=" + URLEncoder.encode(params[0], "UTF-8");
                    URL url = new URL("https://api.voucher-server.example/app-manager/device-data-loader/uplatni-voucher.php");
                    connection = (HttpURLConnection) url.openConnection();
                    // Times out after 15 s without a connection or 10 s without data.
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("POST");

                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    // The declared length must equal the bytes written; postData is plain ASCII
                    // after encoding, so getBytes and the PrintWriter give the same count.
                    connection.setFixedLengthStreamingMode(postData.getBytes().length);

                    PrintWriter out = new PrintWriter(connection.getOutputStream());
                    out.print(postData);
                    // Closing flushes the body, which must be complete before the response is
                    // read.
                    out.close();

                    // Read Server Response
                    InputStream inputStream = connection.getInputStream();

                    // Create a buffered reader to get what the server sends
                    reader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined with '\r', which JSON parsing treats as whitespace.
                        buffer.append(line).append('\r');
                    }
                    response = buffer.toString();

                    try {
                        reader.close();
                        connection.disconnect();
                    } catch (Exception ex) {
                    }
                } catch (Exception ex) {
                    if (connection != null)
                        connection.disconnect();
                }

                // Request failed, nothing to parse
                if (response == null)
                    return "";

                try {

                    //Server answers in json format whether the voucher was redeemed
                    JSONObject jsonData = new JSONObject(response);
                    // {"uplatnen":1} gives "ok"; any other number returns errorMessage, and a
                    // missing key throws JSONException and yields "".
                    if (jsonData.getInt("uplatnen") == 1) {
                        SharedPreferences settings = getSharedPreferences("ApplicationSettings", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("vou-" + String.valueOf(id), true);

                        // commit writes synchronously, which is acceptable on this worker thread
                        // and stores the flag before the dialog appears.
                        editor.commit();
                        return "ok";
                    } else
                        return jsonData.getString("errorMessage");
                } catch (JSONException e) {
                    return "";
                }
            }
            else
                return "K uplatn\ufffdn\ufffd APP Kup\ufffdnu je pot\ufffdeba p\ufffdipojen\ufffd k internetu";
        }

        @Override
        protected void onPostExecute(String result)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Any result but "ok", including "", shows the failure title with the result as
            // message.
            if(result.compareTo("ok") == 0) {
                builder.setTitle("APP Kup\ufffdn byl \ufffdsp\ufffdn\ufffd uplatn\ufffdn");
                builder.setMessage("D\ufffdkujeme. Nev\ufffdhejte vyu\ufffd\ufffdt na\ufffde dal\ufffd\ufffd APP Kup\ufffdny");
            }
            else{
                builder.setTitle("APP Kup\ufffdn nelze uplatnit");
                builder.setMessage(result);
            }

            // OK finishes the activity whatever the result.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stop the activity
                    ((Activity)context).finish();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Until this is called for a button, no code dialog can be opened.
     */
    public void setClickListener(Button btn){
        btn.setOnClickListener(new VoucherButtonClickListener());
    }

    class VoucherButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v)
        {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.voucher_stuff_submit);

            // A view can have only one parent, so reusing an EditText still attached to an earlier
            // dialog would throw; a fresh one is built instead.
            if(codeInput.getParent() == null)
                builder.setView(codeInput);
            else
            {
                codeInput = null;
                codeInput = new EditText(context);
                codeInput.setHint(R.string.voucher_add_code);
                builder.setView(codeInput);
            }

            // The dialog field is assigned below before the dialog is shown, so it is set by the
            // time the field can gain focus.
            codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The text is read when OK is pressed, from the field currently stored in codeInput.
                    new VoucherSubmitProcess().execute(codeInput.getText().toString());
                }
            });

            // Stored in the field so the focus listener above reaches this instance.
            dialog = builder.create();
            dialog.show();

        }
    }
}
