/*
 * Shows a splash screen whose status text fades in and out while, at most once per calendar day,
 * it posts to AppConfig.URL to ask whether a newer build exists. The network callbacks only set
 * checked and newVer. onAnimationEnd reads them at the end of each two-message text cycle, then
 * either opens MainActivity or fades out hid to expose the update panel. If today is already
 * recorded in the "updates" preferences, the request and the wait are skipped and MainActivity
 * opens at once.
 */
package com.calvonix.equlizeraccu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenActivity extends AppCompatActivity
        implements Animation.AnimationListener {

    TextView middle, middleUp, btm;
    Animation fadeIn, fadeOut, fadeOut2;
    View hid;
    SharedPreferences sh;
    SharedPreferences.Editor ed;
    ProgressDialog pDialog;

    /**
     * Holds the server's "url" field; it is assigned only on the new-version path, just before
     * showNew, and getIt opens it.
     */
    String urlGlo;

    public Animation animationc;
    public ImageView logo;
    public TextView title_txt;
    public TextView title2_txt;


    /**
     * Becomes 1 once the update check has an outcome: up to date, newer version, parse failure or
     * a null-message error. Until then the text cycle keeps looping.
     */
    int checked = 0;
    /**
     * 0 means the next fadeOut end swaps in "Please Wait ..."; 1 means it swaps in "Loading..."
     * and reads the flags.
     */
    int changes = 0;
    int from = 0;
    int newVer = 0;
    /**
     * Once lock is 1, onAnimationEnd ignores every later animation end, so the splash acts on its
     * decision only once.
     */
    int lock = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        middle = (TextView) findViewById(R.id.centeredText);
        middleUp = (TextView) findViewById(R.id.centeredUpText);
        btm = (TextView) findViewById(R.id.bottomTxt);
        hid = findViewById(R.id.hidder);

        fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fadeIn.setAnimationListener(this);
        fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        // fadeOut2 is a separate instance with no listener, so the final hid fade never re-enters
        // onAnimationEnd.
        fadeOut2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        fadeOut.setAnimationListener(this);

        Typeface face = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
        Typeface bold = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

        middle.setTypeface(face);
        middleUp.setTypeface(face);
        btm.setTypeface(face);


        middleUp.startAnimation(fadeIn);

        sh = getSharedPreferences("updates", MODE_PRIVATE);
        ed = getSharedPreferences("updates", MODE_PRIVATE).edit();

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        // Check for updates only once per day
        if (sh.getInt("1" + getDate(), 0) == 0) {
            // Clearing drops keys from earlier days. Today's key is written only in onResponse, so
            // after a failed request the check runs again on the next launch.
            ed.clear().commit();
            getUpdates();
        } else {
            // Today's check already ran, so MainActivity opens without waiting for the text cycle.
            continueToMainScreen();
        }
    }

    public void getIt(View v) {

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(urlGlo));
        startActivity(i);
    }

    /**
     * Formats the local date as day, abbreviated month in the default locale, and four-digit year.
     * Prefixed with "1", it forms the once-per-day key, which changes at local midnight.
     */
    private String getDate() {
        Calendar c = Calendar.getInstance();

        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c.getTime());
        Log.i("date", "date = " + formattedDate);
        return formattedDate;
    }

    private void getUpdates() {

        String tag_string_req = "req_check";

        final String url = AppConfig.URL;

        Log.e("get updates", "url = " + url);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("get updates", "Json Response: " + response);
                hideDialog();
                // Today is marked before parsing, so even a malformed body stops further requests
                // until the date changes.
                ed.putInt("1" + getDate(), 1).commit();

                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean gettingupdates = jObj.getBoolean("newupdates");

                    if (gettingupdates) {

                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                        String version = pInfo.versionName;

                        Log.i("versioning", "version = " + version);

                        // Any difference between the installed versionName and the server's string
                        // counts as new, whether the server's is higher or lower. Only exact
                        // equality skips the panel.
                        if (!version.equals(jObj.getString("version"))) {

                            Log.i("versioning", "old version");
                            urlGlo = jObj.getString("url");
                            showNew();
                        } else {
                            checked = 1;
                        }

                    } else {
                        checked = 1;
                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    checked = 1;
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volley error", "Login Error: " + volleyError.getMessage());

                // With a null message, a toast is shown and the splash leaves at the end of its
                // text cycle. Any other error goes straight to MainActivity.
                if (volleyError.getMessage() == null) {
                    Toast.makeText(OpenActivity.this, "connection timed out", Toast.LENGTH_LONG).show();
                    checked = 1;

                } else {
                    Intent i = new Intent(OpenActivity.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();

                }
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to update url
                Map<String, String> params = new HashMap<>();
                params.put("tag", "requestUpdates");

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Setting both flags makes the next completed text cycle reveal the update panel instead of
     * leaving the splash.
     */
    private void showNew() {
        checked = 1;
        newVer = 1;
    }


    /**
     * finish removes the splash, so Back from MainActivity does not return to it.
     */
    private void continueToMainScreen() {
        Intent i = new Intent(OpenActivity.this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        // Closing welcome activity
        finish();
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Trace: the fadeIn end starts fadeOut. A fadeOut end with changes 0 fades in "Please Wait
        // ...", and that fadeIn end starts fadeOut again. A fadeOut end with changes 1 sets
        // "Loading..." and reads checked. If there is no result yet, "Loading..." fades in and the
        // next cycle brings back "Please Wait ...". So a decision point comes only after two fade
        // pairs.
        if (lock == 0) {
            if (animation == fadeIn && from == 0) {
                middleUp.startAnimation(fadeOut);
            } else if (animation == fadeOut && from == 0) {

                if (changes == 0) {
                    changes = 1;
                    middleUp.setText("Please Wait ...");
                    middleUp.startAnimation(fadeIn);
                } else if (changes == 1) {
                    changes = 0;
                    middleUp.setText("Loading...");
                    if (checked == 1) {
                        lock = 1;
                        if (newVer == 1) {
                            lock = 1;
                            from = 1;

                            // New-version path: the splash stays open and hid fades out, showing
                            // the update panel beneath, whose button calls getIt.
                            middleUp.setVisibility(View.INVISIBLE);
                            hid.startAnimation(fadeOut2);
                        } else {
                            lock = 1;
                            continueToMainScreen();
                        }
                    } else {
                        middleUp.startAnimation(fadeIn);
                    }
                }
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
