/*
 * Runs the home screen: it picks a TV, tablet or phone layout, routes five tiles to the content,
 * apps and settings screens, and keeps a clock, network icon, weather panel and notice current.
 * onCreate seeds first-run settings, shows a login dialog posted through Volley, and starts
 * Handler runnables that repeat until onDestroy sets destroying. Once a network is connected, a
 * chain of requests turns the public IP into coordinates kept in static Constants, which the
 * weather task and time-zone lookup read. APK updates download in an AsyncTask and go to the
 * system installer, and a one-time migration copies old servers and connects the first active one.
 */
package com.daldelor.classictv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daldelor.classictv.Databases.ServerDatabase;
import com.daldelor.classictv.Databases.ServerPlayerDatabase;
import com.daldelor.classictv.Databases.ServersDB;
import com.daldelor.classictv.Models.OldServers;
import com.daldelor.classictv.Models.Server;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for StalkerThreadListener, ServerConnectListener, weather results and
 * tile clicks, so each of those callbacks below runs on this activity; static fields let other
 * classes reach the live instance and the screen size.
 */
public class HomeActivity extends AppCompatActivity implements StalkerThreadListener, ServerConnectListener, WeatherTask.WeatherTaskListener, View.OnClickListener {

    /**
     * WeatherTask calls this before it starts; nothing needs preparing, since the result handler
     * only updates views that already exist.
     */
    @Override
    public void onPreExecuteConcluded() {

    }

    static final String TAG = "HomeActivity";

    /**
     * Read from the R.bool.isTablet resource in onCreate; when the device is not judged a TV it
     * chooses between the tablet and phone layouts and decides whether the system bars are hidden
     * and re-hidden.
     */
    boolean tabletSize;

    /**
     * Marker value written by the one-time setup and migration methods; finding it under their
     * keys makes them return at once, so each runs only until it has completed once.
     */
    public static String goodStringSharedPrefName = "good";
    /**
     * Same file name as PORTLAL_PREF, so the migration marker, the parental password and the
     * first-run model setting all live in one preferences file.
     */
    public static String oldSharedPref = "Preferences";
    public static String oldSharedPrefName = "isoldservers";

    /**
     * Login file and keys are written only after the server accepts the credentials; reads default
     * to "no", which the auth dialog treats as nothing to prefill.
     */
    public static final String LOGIN_PREF = "loginauthprefs";
    public static final String LOGIN_PREF_USERNAME = "usernameauth";
    public static final String LOGIN_PREF_PASSWORD = "passwordauth";

    public static final String Hide_Fast_Portal_No = "nohide";
    public static final String Hide_Fast_Portal_Pref = "hidePortalPreferences";
    public static final String Hide_Fast_Portal_Yes = "yeshide";
    public static final String Hide_M3u_Portal_No = "nom3uhide";
    public static final String Hide_M3u_Portal_Pref = "hideM3uPortalPref";
    public static final String Hide_M3u_Portal_Yes = "yesm3uhide";
    /**
     * The player and registration files are keyed by the server URL in Constants.ServerName and
     * hold the account expiry text and registration date saved after a successful login.
     */
    public static final String M3U_Server_Player_Pref = "M3UPreferences";
    public static final String M3U_Server_Reg_Pref = "M3URegPreferences";
    public static final String PORTLAL_PREF_PASS_IS = "portalpass";
    public static final String Server_Player_Pref = "ServerPreferences";

    /**
     * First-run marker file and key checked by setAllPrefrencesForFirstTime.
     */
    private static String home_pref = "home_prefs";
    private static String home_pref_name = "home_pref_7861";

    LinearLayout speedTestLayout;

    //For MAC ID
    String macId = "";
    /**
     * Both are filled in onCreate from the first address NetworkUtility returns; if that lookup
     * throws they stay empty, and the empty MAC is still shown on screen and sent in the device
     * report.
     */
    String serialNumber = "";

    /**
     * Captured once in onCreate in 24-hour form with spaced separators, e.g. 14:05 becomes "14 :
     * 05", with the date as "dd - MM - yyyy"; they go into the device report and are never
     * refreshed.
     */
    String marketTime = "";
    String marketDate = "";

    JSONParser jParser = new JSONParser();
    /**
     * Holds the latest download task; the progress dialog's Cancel button cancels whatever task
     * this field points to, so starting a second download repoints it away from the first.
     */
    private frontInstallApplication frontinstall = null;

    /**
     * Set to this in onCreate together with currentInstance; being static, it keeps the last
     * created activity reachable until a newer onCreate replaces it.
     */
    static HomeActivity instance = null;

    /**
     * Host of the server last passed to onConnecting.
     */
    String connectedServerIs = "";
    /**
     * Built in onCreate from the version, SDK level, the literal "faster" and the model joined by
     * underscores, e.g. version "1.2", SDK 28 and model "BoxA" give "1.2_28_faster_BoxA"; sent as
     * the deviceinfo field.
     */
    String phoneInfo = "";
    /**
     * Filled from the default display in onCreate and returned by getScreenWidth and
     * getScreenHeight; zero until the first onCreate runs.
     */
    static int displayHeight;
    static int displayWidth;


    /**
     * Must be assigned before onConnecting runs, because onConnecting reads the portal URL and
     * credentials from this field rather than from its argument; the migration sets it just before
     * calling.
     */
    Server currentServer;

    Button updateButton;

    /**
     * Reset to their starting values in each onCreate.
     */
    boolean retryAgain = false;
    int retryCount = 0;

    /**
     * Relaunches the home screen each time the screen turns on; NEW_TASK with CLEAR_TASK wipes the
     * current task first, so whichever screen was open is replaced by a fresh HomeActivity.
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent broadcast) {

            if (broadcast.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                Log.d(TAG, "onReceive: screen off ho gai...");

                try {

                    Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                    // CLEAR_TASK only takes effect together with NEW_TASK, so both flags are set.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivityForResult(intent, 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };


    /**
     * Polls connectivity every 1.2 s until some network reports CONNECTED, then calls
     * addAppsAndAdds once and stops. Example: offline at its first run at 1.5 s, it retries at 2.7
     * s, 3.9 s and so on; the first connected tick sends the requests and schedules nothing more.
     * The destroying flag ends the polling after onDestroy.
     */
    Runnable changeMainScreen = new Runnable() {
        @Override
        public void run() {
            // getApplication only serves as the Context for the ConnectivityManager lookup.
            boolean connected = isConnectingToInternet(getApplication());
            if (!connected && !destroying) {
                new Handler().postDelayed(changeMainScreen, 1200);
            }
            if (connected) {
                Log.d("HomeDebug", "1 execute");
                addAppsAndAdds();
            }
        }
    };


    /**
     * Kept as a field because the APK link is needed later, either by the Update button or, after
     * a permission grant, by onRequestPermissionsResult.
     */
    String updateApkUrl = "";

    boolean checkDone = false;


    /**
     * Refreshes the clock every 20 seconds with a 12-hour pattern, e.g. 14:05 shows "02:05 PM",
     * and the date as day/month/year. The next run is scheduled only at the end of the try block,
     * so an exception while formatting or setting text ends the cycle, as does the destroying
     * flag.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");
                String formattedTime = df.format(c.getTime());
                String formattedDate = df2.format(c.getTime());
                showTime.setText(formattedTime);
                showDate.setText(formattedDate);

                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }

            } catch (Exception e) {
                Log.d("HomeDebug", "Exception in setTime");
            }
        }
    };


    /**
     * Waits for fetchLogLatVolley to fill both coordinates, checking every 15 seconds; once both
     * are present it sends one time-zone request and does not reschedule. The timestamp is whole
     * seconds since the epoch, so 5,000,999 ms becomes "5000".
     */
    Runnable setTime = new Runnable() {
        @Override
        public void run() {
            try {

                Long tsLong = System.currentTimeMillis() / 1000;
                String timestamp = tsLong.toString();
                Log.d("HomeDebug", "in setTime runnable timestamp is ");

                if (Constants.latitude != null && Constants.longitude != null) {
                    String timezoneUrl = Constants.timezoneURL + Constants.latitude + "," + Constants.longitude + "&timestamp=" + timestamp + "&key=" + Constants.GoogleAPIKey;
                    fetchTimezoneVolley(timezoneUrl);
                } else if (!destroying) {
                    // The location lookup has not answered yet; look again later.
                    new Handler().postDelayed(setTime, 15000);
                }

            } catch (Exception e) {
                Log.d("HomeDebug", "Exception in setTime");
            }
        }
    };


    int ajaxRetry = 0;
    /**
     * Thread started by fetchLogLatVolley to run CountDownRunner; replaced on each coordinate
     * response.
     */
    Thread myThread;

    /**
     * Cleared by setConnecting.
     */
    boolean isConnectRead = true;
    DisplayMetrics metrics;

    LinearLayout tvLayout, vodLayout, tvSeriesLayout, appsLayout, settingsLayout;

    /**
     * Double-back-to-exit flag: the first press sets it and a handler clears it three seconds
     * later.
     */
    private Boolean exit = false;
    /**
     * Checked by the repeating runnables before they reschedule; set first thing in onDestroy.
     */
    boolean destroying = false;
    /**
     * Target view whose background setBackGround replaces.
     */
    RelativeLayout mainBack;
    static HomeActivity currentInstance;

    ImageView connectionIcon;

    ImageView weatherIconIV2;
    TextView weatherCityTV2, weatherDescTV2;
    TextView showTime, showDate;
    TextView weatherMinTempTV2;

