/*
 * Shows a live TV screen for one server category. On create it posts a form request for the live
 * category list, takes the first category whose name contains "adult", then posts a second request
 * for that category's streams. It fills the channel ListView with those streams and plays the
 * first one. playChannel builds a stream URL from the server name, the credentials and the stream
 * id, and hands it to playStream, which creates one ExoPlayer lazily and re-prepares it for each
 * URL. The surface view switches between a small preview box and fullscreen; in fullscreen, D-pad
 * up/down and the next/prev buttons step through currentLiveChannels by playingChannelIndex.
 * Player errors queue a replay after four seconds, onPause cancels it and releases the player, and
 * onResume plays playingChannel again.
 */
package com.daldelor.classictv;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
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
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.daldelor.classictv.Adapter.MobileChannelsOneAdapter;
import com.daldelor.classictv.Models.LiveCategory;
import com.daldelor.classictv.Models.LiveChannels;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

public class AdultsMobileActivity extends Activity {

    SurfaceView surfaceView;
    ImageView channelFullLogo;
    TextView channelFullText;
    TextView channelFullProgram;
    TextView channelFullNumber;
    String sUserName;
    String sPassword;
    RelativeLayout mainBackLayout;


    /**
     * Static, so shared by every instance. Set in onCreate from the default display and snapped to
     * 1080/720 and 1920/1280 when the reported size is close; in this file they are only logged.
     */
    static int displayHeight;
    static int displayWidth;


    ListView chanList;

    private Utilities utils;


    private static final String TAG = "AdultsMobileActivity";
    HashMap<String, String> paramHash;

    TextView currentChannelText;
    TextView channelsCountTv;
    TextView chanCategory;


    LinearLayout backArrowLayout;
    ImageView prev,next;
    TextClock textClock;

    /**
     * Tells which layout the surface view currently has; enterFullscreen and exitFullscreen are
     * the only places that flip it, and most input handlers branch on it.
     */
    protected boolean isFullscreen;
    /**
     * One-shot request read and cleared by playChannel: when true at the end of playChannel, the
     * player goes fullscreen.
     */
    boolean playInFullscreen;
    boolean isErrorOccured;
    boolean isFocusOnVOD;

    MobileChannelsOneAdapter channelsOneAdapter;

    ImageView backArrowIV;
    RelativeLayout mainBack;

    /**
     * Holds the chosen category's channels in list order. The adapter is built over this same
     * Vector, and ListView positions and playingChannelIndex index straight into it.
     */
    Vector<LiveChannels> currentLiveChannels = new Vector<>();

    /**
     * Queues replayRunnable after a player error; playChannel and onPause remove any pending post
     * before doing anything else.
     */
    Handler reconnectHandler = new Handler();

    LiveChannels playingChannel;

    /**
     * Replays whatever playingChannel is when it runs, not necessarily the channel that failed
     * when it was posted.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };


    /**
     * Denominator of the "(n / total)" counter that onItemSelected writes.
     */
    int totalCategoryItems;

    boolean destroying;

    private boolean goTofullScreenByKeyPad = false;
    boolean authenticateAdult = true;


    boolean tabletSize;
    /**
     * Index in currentLiveChannels of the playing channel, -1 until the list loads or an item is
     * clicked. With -1, playNextChannel moves to index 0 while playPrevChannel replays
     * playingChannel.
     */
    int playingChannelIndex = -1;
    int clickedChannelIndex = 0;
    LiveChannels selCh;

    int selChannelPos = 0;
    LiveChannels selectedChannel;

    Animation animationFadeOut = null;
    Animation animationFadeIn  = null;

    Handler handler = null;

