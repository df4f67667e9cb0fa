/*
 * Shows a two-pane live TV screen: a category list and a channel list beside a small video surface
 * that can grow to fill the window. On create it posts a form request for categories; that
 * response fills the category list, selects row 1 and requests the streams of the first kept
 * category, whose response builds the channel adapter and starts its first channel. Picking a
 * category reloads the channel list, with row 0 standing for favourites read from a local
 * database. Playing a channel builds a URL from the server name, credentials and stream id and
 * hands it to one ExoPlayer instance that is created lazily, released in onPause and onDestroy,
 * and rebuilt on resume. currentLiveChannels, playingChannel and playingChannelIndex are shared by
 * the lists, the next and previous controls, the key handler and the error retry.
 */
package com.daldelor.classictv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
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
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.daldelor.classictv.Adapter.ChannelCustomArrayAdapter55;
import com.daldelor.classictv.Adapter.MobileChannelsOneAdapter;
import com.daldelor.classictv.Databases.PlayerCatDatabase;
import com.daldelor.classictv.Databases.PlayerFavChannelsDB;
import com.daldelor.classictv.Models.LiveCategory;
import com.daldelor.classictv.Models.LiveChannels;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExoMobileChannelsActivity extends Activity {
    private static final String TAG = "ExoMobileChannelsAct";
    SurfaceView surfaceView;
    /**
     * Backing list of the channel adapter. Category loads, the favourites view and search all
     * clear and refill this same Vector in place, so the adapter built in
     * getTvChannelsPleaseVolley keeps pointing at it and only needs notifyDataSetChanged after
     * each refill.
     */
    Vector<LiveChannels> currentLiveChannels = new Vector<LiveChannels>();

    ImageView channelFullLogo;
    TextView channelFullText, channelFullProgram, channelFullNumber;


    /**
     * replayRunnable replays playingChannel when run. onPlayerError queues it 4 seconds out, and
     * playChannel and onPause remove any queued copy, so a pending retry does not fire after the
     * user has switched channel or left the screen.
     */
    Handler reconnectHandler = new Handler();
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);

        }
    };


    /**
     * While false, exitFullscreen moves the channel list selection back to the playing row;
     * exitFullscreen also resets it to false each time it runs.
     */
    private boolean goTofullScreenByKeyPad = false;
    ListView categoryList;
    ListView channelsList;
    TextClock textClock;

    TextView currentChannelText;
    View channelInfo;

    TextView channelResolutionTv;

    /**
     * playingChannelIndex is the row in currentLiveChannels of the channel last started from the
     * list, -1 before any. Next and previous step from it: from -1, playNextChannel checks -1 + 1
     * = 0 against the list size and plays row 0.
     */
    int playingChannelIndex = -1, clickedChannelIndex = 0;

    ImageView backArrowIV;
    LinearLayout backArrowLayout;
    /**
     * Filled by analyzeTracks once the first frame renders; until then these stay null and the
     * track getters return null.
     */
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;
    private DefaultTrackSelector mTrackSelector;
    private SimpleExoPlayer mExoPlayer;
    /**
     * Switches the behaviour of taps, list clicks, the back key and the D-pad; set only by
     * enterFullscreen and cleared only by exitFullscreen.
     */
    protected boolean isFullscreen;
    PlayerFavChannelsDB playerFavChannelsDB;
    /**
     * onLongClick is set when the favourite dialog opens and cleared by either dialog button. The
     * long-click listener returns false, so a plain item click can follow the long press; this
     * flag makes the click handler skip it. favoriteClicked is true while the favourites row is
     * shown and turns the dialog into a remove-only prompt.
     */
    boolean onLongClick = false, favoriteClicked = false;
    MobileChannelsOneAdapter channelsOneAdapter;
    /**
     * Channel under the list's selection (D-pad focus), shown by name in currentChannelText
     * without being played.
     */
    LiveChannels selCh;
    AlertDialog downDialog;
    String selectedChannelName = "";
    RelativeLayout mainBack, mainBackLayout;
    ImageView timeShiftLogo;
    /**
     * Set by analyzeTracks to the index of the last renderer of each type that had a matching
     * format.
     */
    private int videoRenderIndex;
    private int audioRenderIndex;
    private int subtitleRenderIndex;
    String videoResolutionIs;
    /**
     * Read from a resource boolean; true takes the tablet window setup in onCreate and lets
     * hideActionBar delegate to HomeActivity.
     */
    boolean tabletSize;
    /**
     * playStream prepares a source only while this is true; onPause clears it, onResume and
     * onActivityResult set it.
     */
    private boolean isInFront;
    boolean destroying = false;
    ImageView next;
    ImageView prev;
    LinearLayout searchLayout;
    boolean isFocusOnVOD = false;
    /**
     * Copied from Constants in onCreate and used only by makeLiveUrl to build stream paths.
     */
    String sUserName, sPassword;
    /**
     * Form fields for the next API request. Each request snapshots this reference when it is
     * built, so callers assign a fresh map before every request instead of editing one already
     * handed to Volley.
     */
    HashMap<String, String> paramHash;
    LiveChannels playingChannel;
    /**
     * Reset to 0 when a frame renders and logged on each player error.
     */
    int retryPlayer;
    /**
     * Fade animations and the handler that runs hideButtons for the fullscreen next, previous and
     * back overlay.
     */
    Animation animationFadeOut = null;
    Animation animationFadeIn = null;
    Handler handler = null;
    boolean isErrorOccured;

    /**
     * Sets up the window, reads display size, wires every list, dialog and touch listener, starts
     * the category request and applies fixed layouts for two screen densities. Most of the setup
     * runs inside one try, so an exception part way leaves the later listeners unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_mobile_channels);
        // Glide loads the background drawable asynchronously; while it loads or if it fails a flat
        // settings colour is shown, and the catch applies the same colour if setting up the
        // request throws.
        try {
            mainBack = findViewById(R.id.top_relative_layout);
            Glide.with(this)
                    .load(R.drawable.back113)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                    });
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        tabletSize = getResources().getBoolean(R.bool.isTablet);

        // Tablets get keep-screen-on, fullscreen, a system UI visibility flag and a hidden action
        // bar; phones get only fullscreen and keep-screen-on.
        if (tabletSize) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar ab = getActionBar();
            if (ab != null) ab.hide();
            hideActionBar();
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Log.d(TAG, "metrics density: " + displaymetrics.density);
        WindowManager w = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        displayHeight = w.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        // Heights inside a band are snapped to a standard value: 1200 becomes 1080 and 768 becomes
        // 720, while 1440 or 600 stay as read because the bounds are exclusive.
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }


        displayWidth = w.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // Widths are snapped the same way: 1900 becomes 1920 and 1300 becomes 1280; 2000 and 1350
        // fall outside the exclusive bounds and are kept.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }

        // Favourites are stored per server, so every call below passes Constants.ServerName with
        // the channel.
        playerFavChannelsDB = new PlayerFavChannelsDB(this);
        searchLayout = findViewById(R.id.search_layout);
        // Tapping the search area opens the search dialog; any error while building it is only
        // logged.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showSearchDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        currentChannelText = findViewById(R.id.viewing_channel_text);
        channelInfo = findViewById(R.id.channel_info_layout);
        channelFullLogo = findViewById(R.id.channel_full_logo);
        channelFullText = findViewById(R.id.channel_full_name);
        channelFullProgram = findViewById(R.id.channel_full_program);
        channelFullNumber = findViewById(R.id.channel_full_number);

        try {
            // Per-screen state is reset on every create, and credentials are taken from Constants
            // here for makeLiveUrl.
            goTofullScreenByKeyPad = false;
            clickedChannelIndex = 0;
            sUserName = Constants.ServerUserName;
            sPassword = Constants.ServerPassword;
            favoriteClicked = false;
            isInFront = true;
            // In windowed mode the surface is kept out of focus so D-pad focus stays on the lists;
            // enterFullscreen makes it focusable and exitFullscreen undoes that.
            surfaceView = findViewById(R.id.surfaceView);
            Log.d(TAG, "onCreate: " + displayWidth * 9 / 16);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);

            // A click toggles between the small preview and fullscreen.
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

            categoryList = findViewById(R.id.cat_list);
            channelsList = findViewById(R.id.chan_list);
            channelResolutionTv = findViewById(R.id.channel_resolution);
            timeShiftLogo = findViewById(R.id.timeshift_logo);
            // Volley delivers the response on the main thread, so it cannot run before onCreate
            // returns; by then the list listeners below are attached.
            loadPlayerChannelsPlease();
            // Category clicks are ignored in fullscreen. Row 0 is favourites and every other row n
            // maps to liveCategories index n - 1, so row 3 requests the streams of
            // liveCategories.get(2).
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (isFullscreen) {
                            return;
                        }
                        // Rebuilds both currentLiveChannels and the favourite names from the
                        // database for this server. Passing "no" makes updateFavChannelsNamesList
                        // reload names without touching the adapter, which is notified right
                        // after.
                        if (position == 0) {
                            favoriteClicked = true;
                            if (playerFavChannelsDB != null) {
                                currentLiveChannels.clear();
                                ChannelManager1.favChannelsNamesList.clear();
                                List<LiveChannels> myFavStreamsList = playerFavChannelsDB.getFavChannelsData(Constants.ServerName);
                                for (LiveChannels myFavStream : myFavStreamsList) {
                                    currentLiveChannels.add(myFavStream);
                                    ChannelManager1.favChannelsNamesList.add(myFavStream.getName());
                                }
                                ChannelManager1.updateLiveChannelsPlease(currentLiveChannels);
                                updateFavChannelsNamesList("no");
                                channelsOneAdapter.notifyDataSetChanged();
                                channelsList.invalidate();
                                channelsList.setSelection(0);
                            }
                        } else {
                            // A normal category fetches its streams into the existing adapter;
                            // unlike the first load, nothing starts playing.
                            favoriteClicked = false;
                            if (ChannelManager1.liveCategories != null && !ChannelManager1.liveCategories.isEmpty()) {
                                // A fresh map is assigned because an earlier request still holds
                                // the previous one as its snapshot.
                                paramHash = new HashMap<String, String>();
                                paramHash.clear();
                                paramHash.put("username", Constants.ServerUserName);
                                paramHash.put("password", Constants.ServerPassword);
                                paramHash.put("action", "get_live_streams");
                                paramHash.put("category_id", ChannelManager1.liveCategories.get(position - 1).getCatId());
                                getTvChannelsOnlyPleaseVolley();
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            // In fullscreen a tap on a row only leaves fullscreen. A click right after a long
            // press is dropped. Otherwise the row becomes playingChannelIndex and either expands
            // the already playing channel or starts the clicked one.
            channelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                            return;
                        }
                        if (onLongClick) {
                            return;
                        }
                        LiveChannels clickedChannel = currentLiveChannels.get(position);
                        // Updated before the same-channel test so that next and previous continue
                        // from the clicked row even when no new stream starts.
                        playingChannelIndex = position;
                        // && binds tighter than ||, so this is (same number and playing name
                        // contains clicked name) or names equal ignoring case. Playing "News HD"
                        // #5 matches a click on "News" #5 through the first part; "Sports" #5
                        // matches neither.
                        if (clickedChannel != null && playingChannel != null && (playingChannel.getNum() != null && playingChannel.getNum().equalsIgnoreCase(clickedChannel.getNum()) && playingChannel.getName().toLowerCase().contains(clickedChannel.getName().toLowerCase()) || playingChannel.getName().equalsIgnoreCase(clickedChannel.getName()))) {
                            // Only a player in the ready state expands to fullscreen; while
                            // buffering or after an error the click on the same channel does
                            // nothing.
                            if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                                enterFullscreen();
                            }
                            return;
                        }
                        Log.d("Bala", "ijkVideoView Starts ");
                        playChannel(currentLiveChannels.get(position));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            // Moving the selection with the D-pad only previews the channel name; it does not
            // start playback.
            channelsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        selCh = currentLiveChannels.get(position);
                        currentChannelText.setText(selCh.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // Opens a favourite dialog for the pressed row. In the favourites view it only offers
            // removal and then rebuilds the shown list; elsewhere it offers add or remove
            // depending on whether the stream id is already stored for this server.
            channelsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "long click pressed " + Constants.ServerName);
                    onLongClick = true;


                    final LiveChannels curLiveCh = currentLiveChannels.get(position);
                    selectedChannelName = curLiveCh.getName();
                    final Dialog dialog = new Dialog(ExoMobileChannelsActivity.this);

                    View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView favText = dialogView.findViewById(R.id.fav_text);
                    Button dialogButton = dialogView.findViewById(R.id.dialog_okay);
                    Button dialogButtonClose = dialogView.findViewById(R.id.dialog_cancel);
                    boolean already = false;
                    if (favoriteClicked) {
                        dialogButton.setText("Remove");
                        favText.setText("Do you want to remove channel " + selectedChannelName + " from Favorite?");

                        // Not cancelable, so the dialog closes only through its buttons, both of
                        // which clear onLongClick; a back-press dismissal would leave the flag set
                        // and block later channel clicks.
                        dialog.setCancelable(false);
                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (playerFavChannelsDB != null) {
                                        // After deleting, the list is rebuilt from the database
                                        // rather than removing one row, so the shown order matches
                                        // what is stored.
                                        playerFavChannelsDB.deleteFavChannel(curLiveCh, Constants.ServerName);

                                        currentLiveChannels.clear();

                                        ChannelManager1.favChannelsNamesList.clear();
                                        List<LiveChannels> myFavStreamsList = playerFavChannelsDB.getFavChannelsData(Constants.ServerName);
                                        for (LiveChannels myFavStream : myFavStreamsList) {
                                            currentLiveChannels.add(myFavStream);

                                            ChannelManager1.favChannelsNamesList.add(myFavStream.getName());
                                        }
                                        ChannelManager1.updateLiveChannelsPlease(currentLiveChannels);


                                        channelsOneAdapter.notifyDataSetChanged();
                                        channelsList.invalidate();
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                    onLongClick = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialogButtonClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    onLongClick = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        dialog.show();
                    } else {
                        // Same reason as the favourites branch: only the buttons may close it,
                        // because they reset onLongClick.
                        dialog.setCancelable(false);

                        if (playerFavChannelsDB != null) {
                            // The button label is chosen from the stored state when the dialog
                            // opens; the press handler checks again.
                            already = playerFavChannelsDB.checkAlreadyExist(curLiveCh.getStreamId(), Constants.ServerName);
                            if (already) {
                                favText.setText("Do you want to remove " + curLiveCh.getName() + " from Favourite?");
                                dialogButton.setText("Remove");
                            } else {
                                favText.setText("Do you want to add " + curLiveCh.getName() + " to Favourite?");
                                dialogButton.setText("Add");
                            }
                        }

                        dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (playerFavChannelsDB != null) {
                                        // Checked again at press time so the action follows the
                                        // database as it is now, not as it was when the dialog
                                        // opened.
                                        boolean already = playerFavChannelsDB.checkAlreadyExist(curLiveCh.getStreamId(), Constants.ServerName);
                                        if (already) {
                                            playerFavChannelsDB.deleteFavChannel(curLiveCh, Constants.ServerName);
                                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        } else {
                                            playerFavChannelsDB.insertCatData(curLiveCh, Constants.ServerName);
                                            Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                        }

                                        // "yes" makes the names list reload and the channel
                                        // adapter redraw, so the rows reflect the change.
                                        updateFavChannelsNamesList("yes");
                                    }
                                    onLongClick = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        dialogButtonClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    onLongClick = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        dialog.show();
                    }


                    return false;// the event is not consumed when false is returned
                }
            });


            next = findViewById(R.id.next);
            prev = findViewById(R.id.prev);
            backArrowLayout = findViewById(R.id.back_arrow_layout);
            backArrowIV = findViewById(R.id.back_arrow_iv);
            textClock = findViewById(R.id.text_clock);

            // Both animations are loaded once and reused for every show and hide of the overlay
            // buttons.
            animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            handler = new Handler();

            // The back arrow only acts in fullscreen, where it returns to the windowed layout.
            backArrowIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isFullscreen)
                            exitFullscreen();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Removing before posting keeps one pending hide and restarts the 5 second countdown
            // from the latest press.
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeCallbacks(hideButtons);
                    handler.postDelayed(hideButtons, 5000);
                    playNextChannel();
                }
            });
            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeCallbacks(hideButtons);
                    handler.postDelayed(hideButtons, 5000);
                    playPrevChannel();
                }
            });


            // Returns true for every event, so the surface consumes all touches. In windowed mode
            // any touch enters fullscreen; in fullscreen it either extends the overlay timer or
            // fades the buttons in and schedules them to hide after 5 seconds.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!isFullscreen) {
                        enterFullscreen();
                    } else {

                        // isShown is true only while the button and all its ancestors are visible,
                        // which decides between extending and showing.
                        if (next.isShown()) {
                            Log.d("LEE", "it is visible");
                            handler.removeCallbacks(hideButtons);
                            handler.postDelayed(hideButtons, 5000);

                        } else {
                            next.startAnimation(animationFadeIn);
                            prev.startAnimation(animationFadeIn);
                            backArrowLayout.startAnimation(animationFadeIn);
                            next.setVisibility(View.VISIBLE);
                            prev.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            handler.postDelayed(hideButtons, 5000);
                        }

                    }
                    return true;
                }
            });

            // Fixed dp sizes are applied for two exact densities; other densities keep the XML
            // layout. At DENSITY_XXHIGH the density factor is 3.0, so the 200 by 106 dp preview
            // becomes 600 by 318 px placed 1185 px from the left.
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            if (DisplayMetrics.DENSITY_XXHIGH == displaymetrics.densityDpi) {
                {
                    ViewGroup.LayoutParams chanLayLP = channelsList.getLayoutParams();
                    chanLayLP.width = (int) (displaymetrics.density * 200);
                    channelsList.setLayoutParams(chanLayLP);

                    RelativeLayout.LayoutParams textClockLP = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                    textClockLP.width = (int) (displaymetrics.density * 200);
                    textClockLP.leftMargin = (int) (displaymetrics.density * 395);
                    textClock.setLayoutParams(textClockLP);

                    RelativeLayout.LayoutParams surLayLP = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                    surLayLP.width = (int) (displaymetrics.density * 200);
                    surLayLP.height = (int) (displaymetrics.density * 106);
                    surLayLP.leftMargin = (int) (displaymetrics.density * 395);
                    surfaceView.setLayoutParams(surLayLP);

                    RelativeLayout.LayoutParams curChanLayLP = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
                    curChanLayLP.width = (int) (displaymetrics.density * 200);
                    curChanLayLP.leftMargin = (int) (displaymetrics.density * 395);
                    currentChannelText.setLayoutParams(curChanLayLP);
                }
            }


            // At 560 dpi the factor is 3.5, so the 270 by 136 dp preview becomes 945 by 476 px
            // with a 1750 px left margin, and the category list is 665 px wide.
            if (DisplayMetrics.DENSITY_560 == displaymetrics.densityDpi) {
                {
                    ViewGroup.LayoutParams lp = categoryList.getLayoutParams();
                    lp.width = (int) (displaymetrics.density * 190);
                    categoryList.setLayoutParams(lp);


                    RelativeLayout.LayoutParams textClockLP = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                    textClockLP.width = (int) (displaymetrics.density * 270);
                    textClockLP.leftMargin = (int) (displaymetrics.density * 500);
                    textClock.setLayoutParams(textClockLP);

                    RelativeLayout.LayoutParams chanLayLP = (RelativeLayout.LayoutParams) channelsList.getLayoutParams();
                    chanLayLP.width = (int) (displaymetrics.density * 275);
                    chanLayLP.leftMargin = (int) (displaymetrics.density * 215);
                    channelsList.setLayoutParams(chanLayLP);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                    layoutParams.width = (int) (displaymetrics.density * 270);
                    layoutParams.height = (int) (displaymetrics.density * 136);
                    layoutParams.leftMargin = (int) (displaymetrics.density * 500);
                    surfaceView.setLayoutParams(layoutParams);

                    RelativeLayout.LayoutParams curChanLayLP = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
                    curChanLayLP.width = (int) (displaymetrics.density * 270);
                    curChanLayLP.leftMargin = (int) (displaymetrics.density * 500);
                    curChanLayLP.topMargin = (int) (displaymetrics.density * 190);
                    currentChannelText.setLayoutParams(curChanLayLP);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so the snapped values from the latest onCreate are shared by every instance of this
     * activity.
     */
    static int displayHeight, displayWidth;

    /**
     * Delegates to HomeActivity only on tablets; phones keep their window as set in onCreate.
     */
    public void hideActionBar() {
        if (tabletSize) HomeActivity.hideActionBar(ExoMobileChannelsActivity.this);
    }

    /**
     * destroying is raised before the player is released; releasePlayer does nothing when onPause
     * already released it.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Stretches the surface to MATCH_PARENT with zero margins, moves focus from the lists to the
     * surface so D-pad keys reach onKeyDown, and shows the channel banner.
     */
    void enterFullscreen() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        surfaceView.setLayoutParams(layoutParams);

        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        categoryList.setFocusable(false);
        channelsList.setFocusable(false);

        isFullscreen = true;

        // If the banner is already up, its polling timer is running, so only its start time is
        // refreshed; otherwise a new one-second polling loop is started, which keeps two loops
        // from running together.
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
     * Uptime in milliseconds of the last time the banner was shown or extended; channelInfoTimer
     * hides the banner once this is more than 5000 ms old.
     */
    long lastShowing;

    /**
     * Restores the windowed layout for the current density, returns focus from the surface to the
     * lists and hides the overlay buttons.
     */
    void exitFullscreen() {
        if (!goTofullScreenByKeyPad) {
            try {
                // The bound check covers an index left from a longer list, for example after a
                // search shrank currentLiveChannels.
                if (playingChannelIndex < currentLiveChannels.size())
                    channelsList.setSelection(playingChannelIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        goTofullScreenByKeyPad = false;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Only the two densities set up in onCreate get their exact sizes back; the top margin is
        // restored too because enterFullscreen set it to 0.
        if (DisplayMetrics.DENSITY_XXHIGH == displaymetrics.densityDpi) {
            {
                ViewGroup.LayoutParams lp = channelsList.getLayoutParams();
                lp.width = (int) (displaymetrics.density * 200);
                channelsList.setLayoutParams(lp);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = (int) (displaymetrics.density * 200);
                layoutParams.height = (int) (displaymetrics.density * 106);
                layoutParams.leftMargin = (int) (displaymetrics.density * 395);
                layoutParams.topMargin = (int) (displaymetrics.density * 50);
                surfaceView.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams curChanLayLP = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
                curChanLayLP.width = (int) (displaymetrics.density * 200);
                curChanLayLP.leftMargin = (int) (displaymetrics.density * 395);
                currentChannelText.setLayoutParams(curChanLayLP);


            }

        } else if (DisplayMetrics.DENSITY_560 == displaymetrics.densityDpi) {
            {
                ViewGroup.LayoutParams layoutParams = categoryList.getLayoutParams();
                layoutParams.width = (int) (displaymetrics.density * 190);
                categoryList.setLayoutParams(layoutParams);


                RelativeLayout.LayoutParams chanLayLP = (RelativeLayout.LayoutParams) channelsList.getLayoutParams();
                chanLayLP.width = (int) (displaymetrics.density * 275);
                chanLayLP.leftMargin = (int) (displaymetrics.density * 215);
                channelsList.setLayoutParams(chanLayLP);


                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams1.width = (int) (displaymetrics.density * 270);
                layoutParams1.height = (int) (displaymetrics.density * 136);
                layoutParams1.leftMargin = (int) (displaymetrics.density * 500);
                layoutParams1.topMargin = (int) (displaymetrics.density * 50);
                surfaceView.setLayoutParams(layoutParams1);


                RelativeLayout.LayoutParams curChanLayLP = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
                curChanLayLP.width = (int) (displaymetrics.density * 270);
                curChanLayLP.leftMargin = (int) (displaymetrics.density * 500);
                curChanLayLP.topMargin = (int) (displaymetrics.density * 190);
                currentChannelText.setLayoutParams(curChanLayLP);


            }
        } else {
            // Any other density gets a default 230 by 116 dp preview; only this branch also hides
            // the channel banner.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            layoutParams.width = (int) (displaymetrics.density * 230);
            layoutParams.height = (int) (displaymetrics.density * 116);
            layoutParams.leftMargin = (int) (displaymetrics.density * 430);
            layoutParams.topMargin = (int) (displaymetrics.density * 50);
            channelInfo.setVisibility(View.GONE);
            surfaceView.setLayoutParams(layoutParams);
        }
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        categoryList.setFocusable(true);
        channelsList.setFocusable(true);
        isFullscreen = false;
        // Lists become focusable again and the channel list takes focus, so D-pad navigation
        // resumes on the rows.
        channelsList.requestFocus();
        if (next != null && prev != null && backArrowLayout != null) {
            next.setVisibility(View.GONE);
            prev.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
        hideActionBar();
    }

    /**
     * When the activity started with request code 12219 returns, playback of playingChannel
     * restarts. isInFront is set first because playStream only prepares the source while it is
     * true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            isInFront = true;
            playChannel(playingChannel);

        }
    }

    /**
     * Joins the server base and credentials as path segments: server S, user u, password p and
     * stream 42 give S/u/p/42. No extension is added, so playStream treats such a path as
     * progressive unless the id itself contains m3u8 or mpd.
     */
    private String makeLiveUrl(String streamId) {
        return Constants.ServerName + "/" + sUserName + "/" + sPassword + "/" + streamId;
    }

    /**
     * Cancels any queued error retry, starts the stream, records the channel and fills the
     * fullscreen banner with name, logo, number and a timeshift mark. playInFullscreen is consumed
     * as a one-shot flag: it is reset after every call, including one with a null channel.
     */
    void playChannel(LiveChannels chan) {
        if (chan != null) {
            isErrorOccured = false;


            reconnectHandler.removeCallbacks(replayRunnable);

            // playingChannel is assigned after the stream starts, so while playStream runs it
            // still refers to the previous channel.
            playStream(makeLiveUrl(chan.getStreamId()));

            Log.d("Bala", "ijkVideoView Actually Starts ");
            playingChannel = chan;


            try {
                if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {

                } else {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            channelFullText.setText(chan.getName());
            try {
                // An empty icon path loads the placeholder drawable directly; otherwise the
                // placeholder shows while loading and on error.
                if (chan.getStreamIcon().isEmpty()) {
                    Picasso.with(this).load(R.drawable.placefinal2)
                            .into(channelFullLogo);
                } else {
                    Picasso.with(this).load(chan.getStreamIcon())
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // String concatenation turns a null number into the text null instead of throwing.
            channelFullNumber.setText("" + chan.getNum());
            if (timeShiftLogo != null) {
                // The timeshift mark is hidden only when the archive field is exactly "0"; any
                // other value shows it.
                if (!chan.getTvArchive().equals("0")) {
                    timeShiftLogo.setVisibility(View.VISIBLE);
                } else {
                    timeShiftLogo.setVisibility(View.GONE);
                }
            }

            if (playInFullscreen) {
                enterFullscreen();
            }
        }
        playInFullscreen = false;
    }

    boolean playInFullscreen;

    /**
     * Steps one row down the current list; at the last row it replays the current channel instead
     * of wrapping. With 10 channels and index 9, 10 is not below 10, so channel 9 restarts. In
     * fullscreen the banner is shown or extended the same way as in enterFullscreen.
     */
    void playNextChannel() {
        try {
            if (playingChannelIndex + 1 < currentLiveChannels.size()) {
                playingChannelIndex++;
                playChannel(currentLiveChannels.get(playingChannelIndex));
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
     * Steps one row up; at row 0 the current channel is replayed. In fullscreen the banner is
     * refreshed as for the next channel.
     */
    void playPrevChannel() {
        try {
            if (playingChannelIndex - 1 >= 0) {
                playingChannelIndex--;
                playChannel(currentLiveChannels.get(playingChannelIndex));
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
     * The banner timer polls once a second and hides the banner once 5000 ms have passed since
     * lastShowing; shown at time 0, the check near 5 s is not yet over the limit, so it hides on
     * the check near 6 s. Setting dismissChannelInfoLayout stops further reposting.
     */
    boolean dismissChannelInfoLayout = false;
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null)
                        channelInfo.setVisibility(View.GONE);
                } else {
                    if (!dismissChannelInfoLayout)
                        new Handler().postDelayed(channelInfoTimer, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Set before the replay below because playStream only prepares a source while this is
        // true.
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

            // Cleared before the player is released so that a playStream call arriving while
            // paused builds a source without preparing it.
            isInFront = false;
            // A queued retry is dropped; onResume plays the channel again.
            reconnectHandler.removeCallbacks(replayRunnable);

            releasePlayer();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In fullscreen, D-pad up plays the next row and down the previous. Back in fullscreen first
     * hides a visible banner and then, on a second press, leaves fullscreen; in windowed mode it
     * finishes the activity. Menu enters fullscreen. Keys other than a fullscreen back also reach
     * the default handling.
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
                // Consumed so the default back handling does not also close the activity.
                return true;
            } else {
                this.finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!isFullscreen)
                enterFullscreen();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the player with adaptive track selection, the default load control and extension
     * renderers preferred, scales video to fit and draws into surfaceView. Its listeners show the
     * resolution when ready, flash the banner and queue a retry on error, and inventory tracks
     * once a frame has rendered.
     */
    private void initExoPlayer() {
        // 1. Create a default TrackSelector
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), mTrackSelector, loadControl);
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
                    case Player.STATE_BUFFERING:
                        break;
                    case Player.STATE_IDLE:
                        break;
                    case Player.STATE_ENDED:
                        break;
                    case Player.STATE_READY:
                        // getVideoFormat returns null when no video track is playing; the catch
                        // absorbs the exception that dereference would raise.
                        if (mExoPlayer != null && channelResolutionTv != null) {
                            try {
                                videoResolutionIs = mExoPlayer.getVideoFormat().width + " x " + mExoPlayer.getVideoFormat().height;
                                channelResolutionTv.setText(videoResolutionIs);
                            } catch (Exception e) {
                                e.printStackTrace();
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

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d(TAG, "onPlayerError: called " + retryPlayer);
                // The banner is flashed for 2 seconds only when it is hidden, so a banner already
                // on its own timer is left alone.
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                        }
                    }, 2000);
                }

                // retry the current channel after a short delay
                if (mExoPlayer != null && playingChannel != null) {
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

            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "play");
                retryPlayer = 0;
                // Mapped track info is read after the first frame, when tracks have been selected
                // for the current source.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mappedTrackInfo);
            }
        });
    }

    /**
     * Walks every renderer, each of its track groups and each format in a group, adding one entry
     * per format to the list for the renderer type. Subtitles skip CEA-608 formats and are
     * labelled by language, audio by language, video by bitrate; a renderer with two groups of
     * three bitrates yields six video entries. The lists are reset first, so null track info
     * leaves them empty rather than stale.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();
        if (mappedTrackInfo == null) return;

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            for (int track = 0; track < trackGroups.length; track++) {
                TrackGroup tg = trackGroups.get(track);
                for (int formatIndex = 0; formatIndex < tg.length; formatIndex++) {

                    Format format = tg.getFormat(formatIndex);
                    switch (mExoPlayer.getRendererType(i)) {
                        case C.TRACK_TYPE_TEXT://TrackGroups of text type contain subtitles information.
                            if (!format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                                subtitleRenderIndex = i;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(track, trackGroups, i, format.language));
                            }
                            break;
                        case C.TRACK_TYPE_AUDIO://TrackGroups of audio type contain audio language information.
                            audioRenderIndex = i;
                            exoAudioTrackClasses.add(new ExoTrackClass(track, trackGroups, i, format.language));
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = i;
                            exoVideoTrackClasses.add(new ExoTrackClass(track, trackGroups, i, String.valueOf(format.bitrate)));
                            break;
                    }
                }

            }

        }
        // When any subtitle exists, an extra entry with index -1 and no groups is put at position
        // 0, ahead of the real tracks.
        if (exoSubtitleTrackClasses.size() > 0) {
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));
        }
        mTracksReady = true;
    }

    private boolean mTracksReady = false;

    /**
     * Creates the player on first use and stops any previous stream, then picks the source type
     * from the last path segment by substring: m3u8 or m3u in either of the listed cases gives
     * HLS, mpd gives DASH, anything else progressive. A path ending in 7.m3u8 is HLS; one ending
     * in 42 is progressive.
     */
    public final void playStream(String path) {
        if (mExoPlayer == null) {
            initExoPlayer();
        }
        // Stopping before the new source is prepared ends the previous channel's loading and
        // playback.
        mExoPlayer.stop();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        //create data source for stream
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(new OkHttpClient(), Util.getUserAgent(this, "com.google.android.exoplayer2.core")));
        //Set extractor for parsing stream
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // These TS flags let playback start on keyframes that are not IDR frames and split access
        // units even when the stream lacks delimiter markers.
        extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
        String fileExt = Uri.parse(path).getLastPathSegment();
        BaseMediaSource mediaSource;
        if (fileExt.contains("m3u8") || fileExt.contains("m3u") || fileExt.contains("M3U8") || fileExt.contains("M3U")) {
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            mediaSource = new HlsMediaSource.Factory(defaultDataSourceFactory).setExtractorFactory(hlsExtractorFactory).createMediaSource(Uri.parse(path));
        } else if (fileExt.contains("mpd") || fileExt.contains("MPD")) {
            mediaSource = new DashMediaSource.Factory(defaultDataSourceFactory).createMediaSource(Uri.parse(path));
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(Uri.parse(path));
        }
        // While the activity is in the background the source is built and discarded; the channel
        // is prepared again on resume.
        if (isInFront) {
            mExoPlayer.prepare(mediaSource);
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Stops, releases and nulls the player so the next playStream builds a new one; a second call
     * does nothing.
     */
    public void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * The three track getters return null before analyzeTracks has run for the first time.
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
     * Requests the category list; a fresh parameter map is used so earlier requests keep their own
     * snapshot.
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


    public void showLoading() {

    }

    public void cancelLoading() {

    }


    /**
     * POSTs the form to the server's API path and expects a JSON array of categories.
     * liveCategories is rebuilt from it, the category list adapter is replaced, row 1 selected,
     * and the streams of the first kept category requested. If every category is dropped, get(0)
     * throws and the catch leaves the channel list unloaded.
     */
    private void getTvCategoriesPleaseVolley() {

        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            PlayerCatDatabase catDB = new PlayerCatDatabase(ExoMobileChannelsActivity.this);
                            Vector<String> catNames = catDB.getCategoryData("catptable");

                            JSONArray catArray = new JSONArray(response);
                            ChannelManager1.liveCategories.clear();
                            for (int i = 0; i < catArray.length(); i++) {
                                JSONObject json_data = catArray.getJSONObject(i);

                                // Names are lower-cased before matching, so Adult, ADULTS and
                                // Adult Movies are all dropped. The locked test looks for the
                                // server name joined directly to the category name: on server S, a
                                // stored SMovies hides Movies.
                                LiveCategory item = LiveCategory.FROMJson(json_data);

                                // adult and locked categories are skipped
                                if (item.getCatName().toLowerCase().contains("adults") || item.getCatName().toLowerCase().contains("adult")) {

                                } else if (catNames.contains(Constants.ServerName + item.getCatName())) {

                                } else {
                                    ChannelManager1.liveCategories.add(item);
                                }

                            }
                            categoryList.setAdapter(new ChannelCustomArrayAdapter55(ExoMobileChannelsActivity.this, ChannelManager1.getLiveCatString(ExoMobileChannelsActivity.this)));

                            // Row 1 is selected because row 0 is favourites; it matches
                            // liveCategories.get(0), whose streams are requested next.
                            categoryList.setSelection(1);

                            paramHash = new HashMap<String, String>();
                            paramHash.clear();
                            paramHash.put("username", Constants.ServerUserName);
                            paramHash.put("password", Constants.ServerPassword);
                            paramHash.put("action", "get_live_streams");
                            paramHash.put("category_id", ChannelManager1.liveCategories.get(0).getCatId());
                            getTvChannelsPleaseVolley();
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
            final HashMap<String, String> paramHash = ExoMobileChannelsActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams()

            {
                // Without parameters the request is sent with no form body.
                if (paramHash == null)
                    return null;

                // Copies the snapshot into a new map, so Volley's encoding never iterates the
                // shared one.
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

        // 10 second timeout, one retry and a backoff multiplier of 1: the retry waits 10000 +
        // 10000 × 1 = 20000 ms before giving up.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1));

        // Caching is off so every category or channel load asks the server again.
        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }

    public void showLockDialog(final LiveCategory curLiveCat) {
    }

    /**
     * Reloads the favourite names for this server from the database; only a flag of "yes", in any
     * letter case, also redraws the channel list.
     */
    private void updateFavChannelsNamesList(String flag) {
        try {
            if (playerFavChannelsDB != null) {
                ChannelManager1.favChannelsNamesList.clear();
                List<LiveChannels> myFavStreamsList = playerFavChannelsDB.getFavChannelsData(Constants.ServerName);
                for (LiveChannels myFavStream : myFavStreamsList) {
                    ChannelManager1.favChannelsNamesList.add(myFavStream.getName());
                }
            }
            if (flag.equalsIgnoreCase("yes")) {
                channelsOneAdapter.notifyDataSetChanged();
                channelsList.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for category clicks: refills currentLiveChannels in place from the JSON array and keeps
     * the existing adapter, selecting row 0 without starting playback. Parameters, retry policy
     * and caching match the category request.
     */
    private void getTvChannelsOnlyPleaseVolley() {

        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            currentLiveChannels.clear();
                            JSONArray channelsArray = new JSONArray(response);
                            for (int i = 0; i < channelsArray.length(); i++) {
                                JSONObject json_data = channelsArray.getJSONObject(i);

                                currentLiveChannels.add(LiveChannels.FROMJson(json_data));
                            }
                            ChannelManager1.updateLiveChannelsPlease(currentLiveChannels);
                            channelsOneAdapter.notifyDataSetChanged();
                            channelsList.invalidate();
                            channelsList.setSelection(0);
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
            final HashMap<String, String> paramHash = ExoMobileChannelsActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams()

            {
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

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1));

        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }

    /**
     * Used only for the first load: refills currentLiveChannels, builds the channel adapter over
     * it, focuses the list and plays row 0. Later category loads reuse this adapter through
     * getTvChannelsOnlyPleaseVolley.
     */
    private void getTvChannelsPleaseVolley() {

        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            currentLiveChannels.clear();
                            JSONArray channelsArray = new JSONArray(response);
                            for (int i = 0; i < channelsArray.length(); i++) {
                                JSONObject json_data = channelsArray.getJSONObject(i);

                                currentLiveChannels.add(LiveChannels.FROMJson(json_data));
                            }
                            ChannelManager1.updateLiveChannelsPlease(currentLiveChannels);
                            // The adapter wraps the same Vector, which is why later refills only
                            // need notifyDataSetChanged.
                            channelsOneAdapter = new MobileChannelsOneAdapter(ExoMobileChannelsActivity.this, R.layout.text_item49, currentLiveChannels);
                            channelsOneAdapter.notifyDataSetChanged();
                            channelsList.setAdapter(channelsOneAdapter);
                            channelsList.requestFocus();
                            channelsList.setSelection(0);
                            if (currentLiveChannels != null && !currentLiveChannels.isEmpty()) {
                                // Row 0 becomes the playing index so next and previous step from
                                // the first channel.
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
            final HashMap<String, String> paramHash = ExoMobileChannelsActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams()

            {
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

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1));

        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }

    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Builds the search dialog. OK with empty text shows a short toast and leaves the dialog open;
     * otherwise it closes the dialog and filters the channel list with the typed text.
     */
    public void showSearchDialog() {
        try {

            final Dialog searchDialog = new Dialog(this);

            View dialogView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            EditText searchET = dialogView.findViewById(R.id.search_et);
            Button dialogButtonOK = dialogView.findViewById(R.id.search_ok_button);
            Button dialogButtonCancal = dialogView.findViewById(R.id.search_cancel_button);

            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(dialogView);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            dialogButtonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchET != null && searchET.getText().toString().isEmpty()) {
                        Toast.makeText(ExoMobileChannelsActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (searchDialog.isShowing())
                            searchDialog.dismiss();
                        searchChannels(searchET.getText().toString());
                    }

                }
            });
            dialogButtonCancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchDialog.isShowing())
                        searchDialog.dismiss();
                }
            });
            searchDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Refills currentLiveChannels with channels from ChannelManager1 whose name contains the text,
     * both sides lower-cased: "news" keeps "World News" and "NEWSROOM". Empty text changes
     * nothing, and playingChannelIndex is not remapped to the filtered rows.
     */
    private void searchChannels(String searchText) {
        try {
            if (searchText.length() != 0) {
                currentLiveChannels.clear();


                for (LiveChannels liveChannels : ChannelManager1.getLiveChannelsPlease()) {

                    if (liveChannels.getName().toLowerCase().contains(searchText.toString().toLowerCase()))
                        currentLiveChannels.add(liveChannels);
                }
                channelsOneAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Fades out and hides the next, previous and back controls, but only while still fullscreen;
     * exitFullscreen hides them itself when leaving.
     */
    private Runnable hideButtons = new Runnable() {
        @Override
        public void run() {
            Log.d("LEE", "here");
            if (isFullscreen) {
                next.startAnimation(animationFadeOut);
                prev.startAnimation(animationFadeOut);
                backArrowLayout.startAnimation(animationFadeOut);
                next.setVisibility(View.GONE);
                prev.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }

        }
    };
}