    TextView weatherMaxTempTV2;
    /**
     * Update prompt; its button handlers dismiss through this field, which is assigned before the
     * dialog is shown and so before any click can arrive.
     */
    AlertDialog alertDialog;
    /**
     * Same file name as oldSharedPref; holds the parental password under PORTLAL_PREF_PASS_IS.
     */
    public final static String PORTLAL_PREF = "Preferences";


    SmoothProgressBar progressBar;

    /**
     * Hides the navigation and status bars, plus the platform ActionBar when the theme has one;
     * the flags are applied both before and after the ActionBar is hidden. Static so any activity
     * can pass itself; onCreate uses it on tablets and the visibility listener calls it again when
     * the bars reappear.
     */
    public static void hideActionBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        final ActionBar actionBar = activity.getActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Builds the screen and starts background work in a fixed order: layout and views first, then
     * preferences, device identity and receivers, then delayed network tasks and the server
     * migration. Views are dereferenced without null checks, so each of the three layouts must
     * define every id looked up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Published first so getInstance returns this activity during the rest of setup.
        currentInstance = this;

        // A window feature must be requested before setContentView; the framework throws if
        // content has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        tabletSize = this.getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "onCreate: " + tabletSize + " " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);
        // A TV means television UI mode at TV or xhigh density; every other device falls back to
        // the tablet or phone layout according to tabletSize.
        if (isItSmartTv((UiModeManager) getSystemService(UI_MODE_SERVICE), metrics.densityDpi)) {
            setContentView(R.layout.activity_newhome_androidtv);

        } else {
            if (tabletSize) {
                setContentView(R.layout.activity_newhome);
            } else {
                setContentView(R.layout.activity_mobile_newhome);
            }
        }

        tvLayout = findViewById(R.id.tv_layout);
        vodLayout = findViewById(R.id.movies_layout);
        tvSeriesLayout = findViewById(R.id.series_layout);
        appsLayout = findViewById(R.id.apps_layout);
        settingsLayout = findViewById(R.id.settings_layout);


