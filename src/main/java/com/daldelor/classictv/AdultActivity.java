package com.daldelor.classictv;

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
import android.view.Window;
import android.view.WindowManager;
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
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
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
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.daldelor.classictv.Adapter.ChannelsOneAdapter;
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
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdultActivity extends AppCompatActivity {
    private static final String TAG = "AdultActivity";
    /**
     * Indices into currentChannels filled by loadExitScreenEpgChunkPlease; it is static, so it is
     * shared by every instance of this activity.
     */
    public static Queue<Integer> m3uTvEpgChannels = new LinkedList<>();
    SurfaceView surfaceView;
    /**
     * Denominator of the "(n / total)" counter; set when the stream list arrives and after each
     * search.
     */
    int totalCategoryItems;
    ListView catsList;
    ListView chanList;
    PlayerFavChannelsDB playerFavChannelsDB;
    JSONParser jParser = new JSONParser();
    /**
     * Screen height in pixels, snapped in onCreate to 1080 or 720 when close to either; static, so
     * the last created instance sets it.
     */
    static int displayHeight;
    static int displayWidth;
    /**
     * Backs the channel list: the adapter is built over this same Vector, so searchChannels
     * refills it in place and only has to notify the adapter. Indices from the list views and
     * playingChannelIndex all point into it.
     */
    Vector<LiveChannels> currentChannels = new Vector<LiveChannels>();
    UiModeManager uiModeManager;
    RelativeLayout videoViewRL;
    TextView chanCategory;
    TextView vodDateTv;
    private DefaultTrackSelector trackSelector;
    TextView currentChannelText ;
    TextView currentChannelProgram ;
    TextView currentChannelDesc ;
    ImageView channelFullLogo ;
    TextView channelFullText ;
    TextView curProgDateTime ;
    TextView nextProgDateTime;
    TextView curProgramDuration;
    /**
     * Last channel handed to playChannel; replays, onRestart and the tune callback's staleness
     * check all read it.
     */
    LiveChannels playingChannel ;
    boolean execOncePlease;
    /**
     * When true, playStream reveals videoViewRL over the surface before switching streams;
     * onCreate sets it false.
     */
    boolean isZappingBlack ;
    boolean isErrorOccured;
    private Utilities utils;
    private SeekBar progressBar;
    private SeekBar progressBar2;
    /**
     * playStream prepares a source only while this is true; onPause clears it and onResume,
     * onRestart and onActivityResult set it again.
     */
    private boolean isInFront;
    /**
     * Seek preview offsets in seconds, stepped by 10 per keypress (backwardTime goes negative);
     * channelVodPlayerInfoTimer turns them into milliseconds and resets them.
     */
    int backwardTime;
    int forwardTime;
    /**
     * Direction of the pending seek; the two press handlers set these so that at most one of them
     * is true.
     */
    boolean isForward;
    boolean isBackward;
    /**
     * Holds the retries that onPlayerError schedules, so playChannel and onDestroy can cancel them
     * with removeCallbacks.
     */
    Handler reconnectHandler = new Handler();
    private SimpleExoPlayer exoPlayer ;
    View channelInfo;
    TextView channelFullProgram;
    TextView channelNextFullProgram;
    LinearLayout For_Back_Layout;
    LinearLayout channelFullEpgLayout;
    TextView channelsCountTv;
    TextView forwardTimeTV;
    ImageView timeShiftLogoImg;
    AlertDialog downDialog;
    boolean dismissChannelsVodPlayerInfoLayout;

    ChannelsOneAdapter channelsOneAdapter;

    /**
     * Track lists rebuilt by analyzeTracks on each first rendered frame; null until the first
     * frame has been rendered.
     */
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;

    /**
     * Renderer indices written by analyzeTracks; each keeps the last renderer of its track type
     * that the scan met.
     */
    private int videoRenderIndex;
    private int audioRenderIndex;
    private int subtitleRenderIndex;
    boolean tabletSize;

    /**
     * Retry after a playback error: replays whatever playingChannel holds when it fires, 4 s after
     * the error.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };

    /**
     * While false, exitFullscreen moves the list selection back to the playing row; exitFullscreen
     * resets it to false each time.
     */
    private boolean goTofullScreenByKeyPad = false;

    boolean authenticateAdult = true;

    /**
     * Index of the playing channel in currentChannels, -1 until a channel has been played;
     * playNextChannel and playPrevChannel step from it.
     */
    int playingChannelIndex = -1;
    int clickedChannelIndex = 0;
    /**
     * When true, a click in windowed mode is ignored.
     */
    boolean onLongClick = false;
    boolean favoriteClicked = false;
    String selectedChannelName = "";
    /**
     * 1-based position shown in the channel counter.
     */
    int selChannelPos = 0;
    /**
     * Refreshes the clock label every 20 s. Each run posts itself again until destroying is set,
     * so one loop, started in onCreate, keeps going for the activity's life.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                // The label shows the time, then " | ", then the weekday, day, month name and
                // year.
                SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpledateformat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTv != null) {
                    vodDateTv.setText(simpleDateFormatter.format(calendar.getTime()) + " | " + simpledateformat.format(calendar.getTime()));
                }
                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };
    /**
     * When true, channelInfoTimer stops rescheduling itself; it is set when the timer hides the
     * overlay and when the info key opens it.
     */
    boolean dismissChannelInfoLayout = false;

    /**
     * Hides the channel info overlay and the full EPG 5 s after lastShowing, polling once a
     * second. Showing the overlay or pressing a seek key refreshes lastShowing and so pushes the
     * hide back. Example: the overlay appears at t=0 and a key refreshes lastShowing at t=3 s; the
     * poll at 8 s sees exactly 5000 ms and waits, and the poll at 9 s sees 6000 ms and hides it.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                // The hide happens whenever 5 s have passed, even if dismissChannelInfoLayout is
                // already set; that flag only stops the loop from posting again.
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null) {
                        channelInfo.setVisibility(View.GONE);
                    }
                    hideFullEpgLayout();
                } else {
                    if (!dismissChannelInfoLayout) {
                        new Handler().postDelayed(channelInfoTimer, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    String sUserName;
    String sPassword;

    /**
     * Drives the seek preview during playback of content with a known duration. It polls every 100
     * ms, and once 1000 ms pass with no further seek keypress it applies the whole accumulated
     * jump in a single seekTo. It then zeroes both counters and hides the preview. forwardTime and
     * backwardTime count seconds in steps of 10 (backwardTime is negative) and are multiplied by
     * 1000 just before seeking. For example, three LEFT presses less than a second apart leave
     * backwardTime at -30, and one second after the last press the player seeks to position -
     * 30000 ms, or to 0 when that would be before the start.
     */
    Runnable channelVodPlayerInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                // One second with no seek keypress, since each press refreshes
                // lastChannelsVodPlayerShowing, ends the preview and applies the seek.
                if (SystemClock.uptimeMillis() - lastChannelsVodPlayerShowing > 1000) {
                    dismissChannelsVodPlayerInfoLayout = true;
                    if (forwardTimeTV != null) {
                        if (isForward ) {
                            if (exoPlayer != null) {
                                long position = exoPlayer.getCurrentPosition();
                                // The target is clamped to the duration: a jump past the end seeks
                                // to the end.
                                if ((forwardTime * 1000 + position) <= exoPlayer.getDuration()) {
                                    forwardTime = forwardTime * 1000;
                                    exoPlayer.seekTo(position + forwardTime);

                                } else {
                                    exoPlayer.seekTo(exoPlayer.getDuration());
                                }
                            }
                        }
                        if (isBackward ) {
                            if (exoPlayer != null) {
                                long position = exoPlayer.getCurrentPosition();
                                // A target at or before 0 ms seeks to the very start.
                                if ((backwardTime * 1000 + position) > 0) {
                                    backwardTime = backwardTime * 1000;
                                    exoPlayer.seekTo(position + backwardTime);

                                } else {
                                    exoPlayer.seekTo(0);
                                }
                            }
                        }
                        // Clearing both counters and directions makes the next press start a new
                        // accumulation from 0.
                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        // Hiding the layout makes the next press start a fresh timer, because the
                        // press handlers start one only when this layout is not visible.
                        For_Back_Layout.setVisibility(View.GONE);
                        showControls();
                    }
                } else {
                    if (!dismissChannelsVodPlayerInfoLayout) {
                        // Polls every 100 ms until the idle second has passed.
                        new Handler().postDelayed(channelVodPlayerInfoTimer, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    RelativeLayout mainBack;
    boolean playInFullscreen;
    DisplayMetrics metrics;
    /**
     * Chooses the TV or phone layout, sets window flags, snaps the display size, binds views and
     * listeners, and starts loading the channel list, which also starts playback of the first
     * channel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes from a boolean resource, so the value follows the resource qualifiers that match
        // this device.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "onCreate: "+ tabletSize +" "+metrics.densityDpi+" "+metrics.density+" "+metrics.widthPixels+" "+metrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // HomeActivity.isItSmartTv decides the layout from the UI mode service and screen density;
        // the same test later picks the windowed player size, the dialog layout and the list row
        // layout.
        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
            setContentView(R.layout.activity_x_exo_player_m3_u_tv);
        } else {
            setContentView(R.layout.activity_x_exo_player_m3_u);
        }
        // Tablets also get the system UI flag and have both action bars hidden; other devices only
        // get fullscreen and keep-screen-on.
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
        try {
            mainBack = findViewById(R.id.top_relative_layout);
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        DisplayMetrics densityMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(densityMetrics);
        Log.d(TAG, "metrics density: " + densityMetrics.density);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Snapping example: a reported height of 1200 becomes 1080 and 768 becomes 720; anything
        // outside both ranges is kept as reported.
        displayHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        // Snap the display size to the nearest common resolution
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }
        displayWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // Width is snapped the same way, e.g. 1900 becomes 1920 and 1300 becomes 1280.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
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
        // The full EPG block starts hidden; only the info key shows it.
        channelFullEpgLayout.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        // Both bars take a 0..100 percentage; progressBar2 receives the seek preview position from
        // utils.getProgressPercentage.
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
        For_Back_Layout.setVisibility(View.GONE);
        try {
            authenticateAdult = true;
            goTofullScreenByKeyPad = false;
            clickedChannelIndex = 0;
            isInCatchup = false;
            // Credentials are copied into fields once here; makeLiveUrl builds every stream URL
            // from these copies.
            sUserName = Constants.ServerUserName;
            sPassword = Constants.ServerPassword;
            favoriteClicked = false;
            isInFront = true;
            execOncePlease = false;
            playerFavChannelsDB = new PlayerFavChannelsDB(this);
            // "no" skips the adapter refresh, because channelsOneAdapter is only created when the
            // stream list arrives.
            ChannelManager1.favChannelsNamesList.clear();
            updateFavChannelsNamesList("no");
            surfaceView = findViewById(R.id.surfaceView);
            Log.d(TAG, "onCreate: " + (displayWidth * 9) / 16);
            // The surface stays unfocusable in windowed mode so D-pad keys reach the lists;
            // enterFullscreen makes it focusable.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // Tapping the video toggles between windowed mode and fullscreen.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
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
            videoViewRL = findViewById(R.id.video_view_rl);
            isZappingBlack = false;

            // Hide category list
            catsList.setVisibility(View.GONE);


            try {
                vodDateTv = findViewById(R.id.vod_date_time);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpledateformat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                vodDateTv.setText(simpleDateFormatter.format(calendar.getTime()) + " | " + simpledateformat.format(calendar.getTime()));
                // Starts the 20 s clock loop after this first immediate update.
                new Handler().postDelayed(setDateTime, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // RIGHT on the category list moves focus to the first channel; returning false leaves
            // the default key handling in place as well.
            catsList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d(TAG, "onKey: calls");
                            chanList.setSelection(0);
                            chanList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            chanList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    }
                    return false;
                }
            });

            // Emptied before the two-request loading chain starts; the streams response fills it
            // again.
            currentChannels.clear();
            Log.d(TAG, "Fresh Load: 5");
            loadPlayerChannelsPlease();

            // In fullscreen any click only leaves fullscreen. In windowed mode a click on the
            // playing channel enters fullscreen, and a click on any other channel starts playing
            // it.
            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                        } else {
                            if (onLongClick) return;
                            LiveChannels channel = currentChannels.get(position);
                            // Counts as the playing channel when the numbers match and the playing
                            // name contains the clicked name, both ignoring case, or when the
                            // names are equal ignoring case. Example: playing number 5 "Alpha HD"
                            // and clicked number 5 "Alpha" match.
                            if (channel != null && playingChannel != null && ((playingChannel.getNum() != null && playingChannel.getNum().equalsIgnoreCase(channel.getNum()) && playingChannel.getName().toLowerCase().contains(channel.getName().toLowerCase())) || playingChannel.getName().equalsIgnoreCase(channel.getName()))) {
                                // Fullscreen is entered only once the stream is ready; while it is
                                // still buffering the click does nothing.
                                if (exoPlayer.getPlaybackState() == Player.STATE_READY) {
                                    enterFullscreen();
                                }
                            } else {
                                Log.d("Bala", "ijkVideoView Starts ");
                                // The index is recorded before playing so that next and previous
                                // channel step from this row.
                                playingChannelIndex = position;
                                playChannel(currentChannels.get(position));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Moving the highlight only updates the counter, the timeshift icon and the name
            // label; playback changes only on a click.
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        LiveChannels ch = currentChannels.get(position);
                        selectedChannel = ch;
                        try {
                            // Converts to 1-based: highlighting position 4 in a list of 20 shows
                            // "(5 / 20)".
                            selChannelPos = position + 1;
                            if (channelsCountTv != null) {
                                channelsCountTv.setText("(" + selChannelPos + " / " + totalCategoryItems + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (selectedChannel != null && timeShiftLogoImg != null) {
                            // Any tv_archive value other than "0" shows the timeshift icon.
                            if (!selectedChannel.getTvArchive().equals("0")) {
                                timeShiftLogoImg.setVisibility(View.VISIBLE);
                            } else {
                                timeShiftLogoImg.setVisibility(View.GONE);
                            }
                        }
                        currentChannelText.setText(ch.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the indices of the channels after the highlighted row, then removes the head of the
     * queue. lim is min(11, remaining), and the loop stops once cnt exceeds lim, so up to lim + 1
     * indices are queued. Example: 30 channels with row 4 highlighted gives startpos 5, diff 25
     * and lim 11; indices 5..16 are queued and 5 is then polled, leaving 11. With no row
     * highlighted getSelectedItemPosition is -1, so the scan starts at 0.
     */
    private void loadExitScreenEpgChunkPlease() {
        try {
            if (chanList != null && currentChannels != null && !currentChannels.isEmpty()) {
                int selpos = chanList.getSelectedItemPosition();
                int startpos = selpos + 1;
                int total = currentChannels.size();
                int diff = total - startpos;
                Log.d(TAG, "loadExitScreenEpgChunkPlease: " + total + " - " + startpos + " = " + diff);
                int lim = 11;
                if (diff < 11) lim = diff;
                int cnt = 0;
                m3uTvEpgChannels.clear();
                for (int i = startpos; i < currentChannels.size(); i++) {
                    if (cnt > lim) break;
                    m3uTvEpgChannels.add(i);
                    cnt++;
                }

                Log.d(TAG, "loadExitScreenEpgChunkPlease: " + m3uTvEpgChannels.size());
                Log.d(TAG, "loadExitScreenEpgChunkPlease: " + lim);

                if (!m3uTvEpgChannels.isEmpty()) {
                    // The polled index is only logged here.
                    int chpos = m3uTvEpgChannels.poll();
                    if (chpos >= 0) {
                        Log.d(TAG, "loadFirstEpgChunkPlease: first one " + chpos);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *To hide the ActionBar
     *
     * */
    public void hideActionBar() {
        // Delegates to HomeActivity.hideActionBar with this activity.
        HomeActivity.hideActionBar(this);
    }


    @Override
    public void onDestroy() {
        // Set first so the clock loop stops and a tune result that arrives late is dropped.
        destroying = true;
        // A queued retry would build a player after the release below.
        reconnectHandler.removeCallbacks(replayRunnable);
        // Releasing here is harmless after onPause has already released, since releasePlayer does
        // nothing when exoPlayer is null.
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Fullscreen state; onKeyDown maps D-pad keys to channel zapping and seeking only while this
     * is true.
     */
    protected boolean isFullscreen;
    boolean destroying;

    /**
     * Stretches both the surface and its container to fill the parent with zero margins, and gives
     * the surface focus while both lists become unfocusable, so the lists no longer take key
     * presses. It then shows the channel info overlay with its auto-hide timer.
     */
    void enterFullscreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.alignWithParent = true;
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.rightMargin = 0;

        surfaceView.setLayoutParams(lp);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        RelativeLayout.LayoutParams videoViewLp = (RelativeLayout.LayoutParams)videoViewRL.getLayoutParams();
        videoViewLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoViewLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoViewLp.alignWithParent = true;
        videoViewLp.leftMargin = 0;
        videoViewLp.topMargin = 0;
        videoViewLp.rightMargin = 0;

        videoViewRL.setLayoutParams(videoViewLp);

        catsList.setFocusable(false);
        chanList.setFocusable(false);

        isFullscreen = true;

        // When the overlay is already visible only lastShowing is refreshed, which pushes back any
        // running timer; otherwise a new 1 s poll loop is started and the overlay is shown.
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
     * Restores the windowed size in dp (515x290 on TV layouts, 622x350 otherwise), hides the
     * overlay and EPG, makes the lists focusable again and moves focus to the channel list.
     */
    void exitFullscreen() {
        if (!goTofullScreenByKeyPad) {
            try {
                // The bound check only guards the upper end; the row is reselected so the list
                // lines up with what is playing.
                if (playingChannelIndex < currentChannels.size()) {
                    chanList.setSelection(playingChannelIndex);
                }
                loadExitScreenEpgChunkPlease();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        goTofullScreenByKeyPad = false;
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            // dp are turned into pixels by density: at density 2.0 the TV surface becomes 1030x580
            // px and the phone surface 1244x700 px.
            lp.width = (int) (515 * dm.density);
            lp.height = (int) (290 * dm.density);
            channelInfo.setVisibility(View.GONE);
            surfaceView.setLayoutParams(lp);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            lp.width = (int) (622 * dm.density);
            lp.height = (int) (350 * dm.density);
            channelInfo.setVisibility(View.GONE);
            surfaceView.setLayoutParams(lp);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
        }
        hideFullEpgLayout();
        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
            RelativeLayout.LayoutParams videoViewLp = (RelativeLayout.LayoutParams) videoViewRL.getLayoutParams();
            // The container is sized from the metrics captured in onCreate, while the surface
            // above uses metrics read now.
            videoViewLp.width = (int) (515 * metrics.density);
            videoViewLp.height = (int) (290 * metrics.density);
            videoViewRL.setLayoutParams(videoViewLp);
        } else {
            RelativeLayout.LayoutParams videoViewLp = (RelativeLayout.LayoutParams) videoViewRL.getLayoutParams();
            videoViewLp.width = (int) (622 * metrics.density);
            videoViewLp.height = (int) (350 * metrics.density);
            videoViewRL.setLayoutParams(videoViewLp);
        }

        catsList.setFocusable(true);
        chanList.setFocusable(true);
        isFullscreen = false;
        // Focus returns to the channel list so D-pad navigation continues there.
        chanList.requestFocus();
        hideActionBar();
    }


    String videoResolutionIs;
    /**
     * Row highlighted in the channel list, which can differ from playingChannel.
     */
    LiveChannels selectedChannel;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            isInCatchup = false;
            isInFront = true;
            playChannel(playingChannel);
        }
    }

    /**
     * Joins the base link, user name, password and stream id with "/"; stream id "123" gives base
     * + "/" + user + "/" + password + "/123".
     */
    private String makeLiveUrl(String streamId) {
        return Constants.baseM3uLink +"/" +sUserName +"/" +sPassword+"/"+streamId;
    }
    /**
     * Starts playing ch: resets the duration label and progress, cancels any pending error retry
     * so it can't replay over the new choice, resolves the URL on a worker thread and updates the
     * channel header and logo. A null channel is ignored, but the fullscreen request is still
     * cleared.
     */
    void playChannel(LiveChannels ch) {
        if (ch != null) {
            if (null != curProgramDuration) {
                curProgramDuration.setVisibility(View.INVISIBLE);
            }
            if (null != progressBar2) {
                progressBar2.setProgress(0);
            }

            isErrorOccured = false;
            // Without this, a retry queued by an earlier stream's error would replay that channel
            // 4 s later.
            reconnectHandler.removeCallbacks(replayRunnable);


            String tuneUrl = makeLiveUrl(ch.getStreamId());
            Log.d(TAG, "playChannel: " + ch.getStreamId());

            // The redirect lookup is a network call, which Android does not allow on the main
            // thread, so it runs on its own thread and reports back through runOnUiThread.
            new Thread(new AsyncTuneRunnable(this, tuneUrl)).start();

            Log.d("Bala", "ijkVideoView Actually Starts ");
            // Setting this after the thread starts is still in time: the thread's result is posted
            // to the UI thread, which stays busy in this method until it returns.
            playingChannel = ch;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Header reads "number. name", e.g. "7. Alpha".
            channelFullText.setText(ch.getNum() + ". " + ch.getName());

            try {
                // An empty icon URL shows the placeholder drawable; a failed or pending download
                // shows the same drawable.
                if (ch.getStreamIcon().isEmpty()) {
                    // clear the image
                    Picasso.with(AdultActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);
                } else {
                    Picasso.with(AdultActivity.this).load(ch.getStreamIcon()).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Enter fullscreen only when requested
            if (playInFullscreen)
                enterFullscreen();

            Log.d("Bala", "at the end of play LiveChannels ");
        }
        // Cleared on every call, so a fullscreen request applies to a single playChannel only.
        playInFullscreen = false;
    }

    /**
     * Makes one request without following redirects. On a 301, 302 or 303 it returns the Location
     * header, and a Location that starts with "/" is made absolute from the request's protocol and
     * host only. Any other status, or any exception, returns the input unchanged. Only one hop is
     * resolved: a Location that redirects again is returned as is.
     */
    protected String doDrill(String urlpath) {
        HttpURLConnection connection = null;
        try {
            String turl = urlpath;

            URL url = new URL(urlpath);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", Constants.UserAgent);
            // Automatic following is turned off so the status code and Location header of the
            // first response can be read here.
            connection.setInstanceFollowRedirects(false);


            connection.connect();
            connection.setReadTimeout(5000);

            int statusCode = connection.getResponseCode();
            Log.v(TAG, " - Status: " + statusCode);

            switch (statusCode) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    // get redirect url from location header
                    String newUrl = connection.getHeaderField("Location");
                    if (newUrl.startsWith("/"))
                        newUrl = url.getProtocol() + "://" + url.getHost() + newUrl;
                    turl = newUrl;
                    break;
                case HttpURLConnection.HTTP_OK:
                    turl = urlpath;
                    break;
                default:
                    Log.d(TAG, "- default call...");
                    turl = urlpath;
                    break;
            }
            urlpath = turl;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is closed on every path, including when the request throws.
            if (connection != null) connection.disconnect();
        }
        return urlpath;
    }

    /**
     * Moves one row down the list and plays it; on the last row it replays the current channel
     * instead. From playingChannelIndex -1 it plays row 0. In fullscreen the info overlay is shown
     * or its timer extended.
     */
    void playNextChannel() {
        try {
            if (playingChannelIndex + 1 < currentChannels.size()) {
                playingChannelIndex = playingChannelIndex + 1;
                playChannel(currentChannels.get(playingChannelIndex));
            } else {
                playChannel(playingChannel);
            }
            if (isFullscreen) {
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
     * Moves one row up; on row 0 it replays the current channel instead of wrapping around.
     */
    void playPrevChannel() {
        try {
            if (playingChannelIndex - 1 >= 0) {
                playingChannelIndex = playingChannelIndex - 1;
                playChannel(currentChannels.get(playingChannelIndex));
            } else {
                playChannel(playingChannel);
            }

            if (isFullscreen) {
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

    boolean isInCatchup;
    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the activity replays the last channel, because onPause released the
        // player; nothing is replayed while in catch-up mode or before a channel has played.
        if (!isInCatchup) {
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
        // The player is released on every pause, so playback never continues in the background;
        // onRestart or onActivityResult start it again.
        super.onPause();
        try {
            isInFront = false;
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In fullscreen UP plays the next row, DOWN the previous row and LEFT starts a 10 s backward
     * seek. BACK first hides the overlay, then leaves fullscreen, and in windowed mode closes the
     * activity. MENU opens search and the info key cycles the overlay and EPG. Only BACK in
     * fullscreen is consumed here; every other key also goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            playNextChannel();
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && isFullscreen) {
            playPrevChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && isFullscreen) {
            backwardtheChannelsVod();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    channelInfo.setVisibility(View.GONE);
                    hideFullEpgLayout();
                } else {
                    exitFullscreen();
                }
                // Consumed so the superclass does not also close the activity.
                return true;

            } else {
                finish();
            }

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showSearchDialog();
        } else if (keyCode == Constants.favoriteCode ) {
            // The favourite key is not handled on this screen
        }
        else if(keyCode == Constants.infoCode){
            if (isFullscreen) {

                // Info key cycle: hidden opens the overlay and EPG together; overlay without EPG
                // adds the EPG; overlay with EPG hides both.
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    showFullEpgLayout();
                    // Setting this keeps a running timer loop from posting itself again.
                    dismissChannelInfoLayout = true;
                } else {
                    if (channelFullEpgLayout != null && channelFullEpgLayout.getVisibility() == View.GONE) {
                        showFullEpgLayout();
                        dismissChannelInfoLayout = true;
                    } else {
                        channelInfo.setVisibility(View.GONE);
                        hideFullEpgLayout();
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    //Forward the channel while play the vod Videos
    private void forwardTheChannelsVOD() {
        try {
            if (exoPlayer != null && exoPlayer.getDuration() > 0) {

                // Clearing the opposite counter makes a change of direction start from zero
                // instead of netting the two.
                backwardTime = 0;
                isForward = true;
                isBackward = false;
                showControls();
                // A visible preview means a timer is already polling, so only its idle timestamp
                // is refreshed.
                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();

                    forwardTime = forwardTime + 10;
                    long position = exoPlayer.getCurrentPosition();
                    // Past the end the preview shows the duration and 100 %, matching the clamp
                    // the timer applies.
                    if ((forwardTime * 1000 + position) <= exoPlayer.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(position + (forwardTime * 1000))
                                + " / " + utils.milliSecondsToTimer(exoPlayer.getDuration()));
                        int progress = utils.getProgressPercentage(position + (forwardTime * 1000),
                                exoPlayer.getDuration());
                        progressBar2.setProgress(progress);


                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(exoPlayer.getDuration()) + " / " + utils.milliSecondsToTimer(exoPlayer.getDuration()));
                        progressBar2.setProgress(100);

                    }
                } else {
                    // First press: start the 100 ms poll loop and show the preview layout.
                    dismissChannelsVodPlayerInfoLayout = false;
                    new Handler().postDelayed(channelVodPlayerInfoTimer, 100);
                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);

                    forwardTime = forwardTime + 10;
                    long position = exoPlayer.getCurrentPosition();
                    if ((forwardTime * 1000 + position) <= exoPlayer.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(position + (forwardTime * 1000))
                                + " / " + utils.milliSecondsToTimer(exoPlayer.getDuration()));
                        int progress = utils.getProgressPercentage(position + (forwardTime * 1000),
                                exoPlayer.getDuration());
                        progressBar2.setProgress(progress);
                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(exoPlayer.getDuration())
                                + " / " + utils.milliSecondsToTimer(exoPlayer.getDuration()));
                        progressBar2.setProgress(100);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Backward the channel while play the vod Videos
    private void backwardtheChannelsVod() {
        try {
            if (exoPlayer != null && exoPlayer.getDuration() > 0) {

                forwardTime = 0;
                isForward = false;
                isBackward = true;
                showControls();
                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();
                    backwardTime = backwardTime - 10;
                    long position = exoPlayer.getCurrentPosition();

                    // Only a target strictly above 0 ms is shown as a time; 0 or below shows
                    // "0:00".
                    if ((backwardTime * 1000 + position) > 0) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(position + (backwardTime * 1000)) + " / " + utils.milliSecondsToTimer(exoPlayer.getDuration()));

                        int progress = utils.getProgressPercentage(position + (backwardTime * 1000),
                                exoPlayer.getDuration());
                        progressBar2.setProgress(progress);

                    } else {
                        forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(exoPlayer.getDuration()));
                        progressBar2.setProgress(0);
                    }
                } else {
                    dismissChannelsVodPlayerInfoLayout = false;
                    new Handler().postDelayed(channelVodPlayerInfoTimer, 100);
                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);

                    backwardTime = backwardTime - 10;
                    long position = exoPlayer.getCurrentPosition();
                    if ((backwardTime * 1000 + position) > 0) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(position + (backwardTime * 1000))
                                + " / " + utils.milliSecondsToTimer(exoPlayer.getDuration()));
                        int progress = utils.getProgressPercentage(position + (backwardTime * 1000),
                                exoPlayer.getDuration());
                        progressBar2.setProgress(progress);
                    } else {
                        forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(exoPlayer.getDuration()));
                        progressBar2.setProgress(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uptime when the channel info overlay was last shown or extended; channelInfoTimer hides it 5
     * s later.
     */
    long lastShowing;
    /**
     * Uptime of the last seek keypress; channelVodPlayerInfoTimer applies the seek 1 s after it.
     */
    long lastChannelsVodPlayerShowing;

    /**
     * Shows the channel info overlay, or if it is already visible only pushes back its hide time.
     */
    private void showControls() {
        try {
            if (channelInfo.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 1000);
                lastShowing = SystemClock.uptimeMillis();
                channelInfo.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     * Used to initialize the ExoPlayer
     * Customise player
     * Gets Player window view
     * */
    private void initExoPlayer() {
        // 1. Create a default TrackSelector
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // Adaptive selection lets the player switch between the video qualities a stream offers.
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        // Extension decoders, when bundled, are preferred over the platform ones.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        // 2. Create the player
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, trackSelector, loadControl);
        // The video is scaled to fit inside the surface while keeping its aspect ratio.
        exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        exoPlayer.setVideoSurfaceView(surfaceView);

        exoPlayer.addListener(new Player.EventListener() {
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
                // Once playback is ready the container overlay is hidden so the video shows
                // through.
                if (playbackState == Player.STATE_BUFFERING) {
                } else if (playbackState == Player.STATE_READY) {
                    if (videoViewRL != null) {
                        videoViewRL.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d(TAG, "onPlayerError: called ");
                if (exoPlayer != null && playingChannel != null) {
                    // The 2 s auto-hide is only scheduled when this handler itself revealed the
                    // overlay, so an overlay opened by the user stays under its own timer.
                    if (channelInfo.getVisibility() == View.GONE) {

                        channelInfo.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfo.setVisibility(View.GONE);
                                hideFullEpgLayout();
                            }
                        }, 2000);
                    }
                    // Each error schedules one replay of playingChannel after 4 s through
                    // reconnectHandler; a new playChannel or onDestroy cancels it.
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

        exoPlayer.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }

            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "play");
                if (videoViewRL != null) {
                    videoViewRL.setVisibility(View.GONE);
                }
                // The mapped track info can be null before any selection was made; analyzeTracks
                // handles that.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                        trackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mappedTrackInfo);
            }
        });
    }

    /**
     * Rebuilds the three track lists by walking renderers, their track groups and each format, so
     * every format becomes one entry. Video entries are labelled with the bitrate and audio and
     * text entries with the language. CEA-608 caption tracks are left out of the subtitle list.
     * With null track info the lists end up empty and mTracksReady is left as it was.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();


        if (mappedTrackInfo == null) {
            return;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup group = trackGroups.get(groupIndex);
                for (int formatIndex = 0; formatIndex < group.length; formatIndex++) {
                    Format format = group.getFormat(formatIndex);
                    // The renderer type, not the format, decides which list a format joins.
                    switch (exoPlayer.getRendererType(rendererIndex)) {
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = rendererIndex;
                            exoVideoTrackClasses.add(new ExoTrackClass(groupIndex, trackGroups, rendererIndex, String.valueOf(format.bitrate)));
                            break;
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = rendererIndex;
                            exoAudioTrackClasses.add(new ExoTrackClass(groupIndex, trackGroups, rendererIndex, format.language));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            if (!format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                                subtitleRenderIndex = rendererIndex;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(groupIndex, trackGroups, rendererIndex, format.language));
                            }
                            break;
                    }
                }
            }
        }
        // When any subtitle exists an extra entry with index -1 and no group array is put first,
        // so real subtitle tracks start at position 1; two subtitle formats give a list of 3.
        if (exoSubtitleTrackClasses.size() > 0) {
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));
        }

        // Set only after a full scan.
        mTracksReady = true;
    }


    /**
     * Switches the player to stream_path. It creates the player if it was released, stops the
     * current stream, and builds a new OkHttp-backed data source carrying the configured
     * User-Agent. The source type is chosen from the last path segment. The source is prepared and
     * started only while the activity is in front.
     */
    public final void playStream(String stream_path) {
        if (isZappingBlack && videoViewRL != null) {

            videoViewRL.setVisibility(View.VISIBLE);
        }
        if (exoPlayer == null) {
            initExoPlayer();
        }
        // Stopping first ends the previous stream before a new source is prepared.
        exoPlayer.stop();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient httpClient = builder.build();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(httpClient, Constants.UserAgent));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Lets TS streams start at keyframes that are not IDR frames and has the extractor find
        // access unit boundaries itself.
        extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);

        Uri streamUri = Uri.parse(stream_path);
        String ext = streamUri.getLastPathSegment();
        // This is the MediaSource representing the media to be played.
        BaseMediaSource mediaSource;
        // Picked by substring of the last segment: ".../42.m3u8" plays as HLS, ".../42.mpd" as
        // DASH, and ".../42.ts" or a bare ".../42" as a progressive stream.
        if (ext.contains("m3u8") || ext.contains("m3u") || ext.contains("M3U8") || ext.contains("M3U")) {
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();

            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(hlsExtractorFactory).createMediaSource(Uri.parse(stream_path));
        } else if (ext.contains("mpd") || ext.contains("MPD")) {

            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(stream_path));
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(stream_path));
        }

        // A tune that finishes after onPause builds its source but never prepares it, so nothing
        // plays in the background.
        if (isInFront) {
            exoPlayer.prepare(mediaSource);
            exoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Stops and frees the player and nulls the field, which makes the next playStream build a new
     * one; a second call does nothing.
     */
    public void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Returns the list analyzeTracks built, null before the first rendered frame; the list is
     * returned as is, not copied.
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

    /**
     * The selector created by the latest initExoPlayer; null before the first player is built.
     */
    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }
    /**
     * Rebuilds the shared list of favourite channel names from the database rows for
     * Constants.ServerName. Only "yes", in any case, also refreshes the channel list.
     */
    private void updateFavChannelsNamesList(String toDoUpdate) {
        try {
            if (playerFavChannelsDB != null) {
                ChannelManager1.favChannelsNamesList.clear();
                for (LiveChannels favChan : playerFavChannelsDB.getFavChannelsData(Constants.ServerName)) {
                    ChannelManager1.favChannelsNamesList.add(favChan.getName());
                }
            }
            if (toDoUpdate.equalsIgnoreCase("yes")) {
                channelsOneAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True once analyzeTracks has completed a scan of the current tracks.
     */
    private boolean mTracksReady = false;
    private void showFullEpgLayout() {
        if (channelFullEpgLayout != null) {
            channelFullEpgLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideFullEpgLayout() {
        if (channelFullEpgLayout != null) {
            channelFullEpgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a search dialog with the TV or phone layout and a transparent window background. OK
     * with empty text shows a toast and leaves the dialog open; otherwise the dialog closes and
     * the channels are filtered.
     */
    public void showSearchDialog() {
        try {
            final Dialog searchDialog = new Dialog(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView;
            if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
                dialogView = inflater.inflate(R.layout.live_tv_search_dialog, null);
            } else {
                dialogView = inflater.inflate(R.layout.live_search_dialog, null);
            }

            EditText searchET = dialogView.findViewById(R.id.search_et);
            Button searchButton = dialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = dialogView.findViewById(R.id.search_cancel_button);

            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(dialogView);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchET != null && searchET.getText().toString().isEmpty()) {
                        Toast.makeText(AdultActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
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
     * Replaces currentChannels with the channels from ChannelManager1 whose names contain the
     * text, ignoring case, e.g. "news" matches "World NEWS". The counter is reset to the first of
     * the matches. playingChannelIndex is left as is, so it now indexes the filtered list.
     */
    private void searchChannels(String searchText) {
        try {
            if (searchText.length() == 0) {
                return;
            }
            currentChannels.clear();

            for (LiveChannels channel : ChannelManager1.getAllChannels()) {
                if (channel.getName().toLowerCase().contains(searchText.toString().toLowerCase())) {
                    currentChannels.add(channel);
                }
            }
            channelsOneAdapter.notifyDataSetChanged();
            try {
                selChannelPos = 1;
                totalCategoryItems = currentChannels.size();
                if (channelsCountTv != null) {
                    channelsCountTv.setText("(" + selChannelPos + " / " + totalCategoryItems + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parameters for the next API request; each request keeps the map that is here when it is
     * built, and every new request gets a new map.
     */
    HashMap<String, String> paramHash;

    /**
     * First step of loading: requests the live categories with the configured credentials. The
     * categories response then requests the matching category's streams.
     */
    void loadPlayerChannelsPlease() {
        showLoading();
        paramHash = new HashMap<String, String>();
        paramHash.clear();
        paramHash.put("username", Constants.ServerUserName);
        paramHash.put("password", Constants.ServerPassword);
        paramHash.put("action", "get_live_categories");
        getTvCategoriesPleaseVolley();
    }

    /**
     * Picks the first category whose lowercased name contains "adult" and asks for its streams. If
     * none matches, or the response isn't a JSON array, nothing further is requested.
     */
    private void getTvCategoriesPleaseVolley() {
        RequestQueue queue = AppRequestQueue.get(this);
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
                Constants.ServerName+Constants.playerApiURL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONArray arr = new JSONArray(response);
                    String adultCid = null;
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        LiveCategory lc = LiveCategory.FROMJson(obj);
                        Log.d(TAG, "onResponse: "+lc.getCatName());
                        // Category names are compared lowercased, so any case of "adult" matches.
                        if (lc.getCatName().toLowerCase().contains("adults") || lc.getCatName().toLowerCase().contains("adult")) {
                            adultCid = lc.getCatId();
                            break;
                        }
                    }
                    // Only a non-empty id starts the streams request; otherwise loading ends here.
                    if(adultCid != null && !adultCid.isEmpty()) {
                        paramHash = new HashMap<String, String>();
                        paramHash.clear();
                        paramHash.put("username", Constants.ServerUserName);
                        paramHash.put("password", Constants.ServerPassword);
                        paramHash.put("action", "get_live_streams");
                        paramHash.put("category_id", adultCid);
                        getTvChannelsPleaseVolley();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // cancelLoading has an empty body, so the failure only reaches the log.
                cancelLoading();
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = AdultActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams() {
                // Returning null sends the request without body parameters.
                if (paramHash == null)
                    return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // 10 s timeout with one retry; with multiplier 1 the retry waits 20 s, so a dead server
        // fails after about 30 s.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(10),
                1,
                1f)
        );
        // Responses are never cached, so each load asks the server again.
        strReq.setShouldCache(false);
        queue.add(strReq);
    }


    /**
     * Second step: requests the streams of the chosen category. On success it refills
     * currentChannels, hands them to ChannelManager1, resets the counter, builds the adapter over
     * the same Vector and starts playing row 0.
     */
    private void getTvChannelsPleaseVolley() {
        RequestQueue queue = AppRequestQueue.get(this);
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
                Constants.ServerName+Constants.playerApiURL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Cleared before parsing, so a response that fails to parse partway leaves
                    // only the channels read before the failure.
                    currentChannels.clear();
                    JSONArray arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        currentChannels.add(LiveChannels.FROMJson(obj));
                    }
                    // ChannelManager1 is given the loaded channels; searchChannels later filters
                    // ChannelManager1.getAllChannels().
                    ChannelManager1.updateLiveChannelsPlease(currentChannels);

                    catsList.setSelection(1);
                    catsList.requestFocus();

                    try {
                        selChannelPos = 1;
                        totalCategoryItems = currentChannels.size();
                        if (channelsCountTv != null) {
                            channelsCountTv.setText("(" + selChannelPos + " / " + totalCategoryItems + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    UiModeManager uiManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                    if (HomeActivity.isItSmartTv(uiManager, metrics.densityDpi)) {
                        // TV layouts use a different row layout; both adapters wrap
                        // currentChannels directly.
                        channelsOneAdapter = new ChannelsOneAdapter(AdultActivity.this, R.layout.text_item_androidtv, currentChannels);
                    } else {
                        channelsOneAdapter = new ChannelsOneAdapter(AdultActivity.this, R.layout.text_item7, currentChannels);
                    }

                    channelsOneAdapter.notifyDataSetChanged();

                    chanList.setAdapter(channelsOneAdapter);
                    if (currentChannels != null && !currentChannels.isEmpty()) {
                        // Play the first channel
                        playingChannelIndex = 0;
                        playChannel(currentChannels.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = AdultActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(10),
                1,
                1f)
        );
        strReq.setShouldCache(false);
        queue.add(strReq);
    }

    public void cancelLoading() {
    }

    public void showLoading() {
    }

    /**
     * Resolves a stream URL off the UI thread and hands the result to playStream on the UI thread.
     */
    class AsyncTuneRunnable implements Runnable {
        AdultActivity context;
        String tuneUrl ;
        /**
         * _context is the activity whose UI thread receives the result.
         */
        public AsyncTuneRunnable(AdultActivity _context, String _tuneUrl) {
            context = _context;
            tuneUrl = _tuneUrl;
        }
        @Override
        public void run() {
            // Blocks this worker thread for the whole request; on failure the original URL comes
            // back and is played unchanged.
            final String newUrl = doDrill(tuneUrl);
            Log.d(TAG, "drill run: done");
            // update UI in UI thread
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Tunes may finish out of order: only the channel tuned last is played, and
                    // nothing once the activity is destroyed.
                    if (!destroying && tuneUrl.equals(makeLiveUrl(playingChannel.getStreamId()))) {
                        // Plays the resolved URL, which differs from tuneUrl after a redirect; the
                        // check above compares the unresolved form, since that is what makeLiveUrl
                        // rebuilds from playingChannel.
                        playStream(newUrl);
                    }
                }
            });
        }

    }

}