    /**
     * Fades out and hides next, prev and the back arrow, but only if still fullscreen. It is
     * posted 5 s after a tap; the button handlers and the visible-controls touch path remove the
     * pending post first, so the countdown restarts from the latest tap.
     */
    private Runnable hideButtons = new Runnable() {
        @Override
        public void run() {
            Log.d("ButtonTrace","here");
            if(isFullscreen) {
                next.startAnimation(animationFadeOut);
                prev.startAnimation(animationFadeOut);
                backArrowLayout.startAnimation(animationFadeOut);

                next.setVisibility(View.GONE);
                prev.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };


    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_adults_mobile);

        // Glide loads the background asynchronously; while loading or after a failure a solid
        // color is used instead, and the catch covers exceptions thrown synchronously by the call
        // itself.
        try {
            mainBack = findViewById(R.id.top_relative_layout);
            Glide.with(this).load(R.drawable.back111).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(AdultsMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(AdultsMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(AdultsMobileActivity.this, R.color.colorSettingBackground));

            e.printStackTrace();
        }


        // The isTablet resource picks the window setup: tablets get the fullscreen flag, system UI
        // visibility value 8 and a hidden action bar; other devices get fullscreen plus
        // keep-screen-on.
        tabletSize = getResources().getBoolean(R.bool.isTablet);

        if(tabletSize){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideActionBar();

        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        Log.d(TAG, "metrics density: "+density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + height);
        // Example: a reported height of 1200 becomes 1080 and 768 becomes 720, while 1440 stays
        // 1440 because it is not below 1400.
        displayHeight = height;

        // Snap near-standard heights to 1080 / 720
        if(height>1000 && height<1400)
            displayHeight = 1080;
        else if(height>650 && height<800)
            displayHeight = 720;

        int width = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + width);
        displayWidth = width;

        // Example: a width of 1900 becomes 1920 and 1300 becomes 1280; 1366 stays as it is because
        // it is not below 1350.
        if(width>1850 && width<2000)
            displayWidth = 1920;
        else if(width>1200 && width<1350)
            displayWidth = 1280;

        currentChannelText = findViewById(R.id.viewing_channel_text);
        channelsCountTv = findViewById(R.id.channels_count);

        // channelInfo is the panel shown over the video in fullscreen; the field is declared
        // further down the class.
        channelInfo =  findViewById(R.id.channel_info_layout);
        channelFullLogo= findViewById(R.id.channel_full_logo);
        channelFullText= findViewById(R.id.channel_full_name);
        channelFullProgram = findViewById(R.id.channel_full_program);
        channelFullNumber = findViewById(R.id.channel_full_number);

        chanCategory = findViewById(R.id.channels_category);

        try {

            authenticateAdult = true;

            goTofullScreenByKeyPad = false;

            clickedChannelIndex = 0;

            // These copies feed makeLiveUrl only; the request parameter maps read the Constants
            // values directly.
            sUserName = Constants.ServerUserName;
            sPassword = Constants.ServerPassword;

            // Must be true before the channel list arrives, because playStream prepares the player
            // only while isInFront is set.
            isInFront = true;

            utils = new Utilities();


            surfaceView = findViewById(R.id.surfaceView);

            Log.d(TAG, "onCreate: " + displayWidth * 9 / 16);
            // The surface starts unfocusable so D-pad focus stays on the channel list until
            // fullscreen hands focus to the surface.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);

            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFullscreen)
                        enterFullscreen();
                    else
                        exitFullscreen();
                }
            });


            chanList = findViewById(R.id.chan_list);

            channelResolutionTv = findViewById(R.id.channel_resolution);

            timeShiftLogo = findViewById(R.id.timeshift_logo);

            // Returning false lets the ListView still handle every key itself; this listener only
            // inspects left and right presses.
            chanList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        try {
                            LiveChannels channel = selectedChannel;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        try {
                            if (chanList != null) {
                                int itemPos = chanList.getSelectedItemPosition();
                                int temp = itemPos % 5;
                                Log.d(TAG, "onKey: "+temp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return false;
                }
            });

            try {
                // Starts the asynchronous category-then-channels chain; its responses later fill
                // chanList and start the first channel.
                loadPlayerChannelsPlease();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // In fullscreen a click only returns to the preview layout. Otherwise the clicked
            // position becomes playingChannelIndex even when that channel is already playing.
            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                            return;
                        }
                        LiveChannels clickedChannel = currentLiveChannels.get(position);
                        playingChannelIndex = position;
                        // Clicking the channel that is already playing switches to fullscreen
                        if (clickedChannel != null && playingChannel != null && ((playingChannel.getNum() != null &&  playingChannel.getNum().equalsIgnoreCase(clickedChannel.getNum()) && playingChannel.getName().toLowerCase().contains(clickedChannel.getName().toLowerCase())) || playingChannel.getName().equalsIgnoreCase(clickedChannel.getName()))) {
                            // A repeat click goes fullscreen only once the player reports
                            // STATE_READY; while buffering it does nothing and playback is not
                            // restarted.
                            if(mExoPlayer.getPlaybackState()==Player.STATE_READY)
                                enterFullscreen();
                            return;
                        }
                        Log.d("PlayerTrace", "ijkVideoView Starts ");

                        playChannel(currentLiveChannels.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // D-pad selection only updates the counter and the name label; nothing plays until a
            // click. selChannelPos is 1-based, so position 4 displays as 5.
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d(TAG, "onItemSelected: called...");
                        selCh = currentLiveChannels.get(position);
                        selectedChannel = selCh;
                        try{
                            selChannelPos = position+1;
                            if(channelsCountTv!=null)
                                channelsCountTv.setText("("+selChannelPos+" / "+totalCategoryItems+")");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        currentChannelText.setText(selCh.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            next = findViewById(R.id.next);
            prev = findViewById(R.id.prev);
            backArrowLayout = findViewById(R.id.back_arrow_layout);
            backArrowIV = findViewById(R.id.back_arrow_iv);
            textClock = findViewById(R.id.text_clock);

            animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            animationFadeIn  = AnimationUtils.loadAnimation(this, R.anim.fade_in);

            // Created before the touch and click listeners below, which post hideButtons to it.
            handler = new Handler();

            backArrowIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(isFullscreen)
                            exitFullscreen();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Each press restarts the 5-second hide countdown before stepping to the next channel;
            // prev does the same in the other direction.
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeCallbacks(hideButtons);
                    handler.postDelayed(hideButtons,5000);

                    playNextChannel();
                }
            });

            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeCallbacks(hideButtons);
                    handler.postDelayed(hideButtons,5000);

                    playPrevChannel();
                }
            });


            // Receives every touch event. In preview mode it enters fullscreen; in fullscreen it
            // either restarts the hide timer for visible controls or fades them back in and starts
            // the timer.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (!isFullscreen)
                        enterFullscreen();
                    else {
                        if(next.isShown()){
                            Log.d("ButtonTrace","it is visible");
                            handler.removeCallbacks(hideButtons);
                            handler.postDelayed(hideButtons,5000);
                        }else{
                            next.startAnimation(animationFadeIn);
                            prev.startAnimation(animationFadeIn);
                            backArrowLayout.startAnimation(animationFadeIn);

                            next.setVisibility(View.VISIBLE);
                            prev.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);

                            handler.postDelayed(hideButtons,5000);
                        }
                    }

                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on tablets and delegates to HomeActivity.hideActionBar; enterFullscreen and
     * exitFullscreen call it again so the bar stays hidden after each layout change.
     */
    public void hideActionBar()
    {
        if (tabletSize)
        {
            HomeActivity.hideActionBar(AdultsMobileActivity.this);
        }
    }

    @Override
    public void onDestroy() {
        destroying = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Stretches the surface to MATCH_PARENT with zero left, top and right margins, moves focus
     * from the list to the surface, and shows channelInfo. If the panel is already visible, only
     * lastShowing is refreshed, so the running timer counts 5 s from now; otherwise a new timer
     * chain starts one second later.
     */
    void enterFullscreen() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();

            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.alignWithParent = true;
            params.leftMargin = 0;
            params.topMargin = 0;
            params.rightMargin = 0;
            surfaceView.setLayoutParams(params);

            surfaceView.setFocusable(true);
            surfaceView.requestFocus();

            chanList.setFocusable(false);
            isFullscreen = true;

            if (channelInfo.getVisibility() == View.VISIBLE) {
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
     * Unless goTofullScreenByKeyPad is set, the list selection is moved back to the playing
     * channel so focus lands on it. The flag is cleared either way.
     */
    void exitFullscreen() {
        if(!goTofullScreenByKeyPad)
        try {
            if(playingChannelIndex < currentLiveChannels.size())
                chanList.setSelection(playingChannelIndex);
        }catch (Exception e){
            e.printStackTrace();
        }
        goTofullScreenByKeyPad = false;
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();

        // Preview box in dp scaled by density: at density 2.0 it is 460 × 232 px with left margin
        // 860 and top margin 100.
        params.width = (int) (230.0f * metrics.density);
        params.height = (int) (116.0f * metrics.density);
        params.leftMargin = (int) (430.0f * metrics.density);
        params.topMargin = (int) (50.0f * metrics.density);
        // A timer chain still running finds the panel already hidden and either stops at expiry or
        // keeps polling until then.
        channelInfo.setVisibility(View.GONE);
        surfaceView.setLayoutParams(params);

        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

        chanList.setFocusable(true);
        isFullscreen = false;

        chanList.requestFocus();

        if(next!=null && prev!=null && backArrowLayout!=null) {
            next.setVisibility(View.GONE);
            prev.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }

            hideActionBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Only request code 12219 is handled: the screen is marked in front and playingChannel
        // plays again; other codes are just logged.
        if (requestCode == 12219) {

            isInFront = true;
            playChannel(playingChannel);

        }

    }

    /**
     * Example: stream id 42 gives "<server>/<user>/<pass>/42". playStream chooses the media source
     * from this last segment, so a plain numeric id takes the progressive path.
     */
    private String makeLiveUrl(String stream_id){
        return Constants.ServerName+"/"+sUserName+"/"+ sPassword+"/"+stream_id;
    }

    /**
     * A null channel only clears playInFullscreen. Otherwise the error flag is reset, any queued
     * retry is cancelled so it cannot restart an older stream, and the stream starts before
     * playingChannel is recorded and the info panel views are filled.
     */
    void playChannel(LiveChannels channel) {

        if (channel == null) {
            playInFullscreen = false;
            return;
        }
        isErrorOccured = false;
        reconnectHandler.removeCallbacks(replayRunnable);
        playStream(makeLiveUrl(channel.getStreamId()));
        Log.d("PlayerTrace", "ijkVideoView Actually Starts ");

        playingChannel = channel;
        try
        {
            int sdk = android.os.Build.VERSION.SDK_INT;
        } catch ( Exception e)
        {
            e.printStackTrace();
        }

        channelFullText.setText(channel.getName());

        try
        {
            // An empty icon URL shows the placeholder drawable directly; a non-empty URL loads
            // with the same drawable as placeholder and error fallback.
            if (channel.getStreamIcon().isEmpty())
            {
                Picasso.with(AdultsMobileActivity.this)
                        .load(R.drawable.placefinal2)
                        .into(channelFullLogo);
            } else
            {
                Picasso.with(AdultsMobileActivity.this).load(channel.getStreamIcon())
                        .placeholder(R.drawable.placefinal2)
                        .error(R.drawable.placefinal2)
                        .into(channelFullLogo);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        channelFullNumber.setText(channel.getNum() + "");

        if(timeShiftLogo!=null) {
            // Any tv_archive value other than "0" shows the timeshift logo.
            if (!channel.getTvArchive().equals("0")) {
                timeShiftLogo.setVisibility(View.VISIBLE);
            } else {
                timeShiftLogo.setVisibility(View.GONE);
            }
        }

        if (playInFullscreen) {
            enterFullscreen();
        }

        Log.d("PlayerTrace", "at the end of play LiveChannels ");

        playInFullscreen = false;
    }

    /**
     * Past the end, the current channel is replayed instead of wrapping. Example: with 3 channels
     * and index 2, 3 < 3 fails, so channel 2 restarts. In fullscreen the info panel is then shown
     * or its timer refreshed, as in enterFullscreen.
     */
    void playNextChannel()
    {

        try
        {
            if (playingChannelIndex + 1 < currentLiveChannels.size())
            {
                playingChannelIndex = playingChannelIndex + 1;
                playChannel(currentLiveChannels.get(playingChannelIndex));
            } else
            {
                playChannel(playingChannel);
            }
            if(isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At index 0 (or -1) the current channel is replayed rather than wrapping to the last one.
     */
    void playPrevChannel() {
        try {

            if (playingChannelIndex - 1 >= 0) {
                playingChannelIndex = playingChannelIndex - 1;
                playChannel(currentLiveChannels.get(playingChannelIndex));
            } else {
                playChannel(playingChannel);
            }

            if(isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Assigned in onCreate and used by the fullscreen code, the key handler, channelInfoTimer and
     * onPlayerError.
     */
    View channelInfo;

    @Override
    protected void onResume() {
        super.onResume();
        // Set before playChannel so that playStream actually prepares the new player.
        isInFront = true;
        // onPause released the player, so the channel that was playing starts again.
        if (playingChannel != null && mExoPlayer == null) {
            playChannel(playingChannel);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            isInFront = false;
            // A queued retry is dropped; onResume plays the channel again.
            reconnectHandler.removeCallbacks(replayRunnable);
            // Setting mExoPlayer to null here is what onResume checks to decide whether to replay.
            releasePlayer();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Filled with "width x height" when the player reaches STATE_READY.
     */
    TextView channelResolutionTv;
    /**
     * Shown or hidden by playChannel according to the channel's tv_archive value.
     */
    ImageView timeShiftLogo;

    /**
     * Gates prepare in playStream: true from onCreate and onResume, false from onPause.
     */
    private boolean isInFront;


    /**
     * In fullscreen, D-pad up plays the next index and down the previous one, then the event still
     * reaches super. Back in fullscreen first hides a visible info panel and a second press leaves
     * fullscreen, both consumed. Back in preview mode finishes the activity. Menu in preview mode
     * enters fullscreen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            playPrevChannel();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    channelInfo.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }

                return true;
            } else {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU && !isFullscreen) {
            enterFullscreen();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set true once the timer hides the panel. The show paths reset it to false before starting a
     * new chain.
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * Uptime in ms of the latest show or refresh of the panel; channelInfoTimer measures from it.
     */
    long lastShowing;
    // Hides the channel info layout once it has been shown for more than 5 seconds
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                // Example: shown at t = 10 000 ms; runs at 11 000 to 15 000 see at most 5000 and
                // repost; the run near 16 000 sees 6000 > 5000 and hides the panel.
                if ((now - lastShowing) > 5 * 1000L) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null)
                        channelInfo.setVisibility(View.GONE);
                } else if (!dismissChannelInfoLayout) {
                    new Handler().postDelayed(channelInfoTimer, 1000L);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Created lazily by playStream and set to null by releasePlayer; onResume and the item click
     * handler depend on that null state.
     */
    private SimpleExoPlayer mExoPlayer;

    private DefaultTrackSelector mTrackSelector;

    /**
     * Each render index keeps the last renderer index of its type that analyzeTracks met.
     */
    private int subtitleRenderIndex;
    private int audioRenderIndex;
    private int videoRenderIndex;

    String videoResolutionIs;
    /**
     * Logged on each error and reset to 0 when a frame renders.
     */
    int retryPlayer;

    /**
     * Rebuilt by analyzeTracks after each first rendered frame; null until then.
     */
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;

    /**
     * Called only from playStream when mExoPlayer is null. It builds the selector, load control
     * and a renderers factory that prefers extension decoders over built-in ones when available,
     * binds output to surfaceView scaled to fit, and attaches the listeners below.
     */
    private void initExoPlayer() {

        AdaptiveTrackSelection.Factory adaptiveTrackSelFactory = new AdaptiveTrackSelection.Factory();

        // Default track selector with adaptive selection
        mTrackSelector = new DefaultTrackSelector(adaptiveTrackSelFactory);

        DefaultLoadControl mLoadControl = new DefaultLoadControl();

        DefaultRenderersFactory mRenderer = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        mExoPlayer = ExoPlayerFactory.newSimpleInstance(AdultsMobileActivity.this, mRenderer, mTrackSelector, mLoadControl);
        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        mExoPlayer.setVideoSurfaceView(surfaceView);

        Player.EventListener eventListener = new Player.EventListener() {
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
                // Only STATE_READY does anything: it shows the current video size, for example
                // "1920 x 1080". IDLE falls through to BUFFERING's break.
                switch (playbackState) {
                    case Player.STATE_IDLE:

                    case Player.STATE_BUFFERING:
                        break;
                    case Player.STATE_ENDED:
                        break;
                    case Player.STATE_READY:
                        if (mExoPlayer != null) {
                            if (channelResolutionTv != null) {
                                try {
                                    // The catch covers the case where the player has no video
                                    // format yet, so getVideoFormat returns null.
                                    videoResolutionIs = mExoPlayer.getVideoFormat().width + " x " + mExoPlayer.getVideoFormat().height;

                                    channelResolutionTv.setText(videoResolutionIs);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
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

            // If the panel is hidden, it flashes for 2 s; if it is already visible, it is left to
            // its own timer. A replay is then queued for 4 s later.
            @Override
            public void onPlayerError(ExoPlaybackException error) {

                Log.d(TAG, "onPlayerError: called " + retryPlayer);
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                        }
                    }, 2000);
                }

                // Retry the current channel after a short delay
                if (mExoPlayer != null && playingChannel != null)
                    reconnectHandler.postDelayed(replayRunnable, 4000);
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
        };

        mExoPlayer.addListener(eventListener);
        mExoPlayer.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            // The first frame means the stream works, so the retry count resets and the track
            // lists are rebuilt from the selector's current mapping.
            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "play");
                retryPlayer = 0;

                MappingTrackSelector.MappedTrackInfo trackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(trackInfo);
            }
        });

    }

    /**
     * True once analyzeTracks has gone through a non-null mapping.
     */
    private boolean mTracksReady = false;

    /**
     * The lists are replaced before the null check, so a null mapping leaves three empty lists.
     * Each track k of group j on renderer i adds one entry holding j, the group array and i; video
     * entries are labelled by bitrate and audio and text entries by language. CEA-608 text tracks
     * are skipped.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {

        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();

        if (mappedTrackInfo == null) return;

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {

            // Collect the tracks of every renderer
            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);

            for (int j = 0; j < trackGroupArray.length; j++) {
                TrackGroup trackGroup = trackGroupArray.get(j);

                for (int k = 0; k < trackGroup.length; k++) {

                    Format trackFormat = trackGroup.getFormat(k);

                    switch (mExoPlayer.getRendererType(i)) {
                        case C.TRACK_TYPE_VIDEO:

                            videoRenderIndex = i;
                            exoVideoTrackClasses.add(new ExoTrackClass(j, trackGroupArray, i, String.valueOf(trackFormat.bitrate)));
                            break;

                        case C.TRACK_TYPE_AUDIO:

                            audioRenderIndex = i;
                            exoAudioTrackClasses.add(new ExoTrackClass(j, trackGroupArray, i, trackFormat.language));
                            break;

                        case C.TRACK_TYPE_TEXT:
                            if (!trackFormat.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {

                                subtitleRenderIndex = i;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(j, trackGroupArray, i, trackFormat.language));
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }

        // When subtitles exist, an entry with index -1 and no group array goes first. Example: 2
        // subtitle tracks give a list of 3 with that entry at position 0.
        if (exoSubtitleTrackClasses.size() > 0) {
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));

        }

        mTracksReady = true;

    }

    /**
     * Creates the player on first use and stops any previous stream before building a new source
     * over an OkHttp-backed data source. The last path segment picks the type: any "m3u" or "M3U"
     * (which covers m3u8) selects HLS, "mpd" or "MPD" selects DASH, and anything else is
     * progressive.
     */
    public final void playStream(String sourceUrl) {

        if (mExoPlayer == null)
            initExoPlayer();

        mExoPlayer.stop();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter,
                new OkHttpDataSourceFactory(new OkHttpClient(), Util.getUserAgent(this,
                        "com.google.android.exoplayer2.core")));

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES
                | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);

        BaseMediaSource source;
        // Pick the media source type from the last path segment of the URL
        String fileSegment = Uri.parse(sourceUrl).getLastPathSegment();
        if (fileSegment.contains("m3u8") || fileSegment.contains("m3u") || fileSegment.contains("M3U8") || fileSegment.contains("M3U")) {
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();

            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
            source = factory.setExtractorFactory(hlsExtractorFactory).createMediaSource(Uri.parse(sourceUrl));

        } else if (fileSegment.contains("mpd") || fileSegment.contains("MPD")) {

            DashMediaSource.Factory factory = new DashMediaSource.Factory(dataSourceFactory);
            source = factory.createMediaSource(Uri.parse(sourceUrl));

        } else {
            source = (new ProgressiveMediaSource.Factory(dataSourceFactory))
                    .createMediaSource(Uri.parse(sourceUrl));

        }

        // When the activity is not in front, the source is built but not prepared, so nothing
        // loads while it is hidden.
        if (isInFront) {
            mExoPlayer.prepare(source);
            mExoPlayer.setPlayWhenReady(true);
        }

    }

    /**
     * Safe to call repeatedly; the next playStream creates a fresh instance because the field is
     * nulled.
     */
    public void releasePlayer(){

        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * These getters return the lists from the latest analyzeTracks, null before the first frame
     * renders; getTrackSelector is null until initExoPlayer runs.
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
     * The paramHash field must hold the category parameters before the request is built, because
     * the request copies the field reference when it is constructed.
     */
    void loadPlayerChannelsPlease() {

        showLoading();

        paramHash = new HashMap<>();
        paramHash.clear();

        paramHash.put("username", Constants.ServerUserName);
        paramHash.put("password", Constants.ServerPassword);
        paramHash.put("action", "get_live_categories");

        getTvCategoriesPleaseVolley();
    }

    /**
     * Posts a form to the player API URL and expects a JSON array of categories. Only a match with
     * a non-empty id leads to the channel request; with no match, nothing further loads. Errors
     * call cancelLoading.
     */
    private void getTvCategoriesPleaseVolley() {
        RequestQueue queue = AppRequestQueue.get(this);
        String url = Constants.ServerName + Constants.playerApiURL;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String catId = null;
                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // Find the first category whose name mentions "adult"
                            for (int i = 0; i < jsonArray.length(); i++) {
                                LiveCategory category = LiveCategory.FROMJson(jsonArray.getJSONObject(i));
                                Log.d(TAG, "onResponse: "+category.getCatName());
                                // Example: "Adults Only" lowercased contains "adult"; when several
                                // categories match, the first in response order wins.
                                if(category.getCatName().toLowerCase().contains("adults") || category.getCatName().toLowerCase().contains("adult")) {
                                    catId = category.getCatId();
                                    break;
                                }
                            }

                            if(catId!=null && !catId.isEmpty()) {
                                // A fresh map replaces the field, so the channel request carries
                                // category_id while the earlier request keeps its own copy.
                                paramHash = new HashMap<>();
                                paramHash.clear();

                                paramHash.put("username", Constants.ServerUserName);
                                paramHash.put("password", Constants.ServerPassword);
                                paramHash.put("action", "get_live_streams");
                                paramHash.put("category_id", catId);

                                getTvChannelsPleaseVolley();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelLoading();
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }
        ) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = AdultsMobileActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams() {
                // A null map makes Volley send the request with no form body.
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<>();

                // Iterate the hash map
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // At most two attempts: 10 s timeout, one retry, and with multiplier 1.0 the retry waits
        // 20 s (10 000 + 10 000 × 1.0). Caching is off, so every load goes to the server.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        postRequest.setShouldCache(false);
        queue.add(postRequest);

    }

    /**
     * Same form POST as the category request, using the paramHash that carries category_id. Each
     * object in the response array becomes one LiveChannels entry.
     */
    private void getTvChannelsPleaseVolley() {
        RequestQueue queue = AppRequestQueue.get(this);
        String url = Constants.ServerName + Constants.playerApiURL;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Cleared before parsing, so the Vector the adapter shares is refilled
                            // in place; a parse failure part way through leaves only the entries
                            // read so far.
                            currentLiveChannels.clear();

                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                LiveChannels liveChannel = LiveChannels.FROMJson(jsonArray.getJSONObject(i));
                                currentLiveChannels.add(liveChannel);
                            }

                            channelsOneAdapter = new MobileChannelsOneAdapter(AdultsMobileActivity.this, R.layout.text_item49, currentLiveChannels);
                            channelsOneAdapter.notifyDataSetChanged();
                            // The new adapter replaces the old one and the list is focused at row
                            // 0, matching playingChannelIndex 0 set below.
                            chanList.setAdapter(channelsOneAdapter);
                            chanList.requestFocus();
                            chanList.setSelection(0);

                            // An empty array shows an empty list and starts nothing; otherwise the
                            // first channel plays at index 0.
                            if (currentLiveChannels != null && !currentLiveChannels.isEmpty()) {
                                playingChannelIndex = 0;
                                playChannel(currentLiveChannels.get(0));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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
            final HashMap<String, String> paramHash = AdultsMobileActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<>();

                // Iterate the hash map
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // Same policy as the category request: two attempts with timeouts of 10 s and 20 s, no
        // caching.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        postRequest.setShouldCache(false);
        queue.add(postRequest);

    }


    public void showLoading() {
    }

    public void cancelLoading() {
    }

    public void showLockDialog(LiveCategory category) {
    }
}
