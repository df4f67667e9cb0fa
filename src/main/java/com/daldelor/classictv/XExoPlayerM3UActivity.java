/*
 * Shows a live-TV screen that loads categories and channels from a server with Volley, lists them,
 * and plays the chosen stream with ExoPlayer on a SurfaceView. Startup requests the categories,
 * then the channels of the first category, then calls playChannel on its first entry. Category
 * clicks refill the shared currentChannels vector, with catsList row 0 standing for favourites
 * read from PlayerFavChannelsDB. playChannel builds the stream URL and resolves one redirect on a
 * worker thread, and the UI thread then hands the result to playStream, which picks an HLS, DASH
 * or progressive source. Remote keys switch channels, toggle fullscreen, show an info panel that a
 * polling timer hides, and seek back in 10-second steps; player errors schedule a replay of
 * playingChannel after 4 s, onPause releases the player and onRestart replays it.
 */
package com.daldelor.classictv;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.daldelor.classictv.Adapter.ChannelCustomArrayAdapter2;
import com.daldelor.classictv.Adapter.ChannelCustomArrayAdapterTv;
import com.daldelor.classictv.Adapter.ChannelsOneAdapter;
import com.daldelor.classictv.Databases.PlayerCatDatabase;
import com.daldelor.classictv.Databases.PlayerFavChannelsDB;
import com.daldelor.classictv.Models.LiveCategory;
import com.daldelor.classictv.Models.LiveChannels;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class XExoPlayerM3UActivity extends AppCompatActivity{

    private static final String TAG = "XExoPlayerM3UActivity";
    JSONParser jParser = new JSONParser();
    TextView currentChannelText, currentChannelProgram, currentChannelDesc, curProgramDuration,channelsCountTv;
    TextView curProgDateTime, nextProgDateTime, channelFullText, channelFullProgram, channelNextFullProgram, chanCategory;
    ImageView channelFullLogo, timeShiftLogoImg;
    LiveChannels selectedChannel;
    View channelInfo;
    ListView chanList, catsList;
    RelativeLayout catListLayout, videoViewRL, mainBack;
    LinearLayout channelFullEpgLayout,For_Back_Layout;
    /**
     * Channels of the list on screen. The channel adapter is built from this vector, every reload
     * clears and refills it in place, and list row positions are used directly as indexes into it.
     */
    Vector<LiveChannels> currentChannels = new Vector<LiveChannels>();
    /**
     * Uptime in ms when the info panel was last shown or refreshed; channelInfoTimer hides the
     * panel once more than 5000 ms have passed since this value.
     */
    long lastShowing;
    protected boolean isFullscreen;
    LiveChannels playingChannel;
    boolean tabletSize;
    /**
     * When true, exitFullscreen skips reselecting the playing row and the EPG chunk load; every
     * exit resets it to false.
     */
    private boolean goTofullScreenByKeyPad = false;
    /**
     * Holds the delayed replayRunnable after a player error, so playChannel and onDestroy can
     * cancel a pending retry by removing that one runnable.
     */
    Handler reconnectHandler = new Handler();
    /**
     * isZappingBlack makes playStream show the videoViewRL overlay before a tune; the player's
     * READY state and its first rendered frame hide that overlay again.
     */
    boolean execOncePlease, isErrorOccured, isZappingBlack;
    boolean authenticateAdult = true;
    /**
     * Static, so it outlives a single instance of the activity; loadExitScreenEpgChunkPlease
     * refills it with positions of the channels below the selected row.
     */
    public static Queue<Integer> m3uTvEpgChannels = new LinkedList<Integer>();
    /**
     * Position of the playing channel in currentChannels, -1 before the first tune; up and down
     * zapping move it, and exitFullscreen reselects that row.
     */
    int playingChannelIndex = -1, clickedChannelIndex = 0;
    /**
     * Set while the favourite dialog is open; chanList item clicks return early until one of the
     * dialog buttons clears it.
     */
    boolean onLongClick = false;
    PlayerFavChannelsDB playerFavChannelsDB;
    String sUserName;
    String sPassword;
    /**
     * True while the favourites row (row 0 of catsList) is listed; it turns the long-press dialog
     * into a remove-only dialog that reloads the list afterwards.
     */
    boolean favoriteClicked = false;
    String selectedChannelName = "";
    /**
     * 1-based selected row and list size, shown as "(pos / total)" in channelsCountTv; for example
     * the third row of a 40-channel category shows (3 / 40).
     */
    int selChannelPos = 0, totalCategoryItems;
    String videoResolutionIs;
    AlertDialog downDialog;

    DisplayMetrics metrics;
    UiModeManager uiModeManager;

    /**
     * Display height and width, read in onCreate and snapped to common screen sizes there.
     */
    static int displayHeight;
    static int displayWidth;
    TextView vodDateTv;
    /**
     * Writes the time and the long date into vodDateTv, then reposts itself every 20 s until
     * destroying is set. The handler is created on the thread that runs this, which is the main
     * thread here.
     */
    Runnable setDateTime = new Runnable() {
        public void run() {

            try {
                final Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                SimpleDateFormat df2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                if(vodDateTv != null){
                    vodDateTv.setText(df.format(c.getTime())+" | "+df2.format(c.getTime()));
                }

                if (destroying == false) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            }catch (Exception e){
                Log.d("PlayerDebug", "Exception in setTime");
            }

        }
    };

    /**
     * Stops channelInfoTimer from reposting. Callers clear it before posting a fresh timer, and
     * the info key sets it so the panel stays up until that key hides it.
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * Polls once per second while the info panel is up. After more than 5000 ms since lastShowing
     * it hides the panel and the full EPG layout. Otherwise it reposts itself unless the dismiss
     * flag is set. For example, a panel shown at 0 s is checked at about 1, 2, 3, 4 and 5 s, and
     * the first check past 5000 ms hides it.
     */
    Runnable channelInfoTimer = new Runnable() {
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastShowing) > 5000) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null) {
                        channelInfo.setVisibility(View.GONE);
                    }
                    hideFullEpgLayout();
                } else {
                    if (dismissChannelInfoLayout == false) {
                        new Handler().postDelayed(channelInfoTimer, 1000);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Pending seek in seconds, built up by 10 per key press: forwardTime counts up, backwardTime
     * counts down into negative values. channelVodPlayerInfoTimer applies the seek and then zeroes
     * both.
     */
    int forwardTime;
    int backwardTime;
    TextView forwardTimeTV;
    boolean isForward, isBackward;
    private Utilities utils;
    private SeekBar progressBar,progressBar2;
    /**
     * Uptime of the last seek key press; the seek is applied only after more than 1000 ms without
     * another press.
     */
    long lastChannelsVodPlayerShowing;
    boolean dismissChannelsVodPlayerInfoLayout;
    /**
     * Polls every 100 ms after the first seek press. Once more than 1 s has passed since the last
     * press, it seeks by the accumulated amount, kept within 0 and the duration, then clears the
     * counters, hides the seek layout and refreshes the info panel. For example, forwardTime 20 at
     * position 60000 ms of a 600000 ms stream seeks to 80000.
     */
    Runnable channelVodPlayerInfoTimer = new Runnable() {
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastChannelsVodPlayerShowing) > 1000) {
                    dismissChannelsVodPlayerInfoLayout = true;
                    if (forwardTimeTV != null) {
                        if (isForward) {
                            if (mExoPlayer != null) {
                                long currentPos = mExoPlayer.getCurrentPosition();
                                // forwardTime holds seconds up to here; it is turned into
                                // milliseconds in place only for this seek and is cleared to zero
                                // a few lines below.
                                if(currentPos + (forwardTime * 1000) <= (mExoPlayer.getDuration())){
                                    forwardTime = forwardTime * 1000;
                                    mExoPlayer.seekTo(currentPos + forwardTime);
                                }else {
                                    mExoPlayer.seekTo(mExoPlayer.getDuration());
                                }
                            }
                        }
                        if (isBackward) {
                            if (mExoPlayer != null) {
                                long currentPos = mExoPlayer.getCurrentPosition();
                                if(currentPos + (backwardTime * 1000) > 0){
                                    // backwardTime is a negative count of seconds. Three presses
                                    // give -30, which becomes -30000 here, so the seek lands 30 s
                                    // before the current position, or at 0 when that is earlier.
                                    backwardTime = backwardTime * 1000;
                                    mExoPlayer.seekTo(currentPos + backwardTime);
                                }else {
                                    mExoPlayer.seekTo(0);
                                }
                            }
                        }
                        // Reset so the next press sequence starts counting from zero.
                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        For_Back_Layout.setVisibility(View.GONE);
                        showControls();
                    }
                } else {
                    if (dismissChannelsVodPlayerInfoLayout == false) {
                        new Handler().postDelayed(channelVodPlayerInfoTimer, 100);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    SurfaceView surfaceView;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        tabletSize = getResources().getBoolean(R.bool.isTablet);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "onCreate: " + tabletSize + " " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The smart-TV check picks the TV layout here, and the same check is repeated in
        // exitFullscreen, the dialogs and the adapters so that each one uses the matching sizes
        // and item layouts.
        if(HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)){
            setContentView(R.layout.activity_x_exo_player_m3_u_tv);
        } else {
            setContentView(R.layout.activity_x_exo_player_m3_u);
        }

        // On tablets the window also hides the system bars and the action bar; both branches keep
        // the screen on and fullscreen while a stream plays.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideActionBar();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try{
            mainBack = findViewById(R.id.top_relative_layout);
            mainBack.setBackgroundColor(ContextCompat.getColor(XExoPlayerM3UActivity.this, R.color.colorSettingBackground));
        }catch (Exception e){
            mainBack.setBackgroundColor(ContextCompat.getColor(XExoPlayerM3UActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "metrics density: " + displayMetrics.density);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        // Snaps the reported height to a common value: 1200 becomes 1080 and 700 becomes 720,
        // while heights outside these ranges stay as reported.
        if(displayHeight > 1000 && displayHeight < 1400){
            displayHeight = 1080;
        }else if(displayHeight > 650 && displayHeight < 800){
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // Same snapping for the width: 1900 becomes 1920 and 1300 becomes 1280.
        if(displayWidth > 1850 && displayWidth < 2000){
            displayWidth = 1920;
        }else if(displayWidth > 1200 && displayWidth < 1350){
            displayWidth = 1280;
        }


        currentChannelText = findViewById(R.id.viewing_channel_text);
        channelsCountTv = findViewById(R.id.channels_count);
        timeShiftLogoImg = findViewById(R.id.timeshift_clock_img);
        channelInfo = findViewById(R.id.channel_info_layout);
        channelFullLogo = findViewById(R.id.channel_full_logo);
        channelFullText = findViewById(R.id.channel_full_name);
        channelFullProgram = findViewById(R.id.channel_full_program);
        chanCategory = findViewById(R.id.channels_category);
        currentChannelProgram = findViewById(R.id.viewing_channel_program);
        currentChannelDesc = findViewById(R.id.viewing_channel_desc);
        curProgDateTime = findViewById(R.id.current_program_date_time);
        channelNextFullProgram = findViewById(R.id.channel_next_full_program);
        nextProgDateTime = findViewById(R.id.next_program_date_time);
        curProgramDuration = findViewById(R.id.cur_prog_duration);

        channelFullEpgLayout = findViewById(R.id.channel_full_epg_layout);
        // The full EPG block stays hidden until the info key shows it in fullscreen.
        channelFullEpgLayout.setVisibility(View.GONE);

        // Both bars work in percent from 0 to 100; progressBar2 previews the target position of a
        // pending seek.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar2 = findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        utils = new Utilities();
        forwardTime = 0;
        backwardTime = 0;
        isForward = false;
        isBackward = false;
        forwardTimeTV = findViewById(R.id.sec_forward);
        For_Back_Layout = findViewById(R.id.forward_backward_layout);
        // The seek overlay appears only on the first seek press and is hidden again when the seek
        // is applied.
        For_Back_Layout.setVisibility(View.GONE);

        try {


            authenticateAdult = true;

            goTofullScreenByKeyPad = false;
            clickedChannelIndex = 0;
            isInCatchup = false;
            sUserName = Constants.ServerUserName;
            sPassword = Constants.ServerPassword;
            favoriteClicked = false;

            // playStream prepares the player only when isInFront is true, so it is set before any
            // tune can start.
            isInFront = true;
            execOncePlease = false;
            playerFavChannelsDB = new PlayerFavChannelsDB(this);
            // Rebuilds the favourite names from the database. The "no" argument skips the adapter
            // refresh, because the channel adapter does not exist until the channels request
            // answers.
            ChannelManager1.favChannelsNamesList.clear();
            updateFavChannelsNamesList("no");

            surfaceView = findViewById(R.id.surfaceView);
            Log.d(TAG, "onCreate: " + (displayWidth * 9)/16);
            // In windowed mode the surface takes no focus so that D-pad navigation stays on the
            // lists; enterFullscreen makes it focusable again.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // A tap on the video toggles between windowed and fullscreen.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!isFullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });

            catsList = findViewById(R.id.cat_list);
            chanList = findViewById(R.id.chan_list);
            catListLayout = findViewById(R.id.cat_list_layout);
            videoViewRL = findViewById(R.id.video_view_rl);
            isZappingBlack = false;
            try {
                vodDateTv = findViewById(R.id.vod_date_time);
                final Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                SimpleDateFormat df2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                vodDateTv.setText(df.format(c.getTime())+" | "+df2.format(c.getTime()));
                // Starts the 20-second clock loop that keeps vodDateTv current.
                new Handler().postDelayed(setDateTime, 20000);
            }catch (Exception e){
                e.printStackTrace();
            }

            // D-pad right on the category list moves focus to the first channel and slides the
            // category panel away. It returns false so the list still handles the key too.
            catsList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try{
                                Log.d(TAG, "onKey: calls");
                                chanList.setSelection(0);
                                chanList.requestFocus();
                                catListLayout.setVisibility(View.GONE);
                                Animation anim = AnimationUtils.loadAnimation(
                                        getApplicationContext(), R.anim.bottom_down);
                                catListLayout.startAnimation(anim);
                            }catch(Exception e){e.printStackTrace();}

                        }
                    }
                    return false;
                }
            });

            // Passes every key on, so the list and the activity handle them.
            chanList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            // Shows the cached category names at once, before the network reload below replaces
            // the adapter.
            currentChannels.clear();
            if(HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)){
                catsList.setAdapter(new ChannelCustomArrayAdapterTv(XExoPlayerM3UActivity.this, ChannelManager1.getLiveCatString(XExoPlayerM3UActivity.this)));
            } else {
                catsList.setAdapter(new ChannelCustomArrayAdapter2(XExoPlayerM3UActivity.this, ChannelManager1.getLiveCatString(XExoPlayerM3UActivity.this)));
            }

            Log.d(TAG, "Fresh Load: 5");
            // Starts the request chain: categories, then the channels of the first category, then
            // playback of its first channel.
            loadPlayerChannelsPlease();

            catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                    try{
                        // Category clicks are ignored in fullscreen.
                        if (isFullscreen) return;

                        TextView catNameTV = view.findViewById(R.id.cat_name);
                        if (catNameTV != null) {
                            chanCategory.setText(catNameTV.getText().toString());
                        }

                        authenticateAdult = true;

                        currentChannels.clear();
                        // Row 0 is favourites: the list is refilled from PlayerFavChannelsDB for
                        // the current server, the shared name list and ChannelManager1 are
                        // updated, and the counter restarts at 1.
                        if(position == 0){
                            favoriteClicked = true;
                            if(playerFavChannelsDB != null){
                                currentChannels.clear();
                                ChannelManager1.favChannelsNamesList.clear();
                                Vector<LiveChannels> favChannelsList = playerFavChannelsDB.getFavChannelsData(Constants.ServerName);
                                for(LiveChannels favChan: favChannelsList){
                                    currentChannels.add(favChan);
                                    ChannelManager1.favChannelsNamesList.add(favChan.getName());
                                }
                                ChannelManager1.updateLiveChannelsPlease(currentChannels);
                                updateFavChannelsNamesList("no");
                                channelsOneAdapter.notifyDataSetChanged();
                                chanList.invalidate();

                                try {
                                    selChannelPos = 1;
                                    totalCategoryItems = currentChannels.size();

                                    if (channelsCountTv != null) {
                                        channelsCountTv.setText("(" + selChannelPos + " / "
                                                + totalCategoryItems + ")");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }else{
                            favoriteClicked = false;
                            // Other rows map to liveCategories at position - 1, because row 0 is
                            // favourites; row 3, for example, loads the channels of
                            // liveCategories.get(2). It returns early when no categories have been
                            // loaded.
                            if (ChannelManager1.liveCategories == null || ChannelManager1.liveCategories.isEmpty()) return;

                            // paramHash is rebuilt for every request, and each request copies the
                            // map it finds when it is created.
                            paramHash = new HashMap<>();
                            paramHash.clear();
                            paramHash.put("username", Constants.ServerUserName);
                            paramHash.put("password", Constants.ServerPassword);
                            paramHash.put("action", "get_live_streams");
                            paramHash.put("category_id",ChannelManager1.liveCategories.get(position-1).getCatId());
                            // This variant refills the existing adapter and starts no playback; it
                            // needs the adapter built by getTvChannelsPleaseVolley.
                            getTvChannelsOnlyPleaseVolley();
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            });

            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {

                    try{
                        // In fullscreen, a click only leaves fullscreen and plays nothing.
                        if (isFullscreen) {
                            exitFullscreen();
                            return;
                        }

                        if(onLongClick){
                            return;
                        }

                        // The row position indexes currentChannels directly, so the adapter and
                        // this vector must hold the same order.
                        LiveChannels channel  = currentChannels.get(position);

                        // Same channel as the one playing: go fullscreen once it is ready instead of restarting
                        if (channel != null && playingChannel != null &&
                                (playingChannel.getNum() != null && playingChannel.getNum().equalsIgnoreCase(channel.getNum()) &&  playingChannel.getName().toLowerCase().contains(channel.getName().toLowerCase())
                                        || playingChannel.getName().equalsIgnoreCase(channel.getName()))) {

                            // A click on the channel already playing enters fullscreen only once
                            // the player is READY; otherwise the click does nothing, and the
                            // stream is never restarted.
                            if(mExoPlayer.getPlaybackState() == SimpleExoPlayer.STATE_READY) {
                                enterFullscreen();
                            }
                            return;
                        }
                        Log.d("PlayerDebug", "ijkVideoView Starts ");
                        // The index is recorded before the tune so that up and down zapping
                        // continue from this row.
                        playingChannelIndex = position;
                        playChannel(channel);

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });

            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {

                    try{
                        // Moving the selection updates the counter, the name text and the
                        // timeshift icon only; it does not change the channel that is playing.
                        LiveChannels channel = currentChannels.get(position);
                        selectedChannel = channel;
                        try{
                            selChannelPos = position+1;
                            if (channelsCountTv != null) {
                                channelsCountTv.setText("(" + selChannelPos + " / "
                                        + totalCategoryItems + ")");
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        if(selectedChannel != null) {
                            if(timeShiftLogoImg != null) {
                                // A tv_archive value other than "0" shows the timeshift clock
                                // icon.
                                if (!selectedChannel.getTvArchive().equals("0")) {
                                    timeShiftLogoImg.setVisibility(View.VISIBLE);
                                } else {
                                    timeShiftLogoImg.setVisibility(View.GONE);
                                }
                            }
                        }


                        currentChannelText.setText(channel.getName());


                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    Log.d(TAG, "long click pressed " + Constants.ServerName);

                    // Blocks the item click that may follow this press until a dialog button
                    // resets the flag.
                    onLongClick = true;

                    // Captured as final so the dialog buttons act on the row that was
                    // long-pressed, even if the selection moves.
                    final LiveChannels curLiveCh  = currentChannels.get(position);
                    selectedChannelName = curLiveCh.getName();
                    final Dialog favDialog = new Dialog(XExoPlayerM3UActivity.this);

                    LayoutInflater inflater = getLayoutInflater();
                    View dialoglayout = inflater.inflate(R.layout.app_fav_dialog, null);

                    favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    favDialog.setContentView(dialoglayout);
                    try {
                        favDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView favText = dialoglayout.findViewById(R.id.fav_text);

                    Button addFavBtn = dialoglayout.findViewById(R.id.dialog_okay);
                    Button cancelBtn = dialoglayout.findViewById(R.id.dialog_cancel);

                    // In the favourites list the dialog can only remove a channel, and afterwards
                    // it reloads that list from the database.
                    if(favoriteClicked) {

                        addFavBtn.setText("Remove");
                        favText.setText("Do you want to remove channel " + selectedChannelName + " from Favorite?");

                        // The dialog cannot be cancelled by touch or back, so it closes through
                        // its buttons, which clear onLongClick.
                        favDialog.setCancelable(false);

                        addFavBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if(playerFavChannelsDB != null) {

                                        // Deletes the channel, then rebuilds currentChannels and
                                        // the name list from the database so that the removed row
                                        // disappears.
                                        playerFavChannelsDB.deleteFavChannel(curLiveCh, Constants.ServerName);
                                        currentChannels.clear();
                                        ChannelManager1.favChannelsNamesList.clear();
                                        Vector<LiveChannels> favChannelsList = playerFavChannelsDB.getFavChannelsData(Constants.ServerName);
                                        for(LiveChannels favChan: favChannelsList){
                                            currentChannels.add(favChan);
                                            ChannelManager1.favChannelsNamesList.add(favChan.getName());
                                        }
                                        ChannelManager1.updateLiveChannelsPlease(currentChannels);
                                        channelsOneAdapter.notifyDataSetChanged();
                                        chanList.invalidate();

                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                    onLongClick = false;
                                    if (favDialog.isShowing()) favDialog.dismiss();
                                }catch(Exception e){e.printStackTrace();}
                            }
                        });

                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    onLongClick = false;
                                    if(favDialog.isShowing()) favDialog.dismiss();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                        favDialog.show();
                    }else{
                        favDialog.setCancelable(false);

                        if(playerFavChannelsDB != null){
                            // Whether the stream id already exists for this server decides whether
                            // the button reads Add or Remove.
                            boolean dataPresent = playerFavChannelsDB.checkAlreadyExist(curLiveCh.getStreamId(), Constants.ServerName);

                            if(dataPresent){
                                favText.setText("Do you want to remove " + curLiveCh.getName() + " from Favourite?");
                                addFavBtn.setText("Remove");
                            }else{
                                favText.setText("Do you want to add " + curLiveCh.getName() + " to Favourite?");
                                addFavBtn.setText("Add");
                            }
                        }

                        addFavBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if(playerFavChannelsDB != null) {

                                        // Existence is checked again at press time, so the action
                                        // matches the database even if it changed while the dialog
                                        // was open.
                                        boolean dataPresent = playerFavChannelsDB.checkAlreadyExist(curLiveCh.getStreamId(), Constants.ServerName);

                                        if (dataPresent) {
                                            playerFavChannelsDB.deleteFavChannel(curLiveCh, Constants.ServerName);
                                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        }else{
                                            playerFavChannelsDB.insertCatData(curLiveCh, Constants.ServerName);
                                            Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                        }
                                        // "yes" refreshes the adapter so that the rows can redraw
                                        // with the new favourite names.
                                        updateFavChannelsNamesList("yes");
                                    }
                                    onLongClick = false;
                                    if (favDialog.isShowing()) favDialog.dismiss();
                                }catch(Exception e){e.printStackTrace();}
                            }
                        });

                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    onLongClick = false;
                                    if(favDialog.isShowing()) favDialog.dismiss();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                        favDialog.show();
                    }

                    // Returning false leaves the press unconsumed; the onLongClick flag is what
                    // keeps a following click from tuning.
                    return false;
                }
            });

        }catch(Exception e){e.printStackTrace();}
    }

    private void loadExitScreenEpgChunkPlease()
    {
        try {
            if (chanList == null || currentChannels == null || currentChannels.isEmpty()) {
                return;
            }
            // Starts at the row below the selection. With row 0 selected in a 20-channel list,
            // curChPos is 1 and numChPending is 19, which is capped to 11.
            int curChPos = chanList.getSelectedItemPosition() + 1;
            int numChPending = (currentChannels.size() - curChPos);

            Log.d(TAG, "loadExitScreenEpgChunkPlease: " + currentChannels.size() + " - " + curChPos + " = " + numChPending);
            if (numChPending >= 11) {
                numChPending = 11;
            }
            int i = 0;
            m3uTvEpgChannels.clear();
            // The loop runs while i is at most numChPending, so it queues up to 12 positions; in
            // the example above it queues 1 to 12.
            while (curChPos < currentChannels.size()) {
                if (i > numChPending) break;
                m3uTvEpgChannels.add(curChPos);
                curChPos++;
                i++;
            }
            Log.d(TAG, "loadExitScreenEpgChunkPlease: " + m3uTvEpgChannels.size());
            Log.d(TAG, "loadExitScreenEpgChunkPlease: " + numChPending);


            //load first in queue
            if (!m3uTvEpgChannels.isEmpty()) {
                // Takes the first queued position off the queue, leaving the remaining positions
                // in m3uTvEpgChannels.
                int iToTakeFirst = m3uTvEpgChannels.poll();
                if (iToTakeFirst >= 0) {
                    Log.d(TAG, "loadFirstEpgChunkPlease: first one " + iToTakeFirst);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        // destroying stops the clock loop from reposting itself and a late tune from playing.
        destroying = true;
        // A queued retry would build a player after the release below.
        reconnectHandler.removeCallbacks(replayRunnable);
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Stretches the surface and its container to the full parent, moves focus to the video, and
     * shows the info panel for its 5-second window, or extends that window if the panel is already
     * visible.
     */
    @SuppressLint("NewApi")
    void enterFullscreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Set size of video frame
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;

        surfaceView.setLayoutParams(params);
        // The lists become unfocusable below, so D-pad moves no longer land on them while
        // fullscreen.
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        // Set size of video view
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoViewRL.getLayoutParams();
        params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params2.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params2.alignWithParent = true;
        params2.leftMargin = 0;
        params2.topMargin = 0;
        params2.rightMargin = 0;

        videoViewRL.setLayoutParams(params2);

        catsList.setFocusable(false);
        chanList.setFocusable(false);

        isFullscreen = true;
        // An already visible panel only gets its 5-second window restarted; a hidden one is shown
        // and gets a new timer.
        if(channelInfo.getVisibility() == View.VISIBLE){
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            channelInfo.setVisibility(View.VISIBLE);
        }

        hideActionBar();
    }

    /**
     * Returns to windowed mode: it reselects the playing row, loads the EPG chunk, shrinks the
     * surface and container to a fixed size in dp, and gives focus back to the channel list.
     */
    void exitFullscreen() {
        try {
            if(!(goTofullScreenByKeyPad)) {
                // The bound check keeps setSelection inside the list when currentChannels has
                // since been reloaded with fewer rows.
                if (playingChannelIndex < currentChannels.size()) {
                    chanList.setSelection(playingChannelIndex);
                }
                loadExitScreenEpgChunkPlease();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        goTofullScreenByKeyPad = false;

        UiModeManager  uiModeManager = (UiModeManager ) getSystemService(UI_MODE_SERVICE);
        if(HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)){
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Set size of video frame
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            // Fixed windowed size in dp times density; at density 2.0 the TV layout gets 1030 x
            // 580 px and the other layout 1244 x 700 px.
            params.width = (int)(515 * dm.density);
            params.height = (int)(290 * dm.density);

            channelInfo.setVisibility(View.GONE);
            surfaceView.setLayoutParams(params);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Set size of video frame
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int)(622 * dm.density);
            params.height = (int)(350 * dm.density);

            channelInfo.setVisibility(View.GONE);
            surfaceView.setLayoutParams(params);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
        }


        hideFullEpgLayout();

        // Set size of video view
        if(HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)){
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoViewRL.getLayoutParams();
            params2.width = (int)(515 * metrics.density);
            params2.height = (int)(290 * metrics.density);
            videoViewRL.setLayoutParams(params2);
        } else {
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoViewRL.getLayoutParams();
            params2.width = (int)(622 * metrics.density);
            params2.height = (int)(350 * metrics.density);
            videoViewRL.setLayoutParams(params2);
        }

        catsList.setFocusable(true);
        chanList.setFocusable(true);

        isFullscreen = false;

        // Focus returns to the channel list so that D-pad keys browse channels again.
        chanList.requestFocus();

        hideActionBar();
    }

    boolean isInCatchup=false;
    private boolean isInFront;
    @SuppressLint("NewApi")
    public void hideActionBar() {
       HomeActivity.hideActionBar(XExoPlayerM3UActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // When the activity started with request code 12219 returns, playback of the same channel
        // is rebuilt, since onPause released the player.
        if (requestCode == 12219) {
            isInCatchup = false;
            isInFront = true;
            playChannel(playingChannel);
        }
    }

    /**
     * Live stream URL in the form base/user/password/streamId, using the credentials copied in
     * onCreate.
     */
    private String makeLiveUrl(String streamId){
        return Constants.baseM3uLink + "/" + sUserName + "/" + sPassword + "/" + streamId;
    }

    /**
     * Tunes to a channel. It resets the progress views, cancels any pending retry, starts the
     * redirect lookup on a new thread, and updates the logo and name for the new channel; the
     * stream itself starts later in playStream.
     */
    void playChannel(LiveChannels chan){

        // A null channel also clears a pending fullscreen request, so it cannot carry over to a
        // later tune.
        if(chan == null) {
            playInFullscreen = false;
            return;
        }
        if (curProgramDuration != null) curProgramDuration.setVisibility(View.INVISIBLE);
        if (progressBar2 != null) progressBar2.setProgress(0);

        isErrorOccured = false;
        // A retry queued by an earlier error would otherwise tune again after this new channel.
        reconnectHandler.removeCallbacks(replayRunnable);
        String url = makeLiveUrl(chan.getStreamId());
        // Every call starts its own thread. If two zaps overlap, only the tune of the channel
        // chosen last is played, in whatever order they finish.
        new Thread(new AsyncTuneRunnable(XExoPlayerM3UActivity.this, url)).start();
        Log.d("PlayerDebug", "ijkVideoView Actually Starts ");

            // Set on the UI thread right after the worker starts; the worker's result is checked
            // on the UI thread too, so it always sees this value.
            playingChannel = chan;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            channelFullText.setText(chan.getNum() + ". " + chan.getName());
            try{
                // An empty icon string loads the placeholder drawable; otherwise Picasso loads the
                // icon with the same drawable as placeholder and on error.
                String channelLogoImgStr = chan.getStreamIcon();
                if(channelLogoImgStr.isEmpty()){
                    Picasso.with(this)
                            .load(R.drawable.placefinal2)
                            .into(channelFullLogo);
                }else {
                    Picasso.with(this)
                            .load(channelLogoImgStr)
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(channelFullLogo);
                }
            }catch(Exception e){
                e.printStackTrace();
            }


        // playInFullscreen is a one-shot request: it is honoured here and cleared below.
        if (playInFullscreen) {
            enterFullscreen();
        }

        Log.d("PlayerDebug", "at the end of play LiveChannels ");
        playInFullscreen = false;

    }
    boolean playInFullscreen;


    /**
     * Resolves the redirect off the main thread, then posts playback to the UI thread.
     */
    class AsyncTuneRunnable implements Runnable {
        XExoPlayerM3UActivity context;
        String streamUrl;

        public AsyncTuneRunnable(XExoPlayerM3UActivity context, String streamUrl) {
            this.context = context;
            this.streamUrl = streamUrl;
        }

        public void run() {
            final String drilledUrl = doDrill(streamUrl);

            context.runOnUiThread(new Runnable() {
                public void run() {
                    // Plays only when the activity is still alive and the URL still belongs to
                    // playingChannel, so a slow lookup for a channel left behind is dropped.
                    if (!destroying && streamUrl.equals(makeLiveUrl(playingChannel.getStreamId()))) {
                        playStream(drilledUrl);
                    }
                }
            });
        }
    }

    // Resolves a single redirect of the stream url without following it automatically
    protected String doDrill(String urlS) {
        // Opens one request with redirects disabled and reads the status; for a redirect it
        // returns the Location target, and in every other case it returns the URL it was given.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlS);
            conn = (HttpURLConnection) url
                    .openConnection();
            conn.setRequestProperty("User-Agent", Constants.UserAgent);
            // Redirects are not followed automatically, so the Location header can be read here
            // and the final URL handed to ExoPlayer.
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            conn.setReadTimeout(5000);
            int responseCode = conn.getResponseCode();
            Log.v(TAG, " - Status: " + responseCode);
            // 301, 302 and 303 replace the URL; 200 and any other status keep the original.
            switch (responseCode) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    final String location = conn.getHeaderField("Location");
                    // A Location that begins with a slash is joined to the protocol and host of
                    // the request; any other value is used as it is.
                    if (location.startsWith("/")) {
                        urlS = url.getProtocol() + "://" + url.getHost() + location;
                    } else {
                        urlS = location;
                    }
                    break;
                case HttpURLConnection.HTTP_OK:
                    break;
                default:
                    Log.d(TAG, "- default call...");
                    break;
            }

        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        // After an exception the input URL comes back unchanged, so playback still tries the
        // original address.
        return urlS;

    }

    boolean destroying;
    /**
     * Retries the current channel through playChannel, which cancels any duplicate retry before
     * tuning.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };

    /**
     * Moves one row down the list. At the last row it replays the current channel instead of
     * wrapping; with 10 channels and index 9 the index stays 9. In fullscreen it shows or extends
     * the info panel.
     */
    void playNextChannel(){
        try {

            if ((playingChannelIndex + 1) < currentChannels.size()) {
                playingChannelIndex +=1;
                playChannel(currentChannels.get(playingChannelIndex));
            }else{
                playChannel(playingChannel);
            }

            if(isFullscreen) {
                if(channelInfo.getVisibility() == View.VISIBLE){
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Moves one row up the list. At row 0 it replays the current channel; otherwise it tunes to
     * index - 1, and in fullscreen it refreshes the info panel.
     */
    void playPrevChannel(){
        try {

            if ( (playingChannelIndex - 1) >= 0) {
                playingChannelIndex -= 1;
                playChannel(currentChannels.get(playingChannelIndex));
            }else{
                playChannel(playingChannel);
            }

            if(isFullscreen) {
                if(channelInfo.getVisibility() == View.VISIBLE){
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * onPause released the player, so returning to this screen replays playingChannel unless
     * catch-up mode is set.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(!isInCatchup) {
            if (playingChannel != null) {
                isInFront = true;
                playChannel(playingChannel);
            }
            Log.d(TAG, "onRestart: called");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;
    }

    @Override
    protected void onPause() {
        // Clears isInFront before releasing, so a lookup that finishes while in the background
        // builds no prepared player.
        super.onPause();
        try {
            isInFront = false;
            releasePlayer();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // In fullscreen, up moves to the next row and down to the previous one.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (isFullscreen)) {
            playNextChannel();
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (isFullscreen)) {
            playPrevChannel();
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)){
            if(isFullscreen){
                backwardtheChannelsVod();
            }else {
                if (catListLayout.getVisibility() == View.VISIBLE) {
                    catListLayout.setVisibility(View.GONE);
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                    catListLayout.startAnimation(anim);
                } else {
                    catListLayout.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                    catListLayout.startAnimation(anim);
                    catsList.requestFocus();
                }
            }

        }

        // Back first hides a visible info panel, then leaves fullscreen; in windowed mode it
        // closes an open category panel and moves to the first channel, and only then finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                if(channelInfo.getVisibility() == View.VISIBLE){
                    channelInfo.setVisibility(View.GONE);
                    hideFullEpgLayout();
                    return true;
                }else {
                    exitFullscreen();
                    return true;
                }
            } else {
                if (catListLayout.getVisibility() == View.VISIBLE) {
                    try{
                        Log.d(TAG, "onKey: calls");
                        chanList.setSelection(0);
                        chanList.requestFocus();
                        catListLayout.setVisibility(View.GONE);
                        Animation anim = AnimationUtils.loadAnimation(
                                getApplicationContext(), R.anim.bottom_down);
                        catListLayout.startAnimation(anim);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    finish();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key opens the channel search dialog.
            showSearchDialog();
        } else if (keyCode == Constants.favoriteCode) {
            // the favourite key has no action on this screen
        } else if(keyCode == Constants.infoCode){
            // In fullscreen the info key shows the panel with full EPG, then adds the EPG if it is
            // missing, then hides both. Setting the dismiss flag keeps the panel from timing out.
            if(isFullscreen){
                if(channelInfo.getVisibility() == View.GONE){
                    channelInfo.setVisibility(View.VISIBLE);
                    showFullEpgLayout();
                    dismissChannelInfoLayout = true;
                } else if(channelFullEpgLayout != null && channelFullEpgLayout.getVisibility() == View.GONE){
                    showFullEpgLayout();
                    dismissChannelInfoLayout = true;
                } else {
                    channelInfo.setVisibility(View.GONE);
                    hideFullEpgLayout();
                }
            }
        }
        // Keys that were not answered above with true, including the ones handled here, also go to
        // the default handling.
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Adds 10 s to a backward seek per press and previews the target. It acts only when the player
     * reports a positive duration, so streams without a known duration ignore it.
     */
    private void backwardtheChannelsVod() {
        try {
            if (mExoPlayer != null && mExoPlayer.getDuration() > 0) {
                forwardTime = 0;
                isForward = false;
                isBackward = true;
                showControls();
                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();
                    // Each press goes 10 s further back: the first gives -10, the second -20. At
                    // position 15000 ms the second press previews 0:00, because the target would
                    // fall below zero.
                    backwardTime = backwardTime - 10;
                    long newTime = mExoPlayer.getCurrentPosition() + (backwardTime * 1000);
                    if (newTime > 0) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(newTime) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        int progress = utils.getProgressPercentage(newTime, mExoPlayer.getDuration());
                        progressBar2.setProgress(progress);
                    } else {
                        forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar2.setProgress(0);
                    }
                } else {
                    // First press: shows the seek layout and starts the 100 ms apply timer, with
                    // the press time as the idle reference.
                    dismissChannelsVodPlayerInfoLayout = false;
                    new Handler().postDelayed(channelVodPlayerInfoTimer, 100);
                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);
                    backwardTime = backwardTime - 10;
                    long newTime = mExoPlayer.getCurrentPosition() + (backwardTime * 1000);
                    if (newTime > 0) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(newTime) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        int progress = utils.getProgressPercentage(newTime, mExoPlayer.getDuration());
                        progressBar2.setProgress(progress);
                    } else {
                        forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar2.setProgress(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forward twin of backwardtheChannelsVod: 10 s more per press, with the preview clamped at the
     * duration and the bar at 100.
     */
    private void forwardTheChannelsVOD() {
        try {
            if (mExoPlayer != null && mExoPlayer.getDuration() > 0) {
                backwardTime = 0;
                isForward = true;
                isBackward = false;
                showControls();
                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();
                    forwardTime = forwardTime + 10;
                    long newTime = mExoPlayer.getCurrentPosition() + (forwardTime * 1000);
                    if (newTime <= mExoPlayer.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(newTime) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        int progress = utils.getProgressPercentage(newTime, mExoPlayer.getDuration());
                        progressBar2.setProgress(progress);
                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar2.setProgress(100);
                    }
                } else {
                    dismissChannelsVodPlayerInfoLayout = false;
                    new Handler().postDelayed(channelVodPlayerInfoTimer, 100);
                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);
                    forwardTime = forwardTime + 10;
                    long newTime = mExoPlayer.getCurrentPosition() + (forwardTime * 1000);
                    if (newTime <= mExoPlayer.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(newTime) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        int progress = utils.getProgressPercentage(newTime, mExoPlayer.getDuration());
                        progressBar2.setProgress(progress);
                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar2.setProgress(100);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the info panel for 5 s, or restarts its 5-second window if it is already showing.
     */
    private void showControls() {
        try{
            if(channelInfo.getVisibility() == View.VISIBLE){
                lastShowing = SystemClock.uptimeMillis();
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 1000);
                lastShowing = SystemClock.uptimeMillis();
                channelInfo.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Null until the first playStream and again after releasePlayer; playStream recreates it on
     * demand.
     */
    private SimpleExoPlayer mExoPlayer;
    private DefaultTrackSelector mTrackSelector;
    /**
     * Builds the player with adaptive track selection, default buffering and extension renderers
     * preferred, draws it on surfaceView and wires the state, error and first-frame listeners.
     */
    private void initExoPlayer() {

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, mTrackSelector, defaultLoadControl);
        // Video is scaled to fit the surface, keeping it visible as the surface switches between
        // windowed and fullscreen sizes.
        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        mExoPlayer.setVideoSurfaceView(surfaceView);

        mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case SimpleExoPlayer.STATE_IDLE:
                    case SimpleExoPlayer.STATE_BUFFERING:
                    case SimpleExoPlayer.STATE_ENDED:
                        break;
                    // READY hides the zapping overlay, as does the first rendered frame.
                    case SimpleExoPlayer.STATE_READY:
                        if (videoViewRL != null)
                            videoViewRL.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            // On an error while a channel is set, it flashes the info panel for 2 s if hidden and
            // schedules a replay in 4 s; playChannel clears that replay if another tune comes
            // first.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d(TAG, "onPlayerError: called ");
                if (mExoPlayer != null && playingChannel != null) {
                    if (channelInfo.getVisibility() == View.GONE){
                        channelInfo.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfo.setVisibility(View.GONE);
                                hideFullEpgLayout();
                            }
                        }, 2000);
                    }
                    reconnectHandler.postDelayed(replayRunnable, 4000);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }
        });


        mExoPlayer.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }
            // The first frame hides the overlay and records the available tracks.
            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "play");
                if(videoViewRL != null) videoViewRL.setVisibility(View.GONE);
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                // get video tracks
                analyzeTracks(mappedTrackInfo);
            }
        });
    }





    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;
    private int subtitleRenderIndex, audioRenderIndex, videoRenderIndex;

    /**
     * Walks every renderer, track group and track, and files each format by renderer type: audio
     * by language, video by bitrate, text by language. The render index fields keep the last
     * renderer seen of each type. Empty lists result when no mapping info exists yet.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {

        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();
        if ( null == mappedTrackInfo ) {
            return;
        }

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);

            for (int trackGroupIndex = 0; trackGroupIndex < trackGroupArray.length; trackGroupIndex++) {
                TrackGroup group = trackGroupArray.get(trackGroupIndex);
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    Format currentFormat = group.getFormat(trackIndex);

                    // The renderer type depends only on rendererIndex, so each track of a renderer
                    // lands in the same list.
                    int rendererType = mExoPlayer.getRendererType(rendererIndex);
                    switch (rendererType) {
                        case  C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = rendererIndex;
                            exoAudioTrackClasses.add(new ExoTrackClass(  trackGroupIndex,trackGroupArray, rendererIndex, currentFormat.language ));
                            break;
                        case  C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = rendererIndex;
                            exoVideoTrackClasses.add(new ExoTrackClass( trackGroupIndex,trackGroupArray, rendererIndex, String.valueOf(currentFormat.bitrate)));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            // CEA-608 caption tracks are left out of the subtitle list.
                            if (!currentFormat.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                                subtitleRenderIndex = rendererIndex;

                                exoSubtitleTrackClasses.add(new ExoTrackClass( trackGroupIndex, trackGroupArray, rendererIndex, currentFormat.language));
                            }
                            break;

                        default:
                            continue;
                    }
                }
            }
        }

        // When real subtitle tracks exist, an entry with index -1 and no group is put at position
        // 0 ahead of them.
        if (exoSubtitleTrackClasses.size() > 0 ) {
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1,null, -1, "dddddd"));
        }

        // Marks that the track lists now reflect the current stream.
        mTracksReady = true;
    }


    private boolean mTracksReady = false;
    /**
     * Plays a resolved URL: it shows the overlay when zapping black, creates the player if needed,
     * stops the previous source, builds an OkHttp-backed source for the URL type and prepares only
     * while the screen is in front.
     */
    public final void playStream(String streamUrl) {
        if (isZappingBlack) {
            if (videoViewRL != null) {
                videoViewRL.setVisibility(View.VISIBLE);
            }
        }

        if(mExoPlayer == null) {
            initExoPlayer();
        }
        // Stopping first drops the previous channel's source before the new one is prepared on the
        // same player.
        mExoPlayer.stop();


        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient okHttpClient = builder.build();

        // This is the MediaSource representing the media to be played.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Every stream request carries the app's user agent, the same one doDrill sends.
        OkHttpDataSourceFactory okHttpDataSourceFactory = new OkHttpDataSourceFactory(okHttpClient, Constants.UserAgent);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory( this, bandwidthMeter, okHttpDataSourceFactory);

        int flags = 0;


        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
        // TS extraction accepts keyframes that are not IDR frames and detects access units,
        // letting playback start on streams that lack clean IDR frames.
        defaultExtractorsFactory.setTsExtractorFlags(flags |
                DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES
                | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);


        Uri url = Uri.parse(streamUrl);
        BaseMediaSource mediaSource = null;
        // The source type comes from the last path segment: a name containing m3u8 or m3u uses
        // HLS, one containing mpd uses DASH, and anything else, such as 123.ts, is read
        // progressively.
        String lastSegment = url.getLastPathSegment();
        if (lastSegment.contains("m3u8") || lastSegment.contains("m3u") || lastSegment.contains("M3U8") || lastSegment.contains("M3U")) {
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(hlsExtractorFactory).createMediaSource(Uri.parse(streamUrl));
        } else if (lastSegment.contains("mpd") || lastSegment.contains("MPD")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamUrl));
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamUrl));
        }

        // In the background the source is built but not prepared; onRestart tunes again on return.
        if(isInFront) {
            mExoPlayer.prepare(mediaSource);
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Stops and frees the player and clears the field, so the next playStream builds a fresh one.
     */
    public void releasePlayer(){
        if(mExoPlayer != null){
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * These lists stay null until the first frame of some stream has been analysed.
     */
    public ArrayList<ExoTrackClass> getSubtitleTracks() {
        return exoSubtitleTrackClasses;
    }

    public ArrayList<ExoTrackClass> getAudioTracks() {
        return exoAudioTrackClasses;
    }

    public ArrayList<ExoTrackClass> getVideoTracks() {
        return exoVideoTrackClasses;
    }

    public DefaultTrackSelector getTrackSelector() {
        return mTrackSelector;
    }

    /**
     * Rebuilds ChannelManager1.favChannelsNamesList from the database for the current server. Only
     * the argument "yes" (any case) also refreshes the channel adapter, so callers must not pass
     * it before that adapter exists.
     */
    private void updateFavChannelsNamesList(String refreshOrNot){
        try {
            if(playerFavChannelsDB != null){
                ChannelManager1.favChannelsNamesList.clear();
                Vector<LiveChannels> favChannelsList = playerFavChannelsDB.getFavChannelsData(Constants.ServerName);
                for(LiveChannels favChan: favChannelsList){
                    ChannelManager1.favChannelsNamesList.add(favChan.getName());
                }
            }
            if(refreshOrNot.equalsIgnoreCase("yes")){
                channelsOneAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void showFullEpgLayout() {
        if (channelFullEpgLayout != null) {
            channelFullEpgLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideFullEpgLayout() {
        if(channelFullEpgLayout != null){
            channelFullEpgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a search box with the TV or phone layout; OK with text dismisses it and filters
     * channels, while empty text only shows a toast.
     */
    public void showSearchDialog() {
        try {
            final Dialog searchDialog = new Dialog(XExoPlayerM3UActivity.this);

            LayoutInflater inflater = getLayoutInflater();
            View dialoglayout;

            if(HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)){
                dialoglayout = inflater.inflate(R.layout.live_tv_search_dialog, null);
            } else {
                dialoglayout = inflater.inflate(R.layout.live_search_dialog, null);
            }

            final EditText searchET = dialoglayout.findViewById(R.id.search_et);

            Button searchButton = dialoglayout.findViewById(R.id.search_ok_button);
            Button cancelButton = dialoglayout.findViewById(R.id.search_cancel_button);

            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(dialoglayout);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchET != null && searchET.getText().toString().isEmpty()) {
                        Toast.makeText(XExoPlayerM3UActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        searchChannels(searchET.getText().toString());
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                }
            });

            searchDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces currentChannels with every channel whose name contains the text, ignoring case, and
     * resets the counter; searching "news" lists all channels with News in their names.
     */
    private void searchChannels(String searchText) {
        try {
            if (searchText.length() == 0) return;
            currentChannels.clear();
            for(LiveChannels channel: ChannelManager1.getAllChannels()){
                if(channel.getName().toLowerCase().contains(searchText.toString().toLowerCase())){
                    currentChannels.add(channel);
                }
            }
            // The adapter was built on currentChannels, so notifying it after the in-place refill
            // shows the results.
            channelsOneAdapter.notifyDataSetChanged();

            try {
                selChannelPos = 1;
                totalCategoryItems = currentChannels.size();

                if (channelsCountTv != null) {
                    channelsCountTv.setText("(" + selChannelPos + " / "
                            + totalCategoryItems + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoading(){
    }

    public void cancelLoading(){
    }
    ChannelsOneAdapter channelsOneAdapter;
    /**
     * Starts the startup chain by requesting the live categories.
     */
    void loadPlayerChannelsPlease(){
        showLoading();
        paramHash = new HashMap<>();
        paramHash.clear();
        paramHash.put("username", Constants.ServerUserName);
        paramHash.put("password", Constants.ServerPassword);
        paramHash.put("action", "get_live_categories");
        getTvCategoriesPleaseVolley();
    }
    /**
     * Form fields for the next request; each request keeps its own reference to the map that was
     * current when it was built.
     */
    HashMap<String, String> paramHash;
    /**
     * Posts the category request. The response is filtered and shown in catsList, and then the
     * channel request for the first remaining category is sent.
     */
    private void getTvCategoriesPleaseVolley(){
        RequestQueue queue = AppRequestQueue.get(this);
        StringRequest strReq = new StringRequest(Request.Method.POST, (Constants.ServerName + Constants.playerApiURL),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String Response) {
                        try {
                            PlayerCatDatabase playerCatDatabase = new PlayerCatDatabase(XExoPlayerM3UActivity.this);
                            // Category names stored in PlayerCatDatabase are prefixed with the
                            // server name and hidden from the list.
                            Vector<String> existingCatsList = playerCatDatabase.getCategoryData("catptable");
                            JSONArray categoryArray = new JSONArray(Response);
                            ChannelManager1.liveCategories.clear();
                            for(int i=0; i<categoryArray.length(); i++) {
                                JSONObject categoryJS = categoryArray.getJSONObject(i);
                                LiveCategory liveCategory = LiveCategory.FROMJson(categoryJS);
                                // adult categories are never listed
                                if (liveCategory.getCatName().toLowerCase().contains("adults") || liveCategory.getCatName().toLowerCase().contains("adult")) {
                                    continue;
                                }
                                if(!existingCatsList.contains(Constants.ServerName + liveCategory.getCatName())){
                                    ChannelManager1.liveCategories.add(liveCategory);
                                }
                            }
                            if(HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)){
                                catsList.setAdapter(new ChannelCustomArrayAdapterTv(XExoPlayerM3UActivity.this, ChannelManager1.getLiveCatString(XExoPlayerM3UActivity.this)));
                            } else {
                                catsList.setAdapter(new ChannelCustomArrayAdapter2(XExoPlayerM3UActivity.this, ChannelManager1.getLiveCatString(XExoPlayerM3UActivity.this)));
                            }
                            // The first category left after filtering becomes the default; if none
                            // remain, get(0) throws into the catch, and no channel request is
                            // sent.
                            chanCategory.setText(ChannelManager1.liveCategories.get(0).getCatName());
                            paramHash = new HashMap<>();
                            paramHash.clear();
                            paramHash.put("username", Constants.ServerUserName);
                            paramHash.put("password", Constants.ServerPassword);
                            paramHash.put("action", "get_live_streams");
                            paramHash.put("category_id",ChannelManager1.liveCategories.get(0).getCatId());
                            getTvChannelsPleaseVolley();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelLoading();
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = XExoPlayerM3UActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams() {
                if(paramHash == null){
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for(String hashKey: paramHash.keySet()){
                    params.put(hashKey, paramHash.get(hashKey));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };


        // 10 s timeout, one retry, no growth of the timeout between tries; responses are not
        // cached, so every call fetches fresh data.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        strReq.setShouldCache(false);
        queue.add(strReq);
    }
    /**
     * Fetches the channels of the chosen category, builds the channel adapter, opens the category
     * panel and plays the first channel.
     */
    private void getTvChannelsPleaseVolley(){
        RequestQueue queue = AppRequestQueue.get(this);
        StringRequest strReq = new StringRequest(Request.Method.POST, (Constants.ServerName + Constants.playerApiURL),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String Response) {
                        try {
                            currentChannels.clear();
                            JSONArray channelsArray = new JSONArray(Response);
                            for(int i=0; i<channelsArray.length(); i++) {
                                JSONObject jsonChildNode = channelsArray.getJSONObject(i);
                                currentChannels.add(LiveChannels.FROMJson(jsonChildNode));
                            }
                            ChannelManager1.updateLiveChannelsPlease(currentChannels);

                            catListLayout.setVisibility(View.VISIBLE);
                            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                            catListLayout.startAnimation(anim);
                            // Row 1 is the first real category, since row 0 is favourites.
                            catsList.setSelection(1);
                            catsList.requestFocus();
                            try {
                                selChannelPos = 1;
                                totalCategoryItems = currentChannels.size();

                                if (channelsCountTv != null) {
                                    channelsCountTv.setText("(" + selChannelPos + " / "
                                            + totalCategoryItems + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            UiModeManager uiModeManager = (UiModeManager ) getSystemService(UI_MODE_SERVICE);
                            if(HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)){
                                // The TV layout gets its own item layout; both adapters are built
                                // from currentChannels.
                                channelsOneAdapter = new ChannelsOneAdapter(XExoPlayerM3UActivity.this, R.layout.text_item_androidtv, currentChannels);
                            } else {
                                channelsOneAdapter = new ChannelsOneAdapter(XExoPlayerM3UActivity.this, R.layout.text_item7, currentChannels);
                            }
                            channelsOneAdapter.notifyDataSetChanged();
                            chanList.setAdapter(channelsOneAdapter);
                            // Starts playback of the first channel, so the screen plays as soon as
                            // the list appears.
                            if(currentChannels != null && !currentChannels.isEmpty()) {
                                playingChannelIndex = 0;
                                playChannel(currentChannels.get(0));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = XExoPlayerM3UActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams() {
                if(paramHash == null){
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for(String hashKey: paramHash.keySet()){
                    params.put(hashKey, paramHash.get(hashKey));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };


        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        strReq.setShouldCache(false);
        queue.add(strReq);
    }

    /**
     * Refills the list for a clicked category without touching playback; the adapter built at
     * startup must already exist for this to show anything.
     */
    private void getTvChannelsOnlyPleaseVolley(){
        RequestQueue queue = AppRequestQueue.get(this);
        StringRequest strReq = new StringRequest(Request.Method.POST, (Constants.ServerName + Constants.playerApiURL),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String Response) {
                        try {
                            currentChannels.clear();
                            JSONArray channelsArray = new JSONArray(Response);
                            for(int i=0; i<channelsArray.length(); i++) {
                                JSONObject jsonChildNode = channelsArray.getJSONObject(i);
                                currentChannels.add(LiveChannels.FROMJson(jsonChildNode));
                            }
                            ChannelManager1.updateLiveChannelsPlease(currentChannels);
                            // The existing adapter is notified rather than replaced, and the
                            // selection returns to the top row.
                            channelsOneAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                            try {
                                selChannelPos = 1;
                                totalCategoryItems = currentChannels.size();

                                if (channelsCountTv != null) {
                                    channelsCountTv.setText("(" + selChannelPos + " / "
                                            + totalCategoryItems + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = XExoPlayerM3UActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams() {
                if(paramHash == null){
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for(String hashKey: paramHash.keySet()){
                    params.put(hashKey, paramHash.get(hashKey));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };


        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        strReq.setShouldCache(false);
        queue.add(strReq);
    }

}