        // All five tiles route clicks to onClick, which switches on the view id.
        tvLayout.setOnClickListener(this);
        vodLayout.setOnClickListener(this);
        appsLayout.setOnClickListener(this);
        tvSeriesLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);


        // Runs only after the tile fields are assigned, since it dereferences each of them.
        setAllFocusesPlease();


        weatherIconIV2 = findViewById(R.id.weather_icon2);
        weatherCityTV2 = findViewById(R.id.city2);
        weatherMaxTempTV2 = findViewById(R.id.max_weather_temp2);
        weatherMinTempTV2 = findViewById(R.id.min_weather_temp2);
        weatherDescTV2 = findViewById(R.id.weather_con2);

        showTime = findViewById(R.id.showtime);
        showDate = findViewById(R.id.showdate);

        connectionIcon = findViewById(R.id.connection_icon);

        // Status strings are matched case-insensitively: "wifi" and "eth" pick their icons and
        // anything else shows the no-network icon; mWifiReceiver repeats this mapping on every
        // change.
        String networkStatus = NetworkUtil.getConnectivityStatusString(this);

        if (networkStatus.equalsIgnoreCase("wifi")) {
            connectionIcon.setImageResource(R.drawable.wifi_net);
        } else if (networkStatus.equalsIgnoreCase("eth")) {
            connectionIcon.setImageResource(R.drawable.ethernet_net);
        } else {
            connectionIcon.setImageResource(R.drawable.nonetwork);
        }

        // Paired with the unregister call in onDestroy.
        registerWifiReceiver();

        // Fills the clock immediately so it is not blank during the 20 seconds before setDateTime
        // first runs.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");
        String formattedTime = df.format(c.getTime());
        String formattedDate = df2.format(c.getTime());
        showTime.setText(formattedTime);
        showDate.setText(formattedDate);

        // Handler() binds to the calling thread's looper, here the main thread, so every runnable
        // posted this way may touch views.
        new Handler().postDelayed(setDateTime, 20000);
        try {


            // A second, 24-hour time and dashed date used only in the device report sent by
            // addAppsAndAdds.
            Calendar c1 = Calendar.getInstance();
            SimpleDateFormat df1 = new SimpleDateFormat("HH : mm");
            SimpleDateFormat df21 = new SimpleDateFormat("dd - MM - yyyy");
            String formattedTime1 = df1.format(c1.getTime());
            String formattedDate1 = df21.format(c1.getTime());

            marketTime = formattedTime1;
            marketDate = formattedDate1;


        } catch (Exception e) {
            e.printStackTrace();
        }
        // The speed-test tile stays hidden for the first second after start, then appears.
        speedTestLayout = findViewById(R.id.speedtest_llayout);
        speedTestLayout.setOnClickListener(this);
        speedTestLayout.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                speedTestLayout.setVisibility(View.VISIBLE);
            }
        }, 1000);

        instance = this;

        try {


            mainBack = findViewById(R.id.top_relative_layout);

            // Set background for main screen
            SharedPreferences sharedPref2 = getSharedPreferences(SettingActivity.sharedPrefName, Context.MODE_PRIVATE);
            // Background name chosen in settings, defaulting to "back111"; getIdentifier returns 0
            // when no drawable has that name.
            String value2 = sharedPref2.getString(SettingActivity.sharedPrefBackGround, "back111");
            setBackGround(getResources().getIdentifier(value2, "drawable", getPackageName()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Read before phoneInfo is built and before any update URL is formed, both of which
            // append it; if the lookup fails the static keeps whatever value it already had.
            Constants.softwareVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }


        pinTv = findViewById(R.id.pin_tv);

        // Pin view
        SharedPreferences pinPrefs = getSharedPreferences("loginprefs", Context.MODE_PRIVATE);
        // A stored PIN replaces the view's text; the default "no" leaves the layout's text
        // unchanged.
        String savedPin = pinPrefs.getString("loginviapin", "no");
        if (savedPin.equals("no")) {
            // do nothing

        } else {
            pinTv.setText(savedPin);
        }

        // Both branches keep the screen on and go fullscreen; tablets additionally hide the system
        // bars and the ActionBar.
        if (tabletSize) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(8);

            final ActionBar actionBar = this.getActionBar();

            if (actionBar != null) {
                actionBar.hide();
            }

            hideActionBar(this);

        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        // Runs before the password read below, so on first launch the default password is written
        // and then read back.
        setAllPrefrencesForFirstTime();
        // These fields and Constants statics may hold values from an earlier instance, so each new
        // home screen starts them from scratch.
        retryCount = 0;
        retryAgain = false;
        Constants.stalkerProtocolStatus = -1;
        destroying = false;
        Constants.checkServerAdded = false;
        progressBar = findViewById(R.id.progressBar);

        Log.d("HomeActivity", "onCreate: called in home");


        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Stored statically for getScreenWidth and getScreenHeight.
        displayHeight = wm.getDefaultDisplay().getHeight();
        displayWidth = wm.getDefaultDisplay().getWidth();

        try {

            // Both branches take the first address, so extra addresses are ignored; an empty array
            // throws on index 0 and the catch leaves macId and serialNumber empty. Colons are
            // percent-encoded before the serial is generated, e.g. "AA:BB" is passed as "AA%3ABB".
            String[] macAddress = NetworkUtility.getMacAddresses(this);

            if (macAddress.length > 1) {
                serialNumber = StalkerProtocol.generateSerial((macAddress[0].replace(":", "%3A")));
                macId = macAddress[0];
            } else {
                macId = macAddress[0];
                serialNumber = StalkerProtocol.generateSerial((macAddress[0].replace(":", "%3A")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            phoneInfo = Constants.softwareVersion + "_" + Build.VERSION.SDK_INT + "_faster_" + Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences sharedPref = this.getSharedPreferences(PORTLAL_PREF, Context.MODE_PRIVATE);
        // Parental password from the shared "Preferences" file, falling back to the same default
        // the first-run setup writes.
        Constants.parentPasswordIs = sharedPref.getString(PORTLAL_PREF_PASS_IS, "8606");


        SharedPreferences sharedPref434 = getSharedPreferences(LOGIN_PREF, MODE_PRIVATE);

        String username = sharedPref434.getString(LOGIN_PREF_USERNAME, "no");
        if (username.equals("no")) {
            //do nothing
        }
        // The login dialog is shown on every creation for the server URL in Constants.ServerName,
        // whether or not a username has been saved; saved credentials only prefill it.
        showAuthDialog(Constants.ServerName);

        TextView macIdTV = findViewById(R.id.mac_id);
        macIdTV.setText(macId);

        // Screen-on relaunch receiver, unregistered in onDestroy.
        IntentFilter filterScreenOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnReceiver, filterScreenOn);

        clearEachAndEverything();

        // run delayed process here
        new Handler().postDelayed(changeMainScreen, 1500);
        // changeMainScreen starts after 1.5 s and setTime after 15 s; each reschedules itself
        // until its own condition holds.
        new Handler().postDelayed(setTime, 15000);


        // Both databases are created before AddAllOldServers, whose migration writes through
        // ServerDatabase.getInstance.
        ServerDatabase.createInstance(this);
        ServerPlayerDatabase.createInstance(this);
        AddAllOldServers();

        // When either the fullscreen or the hide-navigation flag is cleared, for example after a
        // swipe brings the bars back, tablets hide them again after two seconds; other devices
        // leave them showing.
        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When the status or navigation bar comes back, hide it again after a delay on tablets.

                if (((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                        || ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tabletSize) {
                                hideActionBar(HomeActivity.this);
                            }
                        }
                    }, 2000);


                }
            }
        });
    }


    /**
     * Wraps left and right focus between the live TV and series tiles, and gives each tile a
     * zoom-in animation on gaining focus and a zoom-out on losing it, for remote-control
     * navigation.
     */
    private void setAllFocusesPlease() {

        try {


            tvLayout.setNextFocusLeftId(R.id.series_layout);
            tvSeriesLayout.setNextFocusRightId(R.id.tv_layout);


            tvLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Animation a = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.main_zoom_in);
                        tvLayout.startAnimation(a);
                    }
                    if (!hasFocus) {
                        Animation a = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.main_zoom_out);
                        tvLayout.startAnimation(a);
                    }
                }
            });
            vodLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Animation a = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.main_zoom_in);
                        vodLayout.startAnimation(a);
                    }
                    if (!hasFocus) {
                        Animation a = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.main_zoom_out);
                        vodLayout.startAnimation(a);
                    }
                }
            });
            tvSeriesLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Animation a = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.main_zoom_in);
                        tvSeriesLayout.startAnimation(a);
                    }
                    if (!hasFocus) {
                        Animation a = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.main_zoom_out);
                        tvSeriesLayout.startAnimation(a);
                    }
                }
            });
            appsLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Animation a = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.main_zoom_in);
                        appsLayout.startAnimation(a);
                    }
                    if (!hasFocus) {
                        Animation a = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.main_zoom_out);
                        appsLayout.startAnimation(a);
                    }
                }
            });
            settingsLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Animation a = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.main_zoom_in);
                        settingsLayout.startAnimation(a);
                    }
                    if (!hasFocus) {
                        Animation a = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.main_zoom_out);
                        settingsLayout.startAnimation(a);
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    Dialog infoDialog;

    /**
     * Builds a fresh dialog on each call and stores it in infoDialog. OK requires both trimmed
     * fields to be non-empty; it then copies the URL and credentials into Constants, rebuilds
     * paramLoginHash and posts the login. Every failure path in checkOrgLoginVolley calls this
     * again, so a new dialog opens with the last saved credentials.
     */
    public void showAuthDialog(final String url) {


        try {

            infoDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);

            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Relies on metrics having been filled earlier in onCreate.
            if (isItSmartTv((UiModeManager) getSystemService(UI_MODE_SERVICE), metrics.densityDpi)) {
                infoDialog.setContentView(R.layout.auth_info_dialog_androidtv);

            } else {
                infoDialog.setContentView(R.layout.auth_info_dialog);
            }

            WindowManager.LayoutParams wmlp = infoDialog.getWindow().getAttributes();
            wmlp.windowAnimations = R.style.DialogAnimation;

            try {
                infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final EditText usernameEt = (EditText) infoDialog.findViewById(R.id.server_username);
            final EditText passwordEt = (EditText) infoDialog.findViewById(R.id.server_password);
            Button okButton = (Button) infoDialog.findViewById(R.id.auth_dialogue_ok_button);
            // Not cancelable, so back presses and outside taps are ignored and only a successful
            // OK closes it.
            infoDialog.setCancelable(false);
            infoDialog.show();

            SharedPreferences sharedPref43 = getSharedPreferences(LOGIN_PREF, MODE_PRIVATE);

            // Prefills only when a username was saved; the password is saved alongside it, so both
            // come back together.
            String username1 = sharedPref43.getString(LOGIN_PREF_USERNAME, "no");
            String password1 = sharedPref43.getString(LOGIN_PREF_PASSWORD, "no");

            if (username1.equals("no")) {
                //do nothing
            } else {
                // prefill the last saved credentials
                usernameEt.setText(username1);
                passwordEt.setText(password1);
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (usernameEt != null && passwordEt != null) {
                        // Whitespace-only input counts as empty, e.g. "  " fails the check.
                        if (usernameEt.getText().toString().trim().isEmpty() || passwordEt.getText().toString().trim().isEmpty()) {
                            Toast.makeText(HomeActivity.this, "Fields Cannot Be Empty!", Toast.LENGTH_SHORT).show();
                        } else {


                            if (infoDialog != null && infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }


                            showLoading();


                            // These statics hold the credentials the login request posts; they
                            // reach LOGIN_PREF only after the server accepts them.
                            Constants.ServerName = url;
                            Constants.ServerUserName = usernameEt.getText().toString().trim();
                            Constants.ServerPassword = passwordEt.getText().toString().trim();
                            // A new map per attempt; checkOrgLoginVolley's getParams reads this
                            // field when Volley builds the body.
                            paramLoginHash = new HashMap<String, String>();
                            paramLoginHash.clear();
                            paramLoginHash.put("username", Constants.ServerUserName);
                            paramLoginHash.put("password", Constants.ServerPassword);


                            checkOrgLoginVolley(Constants.ServerName);


                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Writes default player, style, model, boot and password settings once; the home_pref marker
     * makes later calls return immediately. commit writes synchronously, so the defaults exist
     * before onCreate reads the password.
     */
    private void setAllPrefrencesForFirstTime() {

        // check home prefs here

        SharedPreferences sharedPref = getSharedPreferences(home_pref, 0);
        String value = sharedPref.getString(home_pref_name, "");

        if (value.equals(goodStringSharedPrefName)) {
            return;
        } else {

            SharedPreferences sharedPref1 = getSharedPreferences("Preferences", 0);
            SharedPreferences.Editor editor1 = sharedPref1.edit();
            editor1.putString("stbmodelis", "mag250");
            editor1.commit();

            SharedPreferences sharedPref11 = getSharedPreferences("StbHwPreferences", 0);
            SharedPreferences.Editor editor11 = sharedPref11.edit();
            editor11.putString("stbhwis", "hw17");
            editor11.commit();

            SharedPreferences sharedPref2 = getSharedPreferences("livetvPreferences", 0);
            SharedPreferences.Editor editor2 = sharedPref2.edit();
            editor2.putString("tvlivestyle", "tvsmartstyle");
            editor2.commit();

            SharedPreferences sharedPref3 = getSharedPreferences("vodPreferences", 0);
            SharedPreferences.Editor editor3 = sharedPref3.edit();
            editor3.putString("vodstyle", "gridstyle");
            editor3.commit();

            SharedPreferences sharedPref5 = getSharedPreferences("liveplayerPreferences", 0);
            SharedPreferences.Editor editor5 = sharedPref5.edit();
            editor5.putString("liveappplayer", "liveexoplayer");
            editor5.commit();

            SharedPreferences sharedPref4 = getSharedPreferences("playerPreferences", 0);
            SharedPreferences.Editor editor4 = sharedPref4.edit();
            editor4.putString("appplayer", "vodexoplayer");
            editor4.commit();

            SharedPreferences sharedPref6 = getSharedPreferences("setautobootoption", 0);
            SharedPreferences.Editor editor6 = sharedPref6.edit();
            editor6.putString("currentbootornot", "setno");
            editor6.commit();

            SharedPreferences sharedPref44 = getSharedPreferences(PORTLAL_PREF, 0);
            SharedPreferences.Editor editor44 = sharedPref44.edit();
            editor44.putString(PORTLAL_PREF_PASS_IS, "8606");
            editor44.commit();

            // mark the first run as done

            SharedPreferences homePrefs = getSharedPreferences(home_pref, 0);
            SharedPreferences.Editor homeEditor = homePrefs.edit();
            homeEditor.putString(home_pref_name, goodStringSharedPrefName);
            homeEditor.commit();


            SharedPreferences mainScreenPrefs = getSharedPreferences("MainScreenPreferences", 0);
            SharedPreferences.Editor mainScreenEditor = mainScreenPrefs.edit();
            mainScreenEditor.putString("stbmainscreen", "stbmainscreenitalic");
            mainScreenEditor.commit();

        }
    }

    /**
     * Sends four independent requests once a network is connected: the update check, the public IP
     * lookup that leads to coordinates for weather and time zone, the scrolling notice, and a POST
     * of the device details. They share the app request queue and finish in any order; the device
     * report sits in its own try block so a failure there is logged separately.
     */
    public void addAppsAndAdds() {

        try {


            // start

            String urlOne = Constants.baseUrl + Constants.updateUrl + Constants.softwareVersion;
            fetchUpdateInfo(urlOne);

            // second url
            String urlTwo = Constants.fetchPublicIpFromFirstSource;
            fetchPublicIpFromSourceOneVolley(urlTwo);

            // third url
            String urlThree = Constants.baseUrl + Constants.scrollingInfoUrl;
            getMainScreenInfoVolley(urlThree);

            // fourth url

            try {
                // paramHash is filled before sendUserDataVolley builds the request, which captures
                // the map at construction.
                paramHash = new HashMap<String, String>();
                paramHash.put("macid", macId);
                paramHash.put("date", marketDate);
                paramHash.put("time", marketTime);
                paramHash.put("deviceinfo", phoneInfo);
                sendUserDataVolley();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the scrolling notice, email and phone from the "info", "email" and "phone" keys in
     * that order; a missing key throws and stops there, e.g. a response without "email" sets the
     * notice but leaves email and phone as they were.
     */
    private void getMainScreenInfoVolley(String url) {


        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,

                new Response.Listener<JSONObject>() {

                    @Override

                    public void onResponse(JSONObject response) {

                        try {

                            JSONObject jsonObject = response;
                            TextView showScrollingText = findViewById(R.id.scrollText);
                            // A marquee TextView scrolls only while it is selected.
                            showScrollingText.setSelected(true);

                            TextView emailCon = findViewById(R.id.email_con);
                            TextView phoneCon = findViewById(R.id.phone_con);

                            showScrollingText.setText(jsonObject.getString("info"));
                            emailCon.setText(jsonObject.getString("email"));
                            phoneCon.setText(jsonObject.getString("phone"));

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

            }

        });

        RequestQueue queue = AppRequestQueue.get(this);

        queue.add(jsonObjRequest);
    }

    /**
     * Form fields for the device report: macid, date, time and deviceinfo.
     */
    HashMap<String, String> paramHash;

    /**
     * POSTs the device details as form fields; both outcomes are only logged.
     */
    private void sendUserDataVolley() {
        RequestQueue queue = AppRequestQueue.get(this);

        String URL = Constants.baseUrl + Constants.sendUserInfoURL;

        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,

                new Response.Listener<String>() {

                    @Override

                    public void onResponse(String response) {

                        Log.d("mylog", "Final Response: ");

                    }

                },

                new Response.ErrorListener() {

                    @Override

                    public void onErrorResponse(VolleyError error) {

                        Log.d("mylog", "Volley error : " + error.toString());

                    }

                }

        ) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = HomeActivity.this.paramHash;

            @Override

            protected Map<String, String> getParams() {

                // Volley sends no body when getParams returns null.
                if (paramHash == null)

                    return null;


                // Copies the captured map so the request body is built from its own map.
                Map<String, String> paramsHM = new HashMap<String, String>();

                for (String key : paramHash.keySet()) {

                    paramsHM.put(key, paramHash.get(key));

                }

                return paramsHM;

            }

        };

        queue.add(postRequest);


    }


    /**
     * GETs the update check for the current version. A body of "[]" after trimming means no
     * update; otherwise it must be a JSON object whose "file" gives the APK link, and a prompt
     * offers the download. A body that is neither throws inside the try and nothing is shown.
     */
    private void fetchUpdateInfo(String url) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override

                    public void onResponse(String response) {

                        if (!response.trim().equals("[]")) {
                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                updateApkUrl = jsonObject.getString("file");

                                AlertDialog.Builder builder;
                                // The custom dialog style is applied only from Marshmallow on.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    builder = new AlertDialog.Builder(HomeActivity.this, R.style.MyAlertDialogStyle);
                                } else {
                                    builder = new AlertDialog.Builder(HomeActivity.this);
                                }
                                builder.setMessage("Update is available to download. Download the latest version you will get the latest features, improvements and bug fixes.\n")
                                        .setCancelable(true)
                                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {

                                                // With storage permission the download starts at
                                                // once; without it the prompt goes out with
                                                // UPDATE_REQUEST_CODE and onRequestPermissionsResult
                                                // starts the same download after a grant.
                                                if (hasPermissions()) {
                                                    if (alertDialog.isShowing()) {
                                                        alertDialog.dismiss();
                                                    }
                                                    frontinstall = new frontInstallApplication(HomeActivity.this);
                                                    frontinstall.execute(updateApkUrl);
                                                } else {
                                                    requestUpdatePerms();
                                                }
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                if (alertDialog.isShowing()) {
                                                    alertDialog.dismiss();
                                                }
                                            }
                                        });
                                alertDialog = builder.create();

                                try {
                                    // show throws if the activity's window is no longer valid when
                                    // the response arrives; the catch keeps that from crashing the
                                    // app.
                                    alertDialog.show();
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }


                        }


                    }

                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

            }

        });

        RequestQueue queue = AppRequestQueue.get(this);

        queue.add(stringRequest);

    }


    /**
     * Updates the scrolling notice only when "info" is a non-empty string, so an empty value keeps
     * the text already shown.
     */
    private void fetchMainInfoVolley(String url) {
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,

                new Response.Listener<JSONObject>() {

                    @Override

                    public void onResponse(JSONObject response) {

                        try {

                            TextView showScrollingText = findViewById(R.id.scrollText);
                            showScrollingText.setSelected(true);

                            String checkIfAny = response.getString("info");


                            if (checkIfAny != null && !checkIfAny.isEmpty() && !checkIfAny.isEmpty()) {

                                showScrollingText.setText(checkIfAny);

                            }


                        } catch (Exception e) {

                            Log.d("HomeDebug", "exception in check if any " + e.getLocalizedMessage());


                        }

                    }

                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                Log.d(TAG, "onErrorResponse: ");
            }

        });

        RequestQueue queue = AppRequestQueue.get(this);

        queue.add(jsonObjRequest);

    }


    /**
     * Reads the first element of a JSON array for two IP-service links, stores both and continues
     * with the first; an empty array throws on index 0 and the chain stops with a log line.
     */
    private void fetchPublicIpUrlVolley(String url) {
        // fetch publicIpProvider url

        JsonArrayRequest jsonreq = new JsonArrayRequest(Request.Method.GET, url, null,

                new Response.Listener<JSONArray>() {

                    @Override

                    public void onResponse(JSONArray response) {

                        try {

                            JSONObject jsonObject = response.getJSONObject(0);
                            externalIpUrl1 = jsonObject.getString("url1");
                            externalIpUrl2 = jsonObject.getString("url2");
                            fetchPublicIpFromSourceOneVolley(externalIpUrl1);

                        } catch (Exception e) {

                            Log.d("HomeDebug", "Exception in AsynktaskForIp 1 " + e.getLocalizedMessage());


                        }

                    }

                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

                Log.d(TAG, "onErrorResponse: error comes on getting public ip urls");
                error.printStackTrace();

            }

        });

        RequestQueue queue = AppRequestQueue.get(this);

        queue.add(jsonreq);

    }


    String externalIpUrl1;
    String externalIpUrl2;

    /**
     * Treats the whole response body as the public IP, trims it and appends it to the coordinate
     * lookup URL, so a body ending in a newline loses it before concatenation.
     */
    private void fetchPublicIpFromSourceOneVolley(String url) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {

                            // display response
                            String publicIp = response;
                            String urlForLongLat = Constants.fetchLogLatUrl + publicIp.trim();

                            fetchLogLatVolley(urlForLongLat);

                        } catch (Exception e) {

                            Log.d("HomeDebug", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());


                        }

                    }
                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {

                // Any failure on the first source falls back to the second source from Constants.
                fetchPublicIpFromSourceTwoVolley(Constants.fetchPublicIpFromSecondSource);

            }

        });

        RequestQueue queue = AppRequestQueue.get(this);

        queue.add(stringRequest);
    }


    /**
     * Same handling as the first source; its errors are ignored, so if both sources fail no
     * coordinates arrive, the weather panel stays empty and setTime keeps polling every 15
     * seconds.
     */
    private void fetchPublicIpFromSourceTwoVolley(String url) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {

                            // display response
                            String publicIp = response;
                            String urlForLongLat = Constants.fetchLogLatUrl + publicIp.trim();

                            fetchLogLatVolley(urlForLongLat);

                        } catch (Exception e) {

                            Log.d("HomeDebug", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());


                        }

                    }
                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {


            }

        });

        RequestQueue queue = AppRequestQueue.get(this);

        queue.add(stringRequest);
    }


    /**
     * Stores "lat" and "lon" as strings in Constants, where setTime and displayWeather read them,
     * then starts a thread that hops back to the UI thread to request weather. If "lon" is
     * missing, latitude is already set but no thread starts, and setTime keeps waiting because it
     * needs both.
     */
    private void fetchLogLatVolley(String url) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override

                    public void onResponse(JSONObject response) {
                        try {

                            JSONObject longLatObject = response;

                            Constants.latitude = longLatObject.getString("lat");
                            Constants.longitude = longLatObject.getString("lon");

                            CountDownRunner runner = new CountDownRunner();
                            myThread = null;
                            myThread = new Thread(runner);
                            myThread.start();

                        } catch (Exception e) {

                            e.printStackTrace();


                        }

                    }
                }, new Response.ErrorListener() {

                    @Override

                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        Log.d(TAG, "onErrorResponse: fetchLogLatVolley");
                    }

                });

        RequestQueue queue = AppRequestQueue.get(this);

        queue.add(jsonObjectRequest);
    }


    /**
     * Maps Calendar.DAY_OF_WEEK to a three-letter abbreviation with a trailing ". ", e.g. Tuesday
     * gives "Tue. "; an unknown value leaves the empty string.
     */
    public String getCurrentDay() {

        String currentDay = "";
        try {

            Calendar calendar = Calendar.getInstance();
            int currentdayis = calendar.get(Calendar.DAY_OF_WEEK);

            switch (currentdayis) {
                case Calendar.SUNDAY:
                    currentDay = "Sun. ";
                    break;
                case Calendar.MONDAY:
                    currentDay = "Mon. ";
                    break;
                case Calendar.TUESDAY:
                    currentDay = "Tue. ";
                    break;
                case Calendar.WEDNESDAY:
                    currentDay = "Wed. ";
                    break;
                case Calendar.THURSDAY:
                    currentDay = "Thu. ";
                    break;
                case Calendar.FRIDAY:
                    currentDay = "Fri. ";
                    break;
                case Calendar.SATURDAY:
                    currentDay = "Sat. ";
                    break;
                default:
                    break;
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return currentDay;
    }

    /**
     * Looks for an installed launcher activity whose package starts with appName and launches it;
     * otherwise downloads and installs the APK, or asks for storage permission with
     * APPS_REQUEST_CODE. The grant branch for that code starts nothing, so the method has to be
     * called again once access is allowed.
     */
    public void installExternalApp(String appName, String apkUr) {

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> allApps = getPackageManager().queryIntentActivities(i, 0);
        ResolveInfo appInfo = findMyApp(allApps, appName);

        if (appInfo != null) {

            // app found, launch it
            Log.d("HomeDebug", "app package name is: " + appInfo.toString());
            Intent startApp =
                    getPackageManager().getLaunchIntentForPackage(appInfo.activityInfo.packageName);
            startActivityForResult(startApp, 0);
        } else {
            // app not found, download and install it

            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(HomeActivity.this);
                    frontinstall.execute(apkUr);
                } else {
                    requestAppsPerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches tile clicks by view id. Live TV opens only while some network is connected;
     * settings uses request code 7777 so onActivityResult reloads the background on return; the
     * speed-test tile launches or installs an app found by package prefix.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.apps_layout:

                    try {

                        Intent appIntent = new Intent(HomeActivity.this, AppListActivity.class);
                        startActivityForResult(appIntent, 0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.tv_layout:

                    try {


                        if (Boolean.valueOf(isConnectingToInternet(getApplication()))) {
                            loadPlayerChannels();
                        } else {
                            Toast.makeText(this, "Make Sure That You Are Connected To Network. Then Try Again", Toast.LENGTH_LONG).show();

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.series_layout:

                    try {

                        loadPlayerSeries();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.movies_layout:

                    try {

                        loadPlayerMovies();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.settings_layout:

                    try {

                        Intent settings = new Intent(HomeActivity.this, SettingActivity.class);
                        startActivityForResult(settings, 7777);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.speedtest_llayout:

                    try {
                        // Launches the matching installed app, or downloads Constants.fastApkUrl
                        // when none is found.
                        installFastApp("com.netflix.Speedtest", Constants.fastApkUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same launch-or-download flow as installExternalApp, matched through findApp. After a
     * permission grant, onRequestPermissionsResult downloads Constants.fastApkUrl rather than this
     * call's apkUr, so the two agree only when callers pass that URL, as onClick does.
     */
    public void installFastApp(String appName, String apkUr) {

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> allApps = getPackageManager().queryIntentActivities(i, 0);
        ResolveInfo appInfo = findApp(allApps, appName);

        if (appInfo != null) {
            Intent startApp =
                    getPackageManager().getLaunchIntentForPackage(appInfo.activityInfo.packageName);
            startActivityForResult(startApp, 0);
        } else {
            // app not found, download and install it

            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(HomeActivity.this);
                    frontinstall.execute(apkUr);
                } else {
                    requestFastPerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches the first launcher activity whose package starts with appName, with request code
     * 9808, which onActivityResult has no case for; when none is found a toast reports it instead
     * of installing anything.
     */
    public void openFileExolorerApp(String appName) {

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> allApps = getPackageManager().queryIntentActivities(i, 0);
        ResolveInfo appInfo = findMyApp(allApps, appName);

        if (appInfo != null) {
            Intent startApp =
                    getPackageManager().getLaunchIntentForPackage(appInfo.activityInfo.packageName);
            startActivityForResult(startApp, 9808);
        } else {
            Toast.makeText(this, "Application Not Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launch-or-download by package prefix; its permission request code has no case in
     * onRequestPermissionsResult, so a grant does not start the download by itself.
     */
    public void installAptoideExternalApp(String appName, String apkUr) {

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> allApps = getPackageManager().queryIntentActivities(i, 0);
        ResolveInfo appInfo1 = findMyApp(allApps, appName);

        if (appInfo1 != null) {

            // app found, launch it
            Log.d("HomeDebug", "app package name is: " + appInfo1.toString());
            Intent startApp =
                    getPackageManager().getLaunchIntentForPackage(appInfo1.activityInfo.packageName);
            startActivityForResult(startApp, 0);
        } else {
            // app not found, download and install it

            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(HomeActivity.this);
                    frontinstall.execute(apkUr);
                } else {
                    requestAptoidePerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launch-or-download by package prefix with its own request code, which
     * onRequestPermissionsResult does not handle either.
     */
    public void installNetflixExternalApp(String appName, String apkUr) {

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> allApps = getPackageManager().queryIntentActivities(i, 0);
        ResolveInfo appInfo1 = findMyApp(allApps, appName);

        if (appInfo1 != null) {

            // app found, launch it
            Log.d("HomeDebug", "app package name is: " + appInfo1.toString());
            Intent startApp =
                    getPackageManager().getLaunchIntentForPackage(appInfo1.activityInfo.packageName);
            startActivityForResult(startApp, 0);
        } else {
            // app not found, download and install it

            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(HomeActivity.this);
                    frontinstall.execute(apkUr);
                } else {
                    requestNetflixPerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launch-or-download by package prefix; a permission grant under its request code leads to no
     * further action.
     */
    public void installMarketExternalApp(String appName, String apkUr) {

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> allApps = getPackageManager().queryIntentActivities(i, 0);
        ResolveInfo appInfo1 = findMyApp(allApps, appName);

        if (appInfo1 != null) {

            // app found, launch it
            Log.d("HomeDebug", "app package name is: " + appInfo1.toString());
            Intent startApp =
                    getPackageManager().getLaunchIntentForPackage(appInfo1.activityInfo.packageName);
            startActivityForResult(startApp, 0);
        } else {
            // app not found, download and install it

            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(HomeActivity.this);
                    frontinstall.execute(apkUr);
                } else {
                    requestMarketPerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launch-or-download by package prefix; after a grant under its request code,
     * onRequestPermissionsResult downloads a fixed URL from Constants rather than this call's
     * apkUr.
     */
    public void installYoutubeExternalApp(String appName, String apkUr) {

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> allApps = getPackageManager().queryIntentActivities(i, 0);
        ResolveInfo appInfo1 = findMyApp(allApps, appName);

        if (appInfo1 != null) {

            // app found, launch it
            Log.d("HomeDebug", "app package name is: " + appInfo1.toString());
            Intent startApp =
                    getPackageManager().getLaunchIntentForPackage(appInfo1.activityInfo.packageName);
            startActivityForResult(startApp, 0);
        } else {
            // app not found, download and install it

            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(HomeActivity.this);
                    frontinstall.execute(apkUr);
                } else {
                    requestYoutubePerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * registerReceiver with a null receiver registers nothing and just returns the last sticky
     * broadcast for the USB state action; when there is none the result is null and the chained
     * getExtras call throws.
     */
    public boolean isUsbConnected(Context context) {
        return context.registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"))
                .getExtras().getBoolean("connected");
    }


    /**
     * Runtime permission prompts exist only from Marshmallow on; below it storage access is
     * granted at install, so nothing is requested. The request variants differ only in their code,
     * which decides what onRequestPermissionsResult does with the answer.
     */
    private void requestFastPerms() {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        int permsRequestCode = FAST_REQUEST_CODE;

        if ((Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M))
            requestPermissions(perms, permsRequestCode);
    }

    private void requestAptoidePerms() {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        int permsRequestCode = APTOIDE_REQUEST_CODE;

        if ((Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M))
            requestPermissions(perms, permsRequestCode);
    }

    private void requestNetflixPerms() {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        int permsRequestCode = NETFLIX_REQUEST_CODE;

        if ((Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M))
            requestPermissions(perms, permsRequestCode);
    }

    private void requestYoutubePerms() {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        int permsRequestCode = YOUTUBE_REQUEST_CODE;

        if ((Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M))
            requestPermissions(perms, permsRequestCode);
    }

    /**
     * Its code has no case in onRequestPermissionsResult, so the answer leads to no further
     * action.
     */
    private void requestIndForceUpdatePerms() {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        int permsRequestCode = IND_MAC_FORCE_UPDATE;

        if ((Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M))
            requestPermissions(perms, permsRequestCode);
    }

    private void requestUpdatePerms() {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        int permsRequestCode = UPDATE_REQUEST_CODE;

        if ((Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M))
            requestPermissions(perms, permsRequestCode);
    }

    private void requestAppsPerms() {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        int permsRequestCode = APPS_REQUEST_CODE;

        if ((Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M))
            requestPermissions(perms, permsRequestCode);
    }

    private void requestMarketPerms() {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        int permsRequestCode = MARKET_REQUEST_CODE;

        if ((Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M))
            requestPermissions(perms, permsRequestCode);
    }

    /**
     * Checks each listed permission with checkCallingOrSelfPermission and returns false at the
     * first that isn't granted; with the single storage permission, the result is true only when
     * that one is granted.
     */
    private boolean hasPermissions() {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};


        for (String perm : perms) {
            int res = checkCallingOrSelfPermission(perm);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Request codes for permission prompts; their distinct values route each answer in
     * onRequestPermissionsResult to the matching download.
     */
    private static final int MARKET_REQUEST_CODE = 1392;
    private static final int FAST_REQUEST_CODE = 4212;
    private static final int APTOIDE_REQUEST_CODE = 3924;
    private static final int NETFLIX_REQUEST_CODE = 4174;
    private static final int YOUTUBE_REQUEST_CODE = 1122;
    private static final int IND_MAC_FORCE_UPDATE = 9113;
    private static final int APPS_REQUEST_CODE = 1192;
    private static final int UPDATE_REQUEST_CODE = 4123;

    /**
     * Only the first result is examined. A grant starts the download tied to the code, or nothing
     * for APPS_REQUEST_CODE; a denial shows a toast only while
     * shouldShowRequestPermissionRationale is true, i.e. after a plain denial, and stays silent
     * once the user has chosen not to be asked again. Codes without a case are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case APPS_REQUEST_CODE: {
                // An empty grantResults array, which the platform delivers when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {
                    if ((Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)) {
                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
                break;
            }
            case UPDATE_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    frontinstall = new frontInstallApplication(HomeActivity.this);
                    frontinstall.execute(updateApkUrl);

                } else {
                    if ((Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)) {
                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
                break;
            }


            case YOUTUBE_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    frontinstall = new frontInstallApplication(HomeActivity.this);
                    frontinstall.execute(Constants.getYoutubeApk);

                } else {
                    if ((Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)) {
                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
                break;
            }


            case FAST_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    frontinstall = new frontInstallApplication(HomeActivity.this);
                    frontinstall.execute(Constants.fastApkUrl);
                } else {
                    if ((Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)) {
                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
                break;
            }
        }
    }


    /**
     * Returns the first launcher entry, in query order, whose package name starts with the prefix;
     * a prefix also matches longer names, e.g. "com.abc" matches "com.abcd.player". Returns null
     * when nothing matches.
     */
    private ResolveInfo findMyApp(List<ResolveInfo> allApps, String packagePrefix) {

        for (int i = 0; i < allApps.size(); i++) {
            ResolveInfo appInfo = allApps.get(i);

            if (appInfo.activityInfo.packageName.startsWith(packagePrefix)) {
                return appInfo;
            }
        }

        return null;
    }

    /**
     * Same first-match prefix search as findMyApp.
     */
    private ResolveInfo findApp(List<ResolveInfo> allApps, String packagePrefix) {

        for (int i = 0; i < allApps.size(); i++) {
            ResolveInfo appInfo = allApps.get(i);

            if (appInfo.activityInfo.packageName.startsWith(packagePrefix)) {
                return appInfo;
            }
        }

        return null;
    }

    private List<ResolveInfo> allApps;

    public List<ResolveInfo> getAllApps() {
        return allApps;
    }

    private List<ResolveInfo> homeApps = new LinkedList<>();

    /**
     * Asks the time-zone service for the zone at the stored coordinates and, when "status" equals
     * "ok" ignoring case, sets the system time zone to "timeZoneId" through AlarmManager.
     * setTimeZone requires the SET_TIME_ZONE permission; without it a SecurityException is thrown,
     * the catch logs it and the zone stays unchanged.
     */
    private void fetchTimezoneVolley(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    JSONObject jsonObject = response;
                    Log.d(TAG, "json object is " + jsonObject);
                    String checkStatus = (String) jsonObject.get("status");
                    if (checkStatus.equalsIgnoreCase("ok")) {
                        AlarmManager alarmManager = (AlarmManager) HomeActivity.this.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.setTimeZone((String) jsonObject.get("timeZoneId"));
                        Log.d(TAG, "time zone set");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        RequestQueue queue = AppRequestQueue.get(this);

        queue.add(jsonObjectRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "in onresume of home");


        checkDone = true;
    }

    /**
     * Reports whether the GPS provider is enabled in secure settings, boxed into a Boolean.
     */
    public Boolean displayGpsStatus() {
        ContentResolver contentResolver = getBaseContext()
                .getContentResolver();
        boolean gpsStatus = Settings.Secure
                .isLocationProviderEnabled(contentResolver,
                        LocationManager.GPS_PROVIDER);
        if (gpsStatus) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Handles returning screens: 7777 (settings) reloads the chosen background, 79
     * (unknown-sources settings) retries the install, and 111 (the portal web view) hides the
     * connecting indicator. If install permission is still missing, the retry opens the settings
     * screen again with 79 and the result comes back here once more.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 7777:


                try {

                    // reload the background chosen in settings

                    SharedPreferences sharedPref = getSharedPreferences(SettingActivity.sharedPrefName, MODE_PRIVATE);
                    String value = sharedPref.getString(SettingActivity.sharedPrefBackGround, "back111");

                    setBackGround(getResources().getIdentifier(value, "drawable", getPackageName()));


                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;
            case 79:
                Log.d(TAG, "onActivityResult: called ");
                installApkProgramatically();
                break;
            case 111:
                dismissLoadingDialog();
                break;
        }

        try {
            if (requestCode != 111) {
                if (StalkerThread.getAuth() != null) {
                    boolean hasTvSeries = Constants.hasTvSeries;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void changeNetworkImage(String networkStatus) {
    }

    public static void changeUsbImage(String usbStatus) {

    }


    /**
     * Loads the drawable through Glide with memory and disk caching turned off, showing a plain
     * settings colour while loading and when loading fails; if building the request throws, the
     * same colour is set directly.
     */
    public void setBackGround(int value) {

        try {

            Glide.with(HomeActivity.this)
                    .load(value)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

        } catch (Exception e) {

            try {
                mainBack.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

    }


    /**
     * Hides the connecting indicator one second after the call rather than immediately.
     */
    private void dismissLoadingDialog() {

        try {


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
                }
            }, 1000);


        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    /**
     * ServerConnectListener callback; onConnecting also calls it with true.
     */
    @Override
    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
        isConnectRead = false;
    }


    boolean isConnecting;


    // method to get device screen width
    public static int getScreenWidth() {
        // Returns the value stored by the latest onCreate.
        return displayWidth;
    }

    // method to get device screen height
    public static int getScreenHeight() {
        return displayHeight;
    }


    /**
     * The first press shows a toast and arms exit; a second press within three seconds finishes
     * the activity, otherwise the handler disarms it.
     */
    @Override
    public void onBackPressed() {
        if (exit) {
            finish();
        } else {
            Toast.makeText(this, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);
        }
    }


    /**
     * Runs on the thread started by fetchLogLatVolley; doWork moves the weather request back to
     * the UI thread.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            try {
                doWork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.d(TAG, "onKeyDown: " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Setting destroying first stops the repeating runnables from scheduling again, though
     * callbacks already posted still run once. Both receivers were registered in onCreate, so
     * unregistering them here balances those calls.
     */
    @Override
    public void onDestroy() {

        destroying = true;
        if (mWifiReceiver != null)
            unregisterReceiver(mWifiReceiver);

        if (screenOnReceiver != null)
            unregisterReceiver(screenOnReceiver);

        super.onDestroy();
    }

    // wifi setup
    BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        // Runs on Wi-Fi state, network state and connectivity changes; it re-reads the status
        // string and swaps the connection icon, skipping the update if the icon view is absent.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: called...");

            try {

                String networkStatus = NetworkUtil.getConnectivityStatusString(HomeActivity.this);
                if (networkStatus != null) {

                    if (connectionIcon != null) {

                        if (networkStatus.equalsIgnoreCase("wifi")) {
                            connectionIcon.setImageResource(R.drawable.wifi_net);
                        } else if (networkStatus.equalsIgnoreCase("eth")) {
                            connectionIcon.setImageResource(R.drawable.ethernet_net);
                        } else {
                            connectionIcon.setImageResource(R.drawable.nonetwork);
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            isConnectingToInternet(HomeActivity.this);
        }
    };

    /**
     * Registers for the two Wi-Fi actions and the general connectivity action; onDestroy
     * unregisters the receiver.
     */
    private void registerWifiReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiReceiver, intentFilter);
    }

    /**
     * Runs the series category request on a background thread with the MAC, host and auth from
     * StalkerThread; the result is always an empty string and errors are only logged.
     */
    public class getTvSeriesInfo
            extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... task) {

            try {
                StalkerProtocol.testTvSeriesCategory(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth());


            } catch (Exception e) {
                e.printStackTrace();

            }
            return "";
        }
    }

    @Override
    public void onConnecting(Server server) {
        StalkerThread.setServer(server);

        ChannelManager.clearAll();

        Log.d("HomeActivity", "onConnecting: Cleared....");
        Channel.clear();
        Intent _webIntent = new Intent(HomeActivity.this, WebViewActivity.class);
        String host = currentServer.getHost();
        if (host.startsWith("http://") || host.startsWith("https://")) {
        } else {
            host = "http://" + host;
        }
        _webIntent.putExtra("portalUrl", host);
        _webIntent.putExtra("user", currentServer.getUsername());
        _webIntent.putExtra("mac", currentServer.getMac());
        _webIntent.putExtra("pass", currentServer.getPassword());
        startActivityForResult(_webIntent, 111);
        setConnecting(true);
        findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        connectedServerIs = server.host;

        Constants.checkServerAdded = true;
    }


    /**
     * Returns the instance recorded in onCreate, or null before any home screen has been created.
     */
    public static HomeActivity getInstance() {
        return currentInstance;
    }


    /**
     * Builds the weather URL from the stored coordinates and app id and runs WeatherTask with this
     * activity as listener; the JSON result arrives in onPostExecuteConcluded.
     */
    public void displayWeather(Context context) {
        try {

            String latitude = Constants.latitude;
            String longitude = Constants.longitude;

            String url = Constants.weatherURL + "lat=" + latitude + "&lon=" + longitude + "&APPID=" + Constants.APPID;
            WeatherTask weatherTask = new WeatherTask();
            weatherTask.setListener(this);
            weatherTask.execute(url);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HomeDebug", "Exception in display weather in else");

        }

    }

    /**
     * Moves to the UI thread before displayWeather starts its AsyncTask, since AsyncTask.execute
     * must be called on the main thread.
     */
    public void doWork() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    displayWeather(HomeActivity.this);
                } catch (Exception e) {

                    Log.d("HomeDebug", "Exception in dowork" + e.getLocalizedMessage());

                }
            }
        });
    }

    /**
     * A null result leaves the weather panel unchanged.
     */
    @Override
    public void onPostExecuteConcluded(String result) {
        if (result != null) {
            updateWeatherResult(result);
        }
    }

    /**
     * Expects a JSON object whose fields are strings; a null or missing "weather" leaves the panel
     * untouched. Fields are set in order, so a missing or non-string field stops midway, e.g. a
     * numeric "max_temp" sets city and minimum but fails its cast and leaves the rest. The icon
     * name is "a" plus imageCode, e.g. "10d" gives "a10d"; with no drawable of that name the old
     * icon stays.
     */
    public void updateWeatherResult(String jsonResult) {
        try {
            JSONObject newjsonobj = new JSONObject(jsonResult);

            if (newjsonobj.isNull("weather")) {
            } else {
                String city = (String) newjsonobj.get("location");
                weatherCityTV2.setText(city);
                String temp_min = (String) newjsonobj.get("min_temp");
                weatherMinTempTV2.setText(temp_min);
                String temp_max = (String) newjsonobj.get("max_temp");
                weatherMaxTempTV2.setText(temp_max);
                String weather = (String) newjsonobj.get("weather");
                weatherDescTV2.setText("Feels Like " + weather);

                Resources res = getBaseContext().getResources();
                String iconName = "a" + (String) newjsonobj.get("imageCode");
                // Resolved against a fixed package name rather than getPackageName(), so the
                // lookup only finds icons when that name matches the app's resource package.
                int resID = getResources().getIdentifier(iconName, "drawable", "com.daldelor.classictv");
                if (resID != 0) {
                    Drawable drawable = res.getDrawable(resID);
                    weatherIconIV2.setImageDrawable(drawable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            Log.d("HomeDebug", "exception in update weather " + e.getLocalizedMessage());

        }
    }


    /**
     * Returns true as soon as any network the ConnectivityManager lists is in the CONNECTED state;
     * a missing manager or list yields false.
     */
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Clears ChannelManager1's data at start-up; errors are only logged.
     */
    private void clearEachAndEverything() {

        try {

            ChannelManager1.clearAll();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Form fields for the login POST, rebuilt on each OK press in showAuthDialog.
     */
    HashMap<String, String> paramLoginHash;

    /**
     * POSTs the login form to the server URL plus Constants.loginOrgURL. The response must be JSON
     * with a "user_info" object; anything else, or a network error, reopens the login dialog and
     * hides the indicator.
     */
    private void checkOrgLoginVolley(final String urlPassed) {


        RequestQueue requestQueue = AppRequestQueue.get(this);
        StringRequest sr;
        sr = new StringRequest(Request.Method.POST, urlPassed + Constants.loginOrgURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // response


                try {

                    JSONObject masterjsonobj = new JSONObject(response);


                    JSONObject userInfo = masterjsonobj.getJSONObject("user_info");


                    try {

                        JSONObject server_info = masterjsonobj.getJSONObject("server_info");
                        String protocol = server_info.getString("server_protocol");
                        if (protocol.equals("http")) {
                            String finalURL = "http://" + server_info.getString("url") + ":" + server_info.getString("port");
                            Constants.baseM3uLink = finalURL;
                            String timeZoneIs = server_info.getString("timezone");
                            Constants.timeZoneIs = timeZoneIs;

                        } else if (protocol.equals("https")) {
                            String finalURL = "https://" + server_info.getString("url") + ":" + server_info.getString("https_port");
                            Constants.baseM3uLink = finalURL;
                            String timeZoneIs = server_info.getString("timezone");
                            Constants.timeZoneIs = timeZoneIs;

                        } else {
                            String finalURL = "http://" + server_info.getString("url") + ":" + server_info.getString("port");
                            Constants.baseM3uLink = finalURL;
                            String timeZoneIs = server_info.getString("timezone");
                            Constants.timeZoneIs = timeZoneIs;

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // "auth" is checked before "status": auth "0" fails first, and an account with
                    // any other auth value but status "Expired" (any case) takes the expired
                    // branch.
                    if (userInfo.getString("auth").equals("0")) {
                        Toast.makeText(HomeActivity.this, "Incorrect Username Or Password...", Toast.LENGTH_LONG).show();
                        showAuthDialog(urlPassed);
                        cancelLoading();
                        return;
                    } else if (userInfo.getString("status").equalsIgnoreCase("Expired")) {
                        Toast.makeText(HomeActivity.this, "User Account Is Expired...", Toast.LENGTH_LONG).show();
                        showAuthDialog(urlPassed);
                        cancelLoading();
                        return;
                    } else {


                        if (infoDialog != null && infoDialog.isShowing()) {
                            infoDialog.dismiss();
                        }

                        // Credentials are saved only on this accepted path, which is what later
                        // prefills the dialog.
                        SharedPreferences sharedPref = getSharedPreferences(LOGIN_PREF, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString(LOGIN_PREF_USERNAME, Constants.ServerUserName);
                        editor.putString(LOGIN_PREF_PASSWORD, Constants.ServerPassword);
                        editor.commit();


                        Toast.makeText(HomeActivity.this, "User Successfully Added...", Toast.LENGTH_LONG).show();


                        try {

                            // Expiry is stored per server: a null exp_date becomes "Unlimited",
                            // otherwise the value is read as Unix seconds, multiplied by 1000 and
                            // formatted as day/month/year plus weekday name. A non-numeric value
                            // throws in parseLong and skips the remaining dates, though the catch
                            // still hides the indicator.
                            if (userInfo.has("exp_date")) {

                                if (userInfo.isNull("exp_date")) {


                                    SharedPreferences sharedPref2 = getSharedPreferences(M3U_Server_Player_Pref, 0);
                                    SharedPreferences.Editor editor2 = sharedPref2.edit();
                                    // Saving
                                    editor2.putString(Constants.ServerName, "Unlimited");
                                    editor2.commit();

                                } else {
                                    String expDateM3U = userInfo.getString("exp_date");

                                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                                    calendar.setTimeInMillis(Long.parseLong(expDateM3U) * 1000);
                                    String date = DateFormat.format("dd/MM/yyyy EEEE", calendar).toString();

                                    // Save date in shared preferences
                                    SharedPreferences sharedPref2 = getSharedPreferences(M3U_Server_Player_Pref, 0);
                                    SharedPreferences.Editor editor2 = sharedPref2.edit();
                                    editor2.putString(Constants.ServerName, date);
                                    editor2.commit();
                                }
                            }

                            // The registration date uses the same seconds-to-text conversion,
                            // stored under the server URL in the registration file.
                            if (userInfo.has("created_at")) {

                                String regAtM3VThere = userInfo.getString("created_at");

                                Calendar calendarV = Calendar.getInstance(Locale.ENGLISH);
                                calendarV.setTimeInMillis(Long.parseLong(regAtM3VThere) * 1000);
                                String dateV = DateFormat.format("dd/MM/yyyy EEEE", calendarV).toString();

                                // Save date in shared preferences
                                SharedPreferences sharedPref2 = getSharedPreferences(M3U_Server_Reg_Pref, 0);
                                SharedPreferences.Editor editor2 = sharedPref2.edit();
                                editor2.putString(Constants.ServerName, dateV);
                                editor2.commit();

                            }


                            cancelLoading();

                        } catch (Exception e) {
                            e.printStackTrace();
                            cancelLoading();
                        }


                    }


                } catch (Exception e) {
                    showAuthDialog(urlPassed);
                    cancelLoading();
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error



                showAuthDialog(urlPassed);
                cancelLoading();
                Toast.makeText(HomeActivity.this, "Error Occurred.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {


                if (paramLoginHash == null)

                    return null;

                Map<String, String> params = new HashMap<String, String>();

                for (String key : paramLoginHash.keySet()) {

                    params.put(key, paramLoginHash.get(key));

                }

                return params;


            }

            // Sets the form-encoded content type header explicitly alongside the body from
            // getParams.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {


                HashMap<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;


            }


        };

        // A 10-second socket timeout with Volley's default retry count and backoff; caching is
        // turned off so each attempt reaches the server.
        int socketTimeout = 10000; // 10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        sr.setShouldCache(false);
        requestQueue.add(sr);


    }

    /**
     * Shows the connecting indicator; cancelLoading hides it on every login outcome.
     */
    public void showLoading() {

        try {


            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);


        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Hides the indicator immediately, unlike dismissLoadingDialog's one-second delay.
     */
    public void cancelLoading() {
        try {


            findViewById(R.id.connecting_indicator).setVisibility(View.GONE);


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    TextView pinTv;

    /**
     * Hands PATH plus app.apk to the system installer. From Oreo on, if the app may not install
     * packages yet, it opens the unknown-sources settings with 79 and onActivityResult calls back
     * here; once allowed, it passes a FileProvider content URI with read access granted. Nougat
     * releases use a content URI with a fixed authority, older releases a plain file URI. Errors
     * are only logged.
     */
    private void installApkProgramatically() {
        try {
            Log.d("HomeActivity", "installApkProgramatically: " + PATH);
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName())));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("HomeActivity", "installApkProgramatically: called0");
                if (!getPackageManager().canRequestPackageInstalls()) {
                    Log.d("HomeActivity", "installApkProgramatically: called1");
                    startActivityForResult(intent, 79);
                } else {
                    Log.d("HomeActivity", "installApkProgramatically: called2");
                    // A FileProvider authority must match the provider declared for the package,
                    // here packageName plus ".provider".
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(PATH + "app" + ".apk"));
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    intent2.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    intent2.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent2, 0);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setDataAndType(FileProvider.getUriForFile(this, "com.daldelor.classictv.provider", new File(PATH + "app" + ".apk")), "application/vnd.android.package-archive");
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent2, 0);
            } else {
                // Plain file URIs may be shared with other apps only below Nougat; from Nougat on
                // they raise FileUriExposedException, which is why the branches above use
                // FileProvider.
                Uri uri = Uri.fromFile(new File(PATH, "app" + ".apk"));
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setDataAndType(uri, "application/vnd.android.package-archive");
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent2, 0);
            }
        } catch (Exception e) {
                  Log.i("HomeActivity", e.getMessage() + "");
        }
    }

    /**
     * Downloads one APK per execution into the download folder, shows percent progress in a
     * dialog, and starts the installer from the worker thread once the file is complete. The
     * result tells onPostExecute what to report: "shut" for an unknown length, null for any error,
     * PATH otherwise.
     */
    class frontInstallApplication extends AsyncTask<String, String, String> {


        ProgressDialog dialog;

        Context context;

        public frontInstallApplication(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            // A horizontal bar from 0 to 100 matching the percentages doInBackground publishes;
            // the dialog ignores back presses, so its Cancel button is the only way to stop the
            // download.
            dialog = new ProgressDialog(context);
            dialog.setMessage("Downloading Application..");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);


            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                    dialog.dismiss();
                    // cancel(true) interrupts the worker; the read loop also checks isCancelled
                    // and stops at the next block.
                    frontinstall.cancel(true);

                }
            });
            try {
                dialog.show();
            } catch (Exception e) {

            }
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            HttpURLConnection c = null;
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                URL url = new URL(aurl[0]);
                c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                // getContentLength returns -1 when the server sends no length; "shut" is then
                // returned before any file is touched, since no percentage could be computed.
                int lenghtOfFile = c.getContentLength();
                if (lenghtOfFile == -1)
                    return "shut";
                // PATH is set on the worker thread and read later by installApkProgramatically.
                PATH = Environment.getExternalStorageDirectory() + "/download/";
                Log.d("app Path", PATH);
                File file = new File(PATH);
                file.mkdirs();
                File outputFile = new File(file, "app" + ".apk");
                // Removes the previous download so each run writes app.apk from scratch.
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                fos = new FileOutputStream(outputFile);
                is = c.getInputStream();

                // Reads 1 KB at a time and publishes the running percentage, e.g. 512,000 of
                // 1,024,000 bytes gives 50. total is a long, so total*100 stays exact for large
                // files, e.g. 30,000,000 bytes times 100 is beyond the int range.
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = is.read(data)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    fos.write(data, 0, count);
                }

                // Both streams are closed before installing so the installer sees the complete
                // file; a cancelled download stays on disk but is not installed.
                fos.close();
                is.close();
                if (!isCancelled()) {
                    installApkProgramatically();
                }

            } catch (Exception e) {
                // Any failure returns null, which onPostExecute reports as a failed download;
                // finally still closes the streams and disconnects.
                return null;
            } finally {
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (c != null) c.disconnect();
            }
            return PATH;
        }

        /**
         * A cancelled task receives onCancelled instead of onPostExecute, so the dialog is closed
         * here.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            try {


                if (dialog.isShowing()) {

                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("HomeDebug", "exception in oncancelled of asynk " + e.getLocalizedMessage());
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Progress arrives as strings from publishProgress and is parsed back to an int.
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Closes the dialog and shows a failure toast for "shut", null or the text "null"; a
         * folder path shows nothing more because the installer has already been started.
         */
        @Override
        protected void onPostExecute(String result) {
            try {


                if (dialog.isShowing()) {

                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("HomeDebug", "Exception in on post execute . " + e.getLocalizedMessage());
            }

            if (result != null && !result.equalsIgnoreCase("null") && !result.isEmpty()) {


                if (result != null && result.equals("shut")) {
                    Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();

                }
            } else {

                Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();

            }

        }
    }


    /**
     * Folder of the last download, ending in "/download/"; empty until a download has started
     * writing.
     */
    String PATH = "";


    /**
     * Opens live channels: TVs and tablets open XExoPlayerM3UActivity when the stored player is
     * "liveandroidplayer" or "liveexoplayer" in any case, and any other stored value opens
     * nothing; phones always open ExoMobileChannelsActivity.
     */
    void loadPlayerChannels() {

        try {

            if (isItSmartTv((UiModeManager) getSystemService(UI_MODE_SERVICE), metrics.densityDpi)) {
                SharedPreferences sharedPref = getSharedPreferences("liveplayerPreferences", 0);
                String value = sharedPref.getString("liveappplayer", "liveexoplayer");
                if (value.equalsIgnoreCase("liveandroidplayer")) {

                    startActivity(new Intent(HomeActivity.this, XExoPlayerM3UActivity.class));

                } else if (value.equalsIgnoreCase("liveexoplayer")) {
                    startActivity(new Intent(HomeActivity.this, XExoPlayerM3UActivity.class));

                }

            } else {
                if (tabletSize) {
                    SharedPreferences sharedPref2 = getSharedPreferences("liveplayerPreferences", 0);
                    String value2 = sharedPref2.getString("liveappplayer", "liveexoplayer");
                    if (value2.equalsIgnoreCase("liveandroidplayer")) {

                        startActivity(new Intent(HomeActivity.this, XExoPlayerM3UActivity.class));

                    } else if (value2.equalsIgnoreCase("liveexoplayer")) {
                        startActivity(new Intent(HomeActivity.this, XExoPlayerM3UActivity.class));

                    }
                } else {


                    startActivity(new Intent(HomeActivity.this, ExoMobileChannelsActivity.class));

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TVs and tablets open MoviesOneActivity, phones MoviesMobileActivity.
     */
    void loadPlayerMovies() {

        try {

            if (isItSmartTv((UiModeManager) getSystemService(UI_MODE_SERVICE), metrics.densityDpi)) {

                startActivity(new Intent(HomeActivity.this, MoviesOneActivity.class));

            } else {
                if (tabletSize) {
                    startActivity(new Intent(HomeActivity.this, MoviesOneActivity.class));

                } else {
                    startActivity(new Intent(HomeActivity.this, MoviesMobileActivity.class));

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Same device split for series: TvSeriesOneActivity on TVs and tablets, TvSeriesMobileActivity
     * on phones.
     */
    void loadPlayerSeries() {

        try {

            if (isItSmartTv((UiModeManager) getSystemService(UI_MODE_SERVICE), metrics.densityDpi)) {

                startActivity(new Intent(HomeActivity.this, TvSeriesOneActivity.class));

            } else {
                if (tabletSize) {
                    startActivity(new Intent(HomeActivity.this, TvSeriesOneActivity.class));

                } else {

                    startActivity(new Intent(HomeActivity.this, TvSeriesMobileActivity.class));

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-time migration guarded by the isoldservers key in "Preferences"; a progress dialog shows
     * for 2.5 seconds while addVersion636ServersPlease runs, and the marker is written afterwards.
     * That method catches its own errors, so the marker is set even when copying fails and the
     * migration is not attempted again.
     */
    private void AddAllOldServers() {

        try {
            SharedPreferences sharedPref = this.getSharedPreferences(oldSharedPref, Context.MODE_PRIVATE);
            String value = sharedPref.getString(oldSharedPrefName, "");
            if (value.equalsIgnoreCase(goodStringSharedPrefName)) {
                return;
            } else {


                refreshDialog = new ProgressDialog(HomeActivity.this);
                refreshDialog.setMessage("Refreshing. Please wait....");
                refreshDialog.setIndeterminate(false);
                refreshDialog.setCancelable(true);
                refreshDialog.show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshDialog.isShowing() && refreshDialog != null) {
                            refreshDialog.dismiss();
                        }
                    }
                }, 2500);


                addVersion636ServersPlease();


                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(oldSharedPrefName, goodStringSharedPrefName);
                editor.commit();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    ProgressDialog refreshDialog;

    /**
     * Copies hosts from ServersDB into ServerDatabase as "Portal" entries with the device MAC,
     * empty credentials and the old active flag, at most five: with seven old servers, indices 0
     * to 4 are copied and the rest dropped. Null or empty hosts are skipped. Then the first active
     * server becomes currentServer and is connected through onConnecting, which reads that field.
     */
    private void addVersion636ServersPlease() {

        try {

            Vector<OldServers> allServers = ServersDB.createInstance(this).getAllOldServers();
            if (allServers == null || allServers.isEmpty()) {
                return;
            } else {
                int finalTotal = allServers.size();
                Log.d(TAG, "addVersion636ServersPlease: " + finalTotal);
                if (finalTotal < 0) {
                    return;
                } else if (finalTotal <= 5) {
                    for (int i = 0; i < allServers.size(); i++) {

                        String host = allServers.get(i).host;
                        int isactive = allServers.get(i).isActive;
                        if (host != null && !host.isEmpty()) {
                            // Each copied entry gets a fresh id from the database before it is
                            // written.
                            int newid = ServerDatabase.getInstance().getServerIdPlease();
                            ServerDatabase.getInstance().updateStalkerServer(newid, host, "Portal", macId, "", "", 0, isactive);
                            Log.d(TAG, "if addOldServersPlease: " + newid + " " + host + " " + isactive);
                        }
                    }
                } else {
                    // only the first five old servers are migrated
                    for (int i = 0; i < 5; i++) {
                        String host = allServers.get(i).host;
                        int isactive = allServers.get(i).isActive;
                        if (host != null && !host.isEmpty()) {
                            int newid = ServerDatabase.getInstance().getServerIdPlease();
                            ServerDatabase.getInstance().updateStalkerServer(newid, host, "Portal", macId, "", "", 0, isactive);
                            Log.d(TAG, "else addOldServersPlease: " + newid + " " + host + " " + isactive);
                        }
                    }
                }


                // Stops at the first active server, so at most one connection starts; with none
                // active, nothing connects.
                for (Server s : ServerDatabase.getInstance().getServers()) {
                    if (s.isActive()) {
                        currentServer = s;
                        Constants.checkStalkerOrM3U = Constants.STALKER;

                        onConnecting(s);

                        break;
                    }
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True only in television UI mode at DENSITY_TV (213) or DENSITY_XHIGH (320): a TV-mode device
     * at 320 dpi qualifies, while the same device at 240 dpi or a phone at 320 dpi does not. Any
     * exception counts as not a TV.
     */
    public static boolean isItSmartTv(UiModeManager uiModeManager, int deviceDpi) {

        try {

            return ((uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) && (deviceDpi == DisplayMetrics.DENSITY_TV)) || ((uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) && (deviceDpi == DisplayMetrics.DENSITY_XHIGH));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

}
