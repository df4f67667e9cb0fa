/*
 * Runs a TV-series browser with a category list beside a grid of series, filled from one server
 * endpoint through Volley POST requests whose "action" parameter picks what comes back. onCreate
 * chooses a TV or phone layout, wires the key, focus and click listeners, then calls
 * loadPlayerSeries; its category response loads the first category's series and creates the grid
 * adapter that every later refresh reuses. The grid is backed by the currentChannels vector, which
 * is refilled in place for server categories, Favorites, History and searches and then announced
 * with notifyDataSetChanged. Each request reads its parameters from the shared paramHash field,
 * which callers fill just before building it. Selecting a series fetches its info into a side
 * panel, clicking opens a detail screen under request code 7274, and long-clicking edits the local
 * favorite or history databases.
 */
package com.daldelor.classictv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daldelor.classictv.Adapter.CustomArrayAdapterTv;
import com.daldelor.classictv.Adapter.TvSeriesOneAdapter;
import com.daldelor.classictv.Adapter.TvSeriesOneSeasonAdapter;
import com.daldelor.classictv.Databases.FavSeriesDb;
import com.daldelor.classictv.Databases.HistorySeriesDb;
import com.daldelor.classictv.Databases.PlayerCatDatabase;
import com.daldelor.classictv.Models.EpisodeChannels;
import com.daldelor.classictv.Models.SeasonChannels;
import com.daldelor.classictv.Models.TvSeriesCategory;
import com.daldelor.classictv.Models.TvSeriesChannels;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all screen state in fields shared by the view listeners, the Volley callbacks and the
 * clock runnable, all of which run on the main thread, so none of these fields are guarded.
 */
public class TvSeriesOneActivity extends AppCompatActivity {

    private static final String TAG = "TvSeriesOneActivity";
    ListView catsList;
    GridView chanList;
    int indexIs;
    /**
     * Created only in getTvSeriesDataVolley. The other refresh paths (category clicks, dialogs,
     * searches and results) call notifyDataSetChanged on it, so they rely on that first series
     * load having finished; before it finishes, those calls throw and land in the surrounding
     * catch blocks.
     */
    TvSeriesOneAdapter seriesAdapter;
    /**
     * Rebuilt each time the season dialog opens, over seasonsList.
     */
    TvSeriesOneSeasonAdapter tvSeriesSeasonAdapter;
    /**
     * Set together with favoriteClicked by the category click handler. Row 0 sets favoriteClicked,
     * row 1 sets historyClicked, any other row clears both. Long-click dialogs and
     * onActivityResult branch on the pair.
     */
    boolean historyClicked = false;
    /**
     * Backing list of seriesAdapter. It is cleared and refilled in place and never replaced, so
     * the adapter keeps pointing at the same vector across category, favorite, history and search
     * reloads.
     */
    Vector<TvSeriesChannels> currentChannels = new Vector<>();
    /**
     * Season labels shown by tvSeriesSeasonAdapter, refilled before each season dialog.
     */
    Vector<String> seasonsList = new Vector<>();
    /**
     * Feed the "X / Y" counter. selChannelPos is 1-based, so selecting grid position 4 shows "5 /
     * Y"; totalCategoryItems is the size of currentChannels after the last reload.
     */
    int selChannelPos, totalCategoryItems;
    TextView channelsCountTv;
    HorizontalScrollView horizontalScrollView;
    LinearLayout groupInfoLayout;
    /**
     * True between a grid long-click and the closing of its dialog; onItemClick returns early
     * while it is set.
     */
    boolean onLongClick = false;
    ImageView searchButton, poster;
    TextView chanCategory;
    RelativeLayout mainBack;
    boolean favoriteClicked = false;
    Utils checkUtils;
    HistorySeriesDb historySeriesDb;
    FavSeriesDb favSeriesDb;
    /**
     * Set when Back is pressed on the grid, so the next Back in onKeyDown only clears it instead
     * of finishing the activity.
     */
    boolean isFocusOnVOD;
    TextView vodDateTv;
    /**
     * Parameters for the next request. Each request copies this reference into its own field when
     * it is built, so callers assign a fresh map right before each call.
     */
    HashMap<String, String> paramHash;
    /**
     * Stops setDateTime from scheduling itself again once onDestroy has run.
     */
    boolean destroying;
    /**
     * Series id of the item whose favorite dialog was opened last.
     */
    String selectedSeriesStreamId = "";
    /**
     * Info-panel views bound in init and filled by showSelectedSeriesInfoVolley.
     */
    TextView movieName, genre, age, year, length, director, actors, description;
    RatingBar ratingBar;
    String seriesStreamId = "";
    /**
     * Filled from "info" responses, with "n/a" for any missing key; getSeriesInfoVolley passes
     * them on as extras to the detail screen.
     */
    String youtubeTrailer = "";
    String seriesName = "";
    String seriesImage = "";
    String seriesGenre = "";
    String seriesPlot = "";
    String seriesCast = "";
    String seriesDirector = "";
    String releaseDate = "";
    String seriesRating = "";
    String coverBack = "";
    UiModeManager uiModeManager;
    /**
     * Read from a boolean resource, so its value depends on the resource qualifiers of the running
     * device.
     */
    boolean tabletSize;
    /**
     * Filled once in onCreate. Its densityDpi is reused by each isItSmartTv check in this class.
     */
    DisplayMetrics metrics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before the window flags below, which differ for tablets.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        //Find screen size
        metrics = new DisplayMetrics();
        // The metrics are needed before the layout can be chosen, because isItSmartTv takes
        // densityDpi.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "onCreate: " + tabletSize + " " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // Every later findViewById depends on this choice. Both layouts must provide the ids used
        // here, or the views come back null.
        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
            setContentView(R.layout.activity_tv_series_one_tv);

        } else {
            setContentView(R.layout.activity_tv_series_one);

        }

        // Both branches keep the screen on and go fullscreen; only the tablet branch also hides
        // the action bar and system UI.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideActionBar(TvSeriesOneActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            mainBack = findViewById(R.id.top_relative_layout);
            // The background drawable is decoded afresh on each load and kept in neither Glide's
            // memory cache nor its disk cache.
            Glide
                    .with(this)
                    .load(R.drawable.back113)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)

                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // Applied only when Glide delivers the drawable. Until then,
                            // onLoadStarted has already painted a plain colour.
                            mainBack.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            // Shows the settings colour while the image loads, so the screen never
                            // flashes an empty background.
                            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesOneActivity.this, R.color.colorSettingBackground));

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // A failed load leaves the same plain colour as the loading state.
                            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesOneActivity.this, R.color.colorSettingBackground));

                        }

                        // Left empty, so clearing the target keeps whatever background is already
                        // set.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            // If Glide setup throws, the screen falls back to the same plain colour as a failed
            // load.
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Must run after setContentView, because it looks up the info-panel views in the chosen
        // layout.
        init();

        checkUtils = new Utils();
        currentChannels.clear();
        groupInfoLayout = findViewById(R.id.group_info_layout);

        // Both databases must exist before updateFavouriteSeriesIdsList runs; that method skips
        // its reload when favSeriesDb is null.
        favSeriesDb = new FavSeriesDb(this);
        historySeriesDb = new HistorySeriesDb(this);

        chanCategory = findViewById(R.id.channels_category);

        //update favorite channel ids
        updateFavouriteSeriesIdsList("no");

        // Keeps the soft keyboard hidden when the screen opens, since the first focus goes to the
        // category list.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        try {
            // The header shows 24-hour time, a bar, then weekday, day, month name and year in the
            // device locale.
            vodDateTv = findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String timeIs = simpleTimeFormat.format(calendar.getTime());
            String dateIs = simpleDateFormat.format(calendar.getTime());

            vodDateTv.setText(timeIs + " | " + dateIs);

            // The first refresh comes after 20000 ms (20 s). From then on setDateTime posts itself
            // again at the same interval until destroying is set.
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        horizontalScrollView = findViewById(R.id.hor_scroll_view);
        searchButton = findViewById(R.id.search_btn);
        // The search button stays hidden until focus moves into the grid; the DPAD_RIGHT handler
        // reveals it.
        searchButton.setVisibility(View.INVISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //current channels searching
                showSearchDialog();

            }
        });

        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.vod_chan_list);
        channelsCountTv = findViewById(R.id.channels_count);


        // Back on the grid scrolls the panel left to the categories and hides the group info. It
        // also sets isFocusOnVOD, so that onKeyDown swallows this press instead of finishing.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        isFocusOnVOD = true;
                        horizontalScrollView.setSmoothScrollingEnabled(true);
                        horizontalScrollView.arrowScroll(View.FOCUS_LEFT);
                        if (groupInfoLayout != null) {
                            groupInfoLayout.setVisibility(View.GONE);
                        }

                    }

                }
                // Returning false leaves the event unconsumed, so the key handling can still reach
                // onKeyDown.
                return false;
            }
        });

        // DPAD_RIGHT on the category list jumps focus to the first series and scrolls the panel
        // right.
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d(TAG, "onKey: calls");
                            // Selecting position 0 before requesting focus makes the grid open on
                            // its first item rather than on the last one used.
                            chanList.setSelection(0);
                            chanList.requestFocus();
                            horizontalScrollView.setSmoothScrollingEnabled(true);
                            horizontalScrollView.arrowScroll(View.FOCUS_RIGHT);
                            if (groupInfoLayout != null) {
                                groupInfoLayout.setVisibility(View.VISIBLE);
                            }

                            // The search button appears 700 ms after the jump, once the scroll has
                            // had time to move the grid into view.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (searchButton != null) {
                                        searchButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 700);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Unconsumed, so the list's own key handling also runs alongside this move.
                return false;
            }
        });

        // Whenever focus returns to the categories, the grid-only controls (group info and search)
        // are hidden.
        catsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }

                    searchButton.setVisibility(View.INVISIBLE);
                }

            }
        });

        // Explicit focus links let D-pad left and right move between the two lists even when the
        // layout places them apart.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);
        // The category request finishes asynchronously on the main thread after onCreate returns,
        // so the listeners registered below are in place before any response touches the lists.
        loadPlayerSeries();

        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {


                    // Moving through categories also clears a long-click flag that a dialog did
                    // not reset.
                    onLongClick = false;
                    searchButton.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens the detail screen for the tapped series, using the fields already held in the
        // grid's list.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // After a long-click the release can still deliver a click; this flag keeps
                    // that click from opening the detail screen over the long-click dialog.
                    if (onLongClick) {
                        return;
                    }

                    // Grid positions index currentChannels directly, which holds because the
                    // adapter is built on that same vector.
                    TvSeriesChannels channels = currentChannels.get(position);
                    // Hands the chosen series to ChannelManager1 before the detail screen starts.
                    ChannelManager1.setPlayerSeriesChannel(channels);
                    Intent intent = new Intent(TvSeriesOneActivity.this, TvSeriesM3uDetailActivity.class);
                    intent.putExtra("seriesName", channels.getName());
                    intent.putExtra("seriesImage", channels.getCover());
                    intent.putExtra("releaseDate", channels.getReleaseDate());
                    intent.putExtra("seriesRating", channels.getRating());
                    intent.putExtra("youtube", channels.getYoutubeTrailer());
                    intent.putExtra("series_stream_id", channels.getSeriesId());
                    // Request code 7274 is matched in onActivityResult, which then refreshes the
                    // favorites state.
                    startActivityForResult(intent, 7274);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A long-click asks for confirmation before changing stored data: a delete while History
        // is shown, otherwise an add or remove on Favorites.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Cleared again by whichever dialog button closes the dialog, or by a category
                // selection.
                onLongClick = true;

                if (historyClicked) {
                    //if on history
                    final TvSeriesChannels curCh = currentChannels.get(position);
                    if (curCh != null) {
                        final Dialog historyDialog = new Dialog(TvSeriesOneActivity.this);
                        View view2 = getLayoutInflater().inflate(R.layout.app_history_dialog, null);

                        historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        historyDialog.setContentView(view2);

                        try {
                            historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView historyText = view2.findViewById(R.id.history_text);
                        Button dialogYes = view2.findViewById(R.id.dialog_yes);
                        Button dialogNo = view2.findViewById(R.id.dialog_no);
                        // Not cancelable, so only Yes or No can close the dialog, and both reset
                        // onLongClick.
                        historyDialog.setCancelable(false);

                        historyText.setText("Do you want to delete " + curCh.getName() + " from history?");

                        dialogYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (historySeriesDb != null) {
                                        //remove item from history db
                                        historySeriesDb.deleteHistoryChannel(curCh, Constants.ServerName);

                                        //update history items
                                        currentChannels.clear();
                                        // Reloads History from the database after the delete,
                                        // rather than removing the entry from the list in memory.
                                        Vector<TvSeriesChannels> historyChannels = historySeriesDb.getHistoryChannelsData(Constants.ServerName);
                                        if (historyChannels != null && !historyChannels.isEmpty()) {
                                            // The database order is reversed for display: rows A,
                                            // B, C come back and the grid shows C, B, A.
                                            for (int i = historyChannels.size() - 1; i >= 0; i--) {
                                                TvSeriesChannels channels = historyChannels.get(i);
                                                currentChannels.add(channels);
                                            }
                                        }
                                        // Passing the new set to ChannelManager1 makes a later
                                        // search look only through these entries.
                                        ChannelManager1.updateSeriesPlease(currentChannels);
                                        seriesAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        catsList.clearFocus();

                                        try {
                                            // The counter restarts at 1 of the new size; the grid
                                            // selection itself is not moved here.
                                            selChannelPos = 1;
                                            totalCategoryItems = currentChannels.size();
                                            if (channelsCountTv != null) {
                                                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Reset before dismissing, so the next click on the grid is
                                    // handled normally.
                                    onLongClick = false;

                                    if (historyDialog != null && historyDialog.isShowing()) {
                                        historyDialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        dialogNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    onLongClick = false;
                                    if (historyDialog != null && historyDialog.isShowing()) {
                                        historyDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });


                        historyDialog.show();

                    }

                } else {
                    final TvSeriesChannels ch = currentChannels.get(position);
                    if (ch != null) {
                        final Dialog favDialog = new Dialog(TvSeriesOneActivity.this);
                        View favView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);

                        favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        favDialog.setContentView(favView);

                        try {
                            favDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView favText = favView.findViewById(R.id.fav_text);
                        Button dialogOkay = favView.findViewById(R.id.dialog_okay);
                        Button dialogCancel = favView.findViewById(R.id.dialog_cancel);

                        // Recorded whichever dialog variant follows.
                        selectedSeriesStreamId = ch.getSeriesId();

                        // While Favorites is shown, the only action offered is removal, after
                        // which the list is rebuilt.
                        if (favoriteClicked) {
                            //if on favorite
                            favDialog.setCancelable(false);

                            favText.setText("Do you want to remove " + ch.getName() + " from Favorite?");
                            dialogOkay.setText("Remove");

                            dialogOkay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (favSeriesDb != null) {
                                            //remove from fav db
                                            favSeriesDb.deleteFavSeries(ch, Constants.ServerName);

                                            //modify current Channels
                                            currentChannels.clear();
                                            // The cached favorite ids are rebuilt from the same
                                            // database read, so the ids and the grid rows stay in
                                            // step.
                                            ChannelManager1.favSeriesIdsList.clear();
                                            Vector<TvSeriesChannels> favData = favSeriesDb.getFavSeriesData(Constants.ServerName);
                                            for (TvSeriesChannels channels : favData) {
                                                currentChannels.add(channels);
                                                ChannelManager1.favSeriesIdsList.add(channels.getSeriesId());
                                            }

                                            // Search scope now matches the reduced favorites list.
                                            ChannelManager1.updateSeriesPlease(currentChannels);
                                            seriesAdapter.notifyDataSetChanged();
                                            chanList.invalidate();
                                            catsList.clearFocus();
                                            Toast.makeText(TvSeriesOneActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                                            try {
                                                // Counter reset to 1 of the new favorites count, the
                                                // same rule as the other reloads.
                                                selChannelPos = 1;
                                                totalCategoryItems = currentChannels.size();
                                                if (channelsCountTv != null) {
                                                    channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Runs even if the removal threw, so the grid never stays
                                    // blocked against clicks.
                                    onLongClick = false;
                                    if (favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }

                                }
                            });

                            // Closes the dialog without changing the favorites.
                            dialogCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        onLongClick = false;

                                        if (favDialog.isShowing()) {
                                            favDialog.dismiss();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            favDialog.show();
                        } else {
                            //on other playlists
                            favDialog.setCancelable(false);

                            // The dialog text is chosen from the database state at the moment it
                            // opens: remove if the series is already stored, add if it is not.
                            if (favSeriesDb != null) {
                                boolean alreadyExit = favSeriesDb.checkAlreadyExist(ch.getSeriesId(), Constants.ServerName);
                                if (alreadyExit) {
                                    favText.setText("Do you want to remove " + ch.getName() + " from Favourite?");
                                    dialogOkay.setText("Remove");
                                } else {
                                    favText.setText("Do you want to add " + ch.getName() + " to Favourite?");
                                    dialogOkay.setText("Add");
                                }
                            }

                            dialogOkay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (favSeriesDb != null) {
                                        // The state is checked again on click, so the button acts
                                        // on what is stored then, not on what the label said.
                                        boolean alreadyExit = favSeriesDb.checkAlreadyExist(ch.getSeriesId(), Constants.ServerName);
                                        if (alreadyExit) {
                                            //remove from fav db
                                            favSeriesDb.deleteFavSeries(ch, Constants.ServerName);
                                            Toast.makeText(TvSeriesOneActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        } else {
                                            // Adds the series to the favorites table under the
                                            // current server name.
                                            favSeriesDb.insertCatData(ch, Constants.ServerName);
                                            Toast.makeText(TvSeriesOneActivity.this.getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                        }
                                        // "yes" also refreshes the grid, so each row's favorite
                                        // state redraws from the rebuilt id list.
                                        updateFavouriteSeriesIdsList("yes");
                                    }

                                    // Runs outside any try, so it is reached only if the database
                                    // calls above do not throw.
                                    onLongClick = false;
                                    if (favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }

                                }
                            });

                            dialogCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        onLongClick = false;
                                        if (favDialog.isShowing()) {
                                            favDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                            favDialog.show();

                        }
                    }
                }

                // Returning false means the long-click is not consumed, which is why onItemClick
                // checks onLongClick.
                return false;
            }
        });

        // Each D-pad move over the grid sends a get_series_info request for that series. With
        // several requests in flight, whichever response arrives last fills the panel.
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    TvSeriesChannels channels = currentChannels.get(position);
                    if (channels != null) {
                        try {
                            // A new map is assigned so that a request already built keeps its own
                            // copy of the parameters.
                            paramHash = new HashMap<>();
                            paramHash.clear();
                            paramHash.put("username", Constants.ServerUserName);
                            paramHash.put("password", Constants.ServerPassword);
                            // This action returns the "info" object that
                            // showSelectedSeriesInfoVolley reads.
                            paramHash.put("action", "get_series_info");
                            paramHash.put("series_id", channels.getSeriesId());
                            showSelectedSeriesInfoVolley();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // Converts the 0-based position to the counter's 1-based value; the total
                        // keeps its last value.
                        selChannelPos = position + 1;
                        if (channelsCountTv != null) {
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Rows 0 and 1 are Favorites and History, filled from local databases. Any other row
        // requests that category's series from the server.
        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // The header copies the tapped row's label, so it matches the row's text
                    // whatever list is shown.
                    TextView textView = view.findViewById(R.id.label);
                    if (textView != null && chanCategory != null) {
                        chanCategory.setText("" + textView.getText().toString());
                    }

                    // Cleared before any branch. For a server category, the grid keeps showing the
                    // old rows until the response refills this vector and notifies the adapter.
                    currentChannels.clear();
                    // Favorites rebuilds both the grid list and the cached favorite ids from a
                    // single database read.
                    if (position == 0) {
                        historyClicked = false;
                        favoriteClicked = true;
                        //for favourite

                        ChannelManager1.favSeriesIdsList.clear();
                        // Only favorites saved under the current server name are returned.
                        Vector<TvSeriesChannels> favData = favSeriesDb.getFavSeriesData(Constants.ServerName);
                        for (TvSeriesChannels channels : favData) {
                            currentChannels.add(channels);
                            ChannelManager1.favSeriesIdsList.add(channels.getSeriesId());
                        }
                        // Limits later searches to the favorites.
                        ChannelManager1.updateSeriesPlease(currentChannels);

                        // "no" skips the adapter refresh inside that method, because this branch
                        // notifies the adapter just below.
                        updateFavouriteSeriesIdsList("no");

                        seriesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        // Selection goes back to the first row, matching the counter reset below.
                        chanList.setSelection(0);

                        try {
                            selChannelPos = 1;
                            totalCategoryItems = currentChannels.size();
                            if (channelsCountTv != null) {
                                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (position == 1) {
                        // History is shown newest-first by walking the database rows backwards.
                        historyClicked = true;
                        favoriteClicked = false;

                        if (historySeriesDb != null) {
                            Vector<TvSeriesChannels> historyChannels = historySeriesDb.getHistoryChannelsData(Constants.ServerName);
                            if (historyChannels != null && !historyChannels.isEmpty()) {
                                // Example: three rows stored in order 0, 1, 2 are shown in order
                                // 2, 1, 0.
                                for (int i = historyChannels.size() - 1; i >= 0; i--) {
                                    TvSeriesChannels channels = historyChannels.get(i);
                                    currentChannels.add(channels);
                                }
                            }
                            // If historySeriesDb is null, this whole block is skipped and the
                            // cleared list is never announced to the adapter.
                            ChannelManager1.updateSeriesPlease(currentChannels);
                            seriesAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);

                            try {
                                selChannelPos = 1;
                                totalCategoryItems = currentChannels.size();
                                if (channelsCountTv != null) {
                                    channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        // Rows from 2 on map to tvSeriesCategories at index row − 2: row 5
                        // requests the category at index 3.
                        historyClicked = false;
                        favoriteClicked = false;
                        paramHash = new HashMap<>();
                        paramHash.clear();
                        paramHash.put("username", Constants.ServerUserName);
                        paramHash.put("password", Constants.ServerPassword);
                        paramHash.put("action", "get_series");
                        paramHash.put("category_id", ChannelManager1.tvSeriesCategories.get(position - 2).getCatId());
                        // This variant reuses the existing seriesAdapter and drops its response if
                        // Favorites or History has been picked since this call.
                        getTvSeriesDataOnlyVolley();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Sends the get_series_info request prepared by the grid selection handler and fills the info
     * panel and poster from the "info" object of the reply.
     */
    private void showSelectedSeriesInfoVolley() {

        // Every request in this class posts to ServerName + seriesCatDataURL; only the "action"
        // form field tells the server what to return.
        final StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, Constants.ServerName + Constants.seriesCatDataURL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If the reply has no "info" object, getJSONObject throws, the outer catch
                    // absorbs it, and the panel keeps its previous values.
                    JSONObject infoObj = jsonObject.getJSONObject("info");

                    // Each missing key becomes "n/a", so the fields below always receive a
                    // non-null string.
                    if (infoObj.has("name")) {
                        seriesName = infoObj.getString("name");
                    } else {
                        seriesName = "n/a";
                    }

                    if (infoObj.has("cover")) {
                        seriesImage = infoObj.getString("cover");
                    } else {
                        seriesImage = "n/a";
                    }

                    if (infoObj.has("genre")) {
                        seriesGenre = infoObj.getString("genre");
                    } else {
                        seriesGenre = "n/a";
                    }
                    if (infoObj.has("plot")) {
                        seriesPlot = infoObj.getString("plot");
                    } else {
                        seriesPlot = "n/a";
                    }
                    if (infoObj.has("cast")) {
                        seriesCast = infoObj.getString("cast");
                    } else {
                        seriesCast = "n/a";
                    }
                    if (infoObj.has("rating")) {
                        seriesRating = infoObj.getString("rating");
                    } else {
                        seriesRating = "n/a";
                    }
                    if (infoObj.has("director")) {
                        seriesDirector = infoObj.getString("director");
                    } else {
                        seriesDirector = "n/a";
                    }
                    if (infoObj.has("releaseDate")) {
                        releaseDate = infoObj.getString("releaseDate");
                    } else {
                        releaseDate = "n/a";
                    }

                    try {
                        // A non-empty cover value is loaded into the poster with the blue
                        // placeholder shown meanwhile. An empty value shows only the placeholder.
                        if (seriesImage != null && !seriesImage.isEmpty()) {
                            Picasso.with(TvSeriesOneActivity.this).load(seriesImage).fit().placeholder(R.drawable.placeholderblue1)
                                    .into(poster);
                        } else {
                            Picasso.with(TvSeriesOneActivity.this).load(R.drawable.placeholderblue1).fit()
                                    .into(poster);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    movieName.setText(seriesName);
                    // Neither value is read from this response, so both are blanked rather than
                    // left over from the previous series.
                    age.setText("");
                    genre.setText(seriesGenre);
                    year.setText(releaseDate);
                    length.setText("");
                    director.setText("" + seriesDirector);
                    actors.setText("" + seriesCast);
                    description.setText(seriesPlot);

                    try {
                        Log.d(TAG, "onCreateView: " + seriesRating);
                        // "null", an empty string and "N/A" in any letter case all give 0 stars.
                        // Any other value is parsed and halved: "8.4" becomes 4.2 on the bar.
                        if (seriesRating != null && !seriesRating.equals("null") && !seriesRating.isEmpty()) {
                            if (!seriesRating.equalsIgnoreCase("N/A")) {
                                // A non-numeric rating throws here, the inner catch absorbs it,
                                // and the bar keeps its previous value.
                                float ratIs = Float.parseFloat(seriesRating);
                                ratIs = (ratIs / 2);
                                Log.d(TAG, "onCreateView: " + ratIs);
                                ratingBar.setRating(ratIs);
                            } else {
                                ratingBar.setRating(0);
                            }
                        } else {
                            ratingBar.setRating(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the panel goes on showing the previous series.
                Log.d(TAG, "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = TvSeriesOneActivity.this.paramHash;

            // Every caller fills paramHash just before the request. A null paramHash sends no form
            // body.
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<>();

                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }

                return params;
            }

            // Marks the body as a URL-encoded form, the format in which Volley encodes the map
            // from getParams.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };
        // This request keeps the queue's default retry and cache settings, unlike the three list
        // requests further down.
        RequestQueue rQueue = AppRequestQueue.get(this);
        rQueue.add(sr);

    }


    /**
     * Fetches the full record of one series from paramHash as set by the caller. It stores the
     * info fields, registers each season's episodes with ChannelManager1, and then shows a dialog
     * listing the seasons. Picking a season opens the detail screen with all the collected fields.
     */
    private void getSeriesInfoVolley() {

        final StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, Constants.ServerName + Constants.seriesCatDataURL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject infoObj = jsonObject.getJSONObject("info");
                    // Same rule as the other info keys: a missing trailer becomes "n/a".
                    if (infoObj.has("youtube_trailer")) {
                        youtubeTrailer = infoObj.getString("youtube_trailer");
                    } else {
                        youtubeTrailer = "n/a";
                    }

                    if (infoObj.has("name")) {
                        seriesName = infoObj.getString("name");
                    } else {
                        seriesName = "n/a";
                    }

                    if (infoObj.has("cover")) {
                        seriesImage = infoObj.getString("cover");
                    } else {
                        seriesImage = "n/a";
                    }

                    if (infoObj.has("genre")) {
                        seriesGenre = infoObj.getString("genre");
                    } else {
                        seriesGenre = "n/a";
                    }
                    if (infoObj.has("plot")) {
                        seriesPlot = infoObj.getString("plot");
                    } else {
                        seriesPlot = "n/a";
                    }
                    if (infoObj.has("cast")) {
                        seriesCast = infoObj.getString("cast");
                    } else {
                        seriesCast = "n/a";
                    }
                    if (infoObj.has("rating")) {
                        seriesRating = infoObj.getString("rating");
                    } else {
                        seriesRating = "n/a";
                    }
                    if (infoObj.has("director")) {
                        seriesDirector = infoObj.getString("director");
                    } else {
                        seriesDirector = "n/a";
                    }
                    if (infoObj.has("releaseDate")) {
                        releaseDate = infoObj.getString("releaseDate");
                    } else {
                        releaseDate = "n/a";
                    }

                    try {
                        // Only the first backdrop is kept. A missing key, an empty array or a
                        // non-string entry all store the text "null".
                        if (infoObj.has("backdrop_path")) {

                            JSONArray jsonArray = infoObj.getJSONArray("backdrop_path");
                            coverBack = (String) jsonArray.get(0);
                        } else {
                            coverBack = "null";
                        }
                    } catch (Exception e) {
                        coverBack = "null";
                        e.printStackTrace();
                    }

                    // Without an "episodes" object there is nothing to list, so the user gets a
                    // toast and no dialog opens.
                    if (!jsonObject.has("episodes")) {
                        Toast.makeText(TvSeriesOneActivity.this, "No Data Available....", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject episodeObj = jsonObject.getJSONObject("episodes");

                    Iterator<String> keys = episodeObj.keys();
                    // Each key of "episodes" names one season, and its value is that season's
                    // episode array.
                    while (keys.hasNext()) {
                        String jsonKey = keys.next();

                        JSONArray seasonEpisodes = episodeObj.getJSONArray(jsonKey);

                        SeasonChannels seasonChannels = new SeasonChannels();
                        for (int i = 0; i < seasonEpisodes.length(); i++) {
                            JSONObject episodeJson = seasonEpisodes.getJSONObject(i);

                            // Each episode object is turned into an EpisodeChannels and added to
                            // the season in array order.
                            EpisodeChannels episodeChannels = EpisodeChannels.FROMJson(episodeJson);
                            seasonChannels.addEpisode(episodeChannels);
                        }
                        // Registers the season under its key with ChannelManager1; the dialog
                        // below reads its season numbers back from there.
                        ChannelManager1.updateSeasons(jsonKey, seasonChannels);
                    }

                    final Dialog epDialog = new Dialog(TvSeriesOneActivity.this);

                    View view2 = getLayoutInflater().inflate(R.layout.series_season_listview, null);
                    ListView seriesEpisode = view2.findViewById(R.id.series_ep_listview);


                    epDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    epDialog.setContentView(view2);

                    try {
                        epDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Closing the dialog hides the bars again on tablets, where the dialog may
                    // have brought them back.
                    epDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (tabletSize) {
                                HomeActivity.hideActionBar(TvSeriesOneActivity.this);
                            }
                        }
                    });

                    seasonsList.clear();
                    // The labels come from the integer keys of
                    // ChannelManager1.seasonChannelsHashMap, in that map's iteration order, so
                    // they include every season the map holds at this point.
                    Set<Integer> keySet = ChannelManager1.seasonChannelsHashMap.keySet();
                    Iterator<Integer> integerIterator = keySet.iterator();
                    while (integerIterator.hasNext()) {
                        int key = integerIterator.next();
                        seasonsList.add("" + key);
                    }
                    tvSeriesSeasonAdapter = new TvSeriesOneSeasonAdapter(TvSeriesOneActivity.this, seasonsList);
                    seriesEpisode.setAdapter(tvSeriesSeasonAdapter);

                    seriesEpisode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {

                                TextView episodeInt = view.findViewById(R.id.episode_tv);
                                // The season number is read back from the row's text. Text that
                                // does not parse throws, the catch absorbs it, and nothing opens.
                                int seasonNumIs = Integer.parseInt(episodeInt.getText().toString().trim());
                                Intent intent = new Intent(TvSeriesOneActivity.this, TvSeriesM3uDetailActivity.class);
                                intent.putExtra("seriesName", seriesName);
                                intent.putExtra("seriesImage", seriesImage);
                                intent.putExtra("seriesGenre", seriesGenre);
                                intent.putExtra("seriesPlot", seriesPlot);
                                intent.putExtra("seriesCast", seriesCast);
                                intent.putExtra("seriesDirector", seriesDirector);
                                intent.putExtra("releaseDate", releaseDate);
                                intent.putExtra("seriesRating", seriesRating);
                                intent.putExtra("coverback", coverBack);
                                intent.putExtra("youtube", youtubeTrailer);
                                intent.putExtra("seasonNumIs", seasonNumIs);
                                // Tells the detail screen whether it was reached from the
                                // Favorites view.
                                intent.putExtra("isFav", favoriteClicked);
                                intent.putExtra("series_stream_id", seriesStreamId);
                                // Same request code as a grid click, so onActivityResult refreshes
                                // the favorites in both cases.
                                startActivityForResult(intent, 7274);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    epDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = TvSeriesOneActivity.this.paramHash;

            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<>();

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
        RequestQueue rQueue = AppRequestQueue.get(this);
        rQueue.add(sr);

    }

    /**
     * Day and month without leading zeros, followed by a four-digit year.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";

    /**
     * An empty query changes nothing. Otherwise the grid is replaced by the series from
     * ChannelManager1.getSeriesPlease whose names contain the query, with case ignored.
     */
    private void searchVod(String s) {
        if (s.length() != 0) {
            currentChannels.clear();
            Vector<TvSeriesChannels> tvSeriesChannelsVector = ChannelManager1.getSeriesPlease();
            for (TvSeriesChannels channels : tvSeriesChannelsVector) {
                // Lower-cases both sides: the query "lab" matches a series named "Laboratory
                // Tales".
                if (channels.getName().toLowerCase().contains(s.toString().toLowerCase()))
                    currentChannels.add(channels);
            }

            // The grid is not reselected here, but the counter restarts at 1 of the match count.
            seriesAdapter.notifyDataSetChanged();

            try {
                selChannelPos = 1;
                totalCategoryItems = currentChannels.size();
                if (channelsCountTv != null) {
                    channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Back finishes the screen unless it was just pressed on the grid. Menu and the remote's blue
     * key both open the search dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The grid's key listener already scrolled back to the categories, so this press is
            // consumed and the screen stays open.
            if (isFocusOnVOD) {
                isFocusOnVOD = false;
                return true;
            } else {
                // After finish() the method still falls through to super.onKeyDown.
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            showSearchDialog();
        } else if (keyCode == Constants.blueCode) {
            //currentChannels search
            showSearchDialog();
        }


        // Menu, blue-key and finishing Back presses all reach the default handling as well.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rewrites the header clock every 20 s by posting itself again.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                String timeIs = simpleTimeFormat.format(calendar.getTime());
                String dateIs = simpleDateFormat.format(calendar.getTime());

                if (vodDateTv != null) {
                    vodDateTv.setText(timeIs + " | " + dateIs);
                }
                // Stops the chain once onDestroy has set the flag; a post already queued still
                // runs once more.
                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                // Any failure ends the chain, because the next post is never reached.
                Log.d("Alex", "Exception in setTime");
            }
        }
    };

    /**
     * The flag is set before super.onDestroy so that the next clock tick does not schedule
     * another.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        super.onDestroy();
    }

    /**
     * Binds the info-panel views; it must run after setContentView so the lookups search the
     * chosen layout.
     */
    private void init() {
        movieName = findViewById(R.id.movie_name_is);
        genre = findViewById(R.id.genre);
        age = findViewById(R.id.age);
        year = findViewById(R.id.year);
        length = findViewById(R.id.length);
        ratingBar = findViewById(R.id.rating_bar);
        director = findViewById(R.id.director);
        actors = findViewById(R.id.actors);
        description = findViewById(R.id.description);
        poster = findViewById(R.id.poster);


    }


    /**
     * Shows a search dialog whose layout follows the same TV-or-phone check as the screen itself.
     */
    public void showSearchDialog() {
        try {

            final Dialog searchDialog = new Dialog(TvSeriesOneActivity.this);
            View view2;
            // The same isItSmartTv test as in onCreate, using the stored metrics.
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

            if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
                view2 = getLayoutInflater().inflate(R.layout.series_search_dialog_tv, null);
            } else {
                view2 = getLayoutInflater().inflate(R.layout.series_search_dialog, null);
            }

            EditText searchET = view2.findViewById(R.id.search_et);
            Button searchOkButton = view2.findViewById(R.id.search_ok_button);
            Button searchCancelButton = view2.findViewById(R.id.search_cancel_button);


            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(view2);

            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchET != null) {
                        // An empty query keeps the dialog open and shows a toast instead of
                        // searching.
                        if (searchET.getText().toString().isEmpty()) {
                            Toast.makeText(TvSeriesOneActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The dialog is closed before searchVod runs, so the new results show without
                    // the dialog on top.
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }

                    //search in vod
                    searchVod(searchET.getText().toString());
                }
            });

            // Closes the dialog and leaves the grid as it was.
            searchCancelButton.setOnClickListener(new View.OnClickListener() {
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
     * After returning from the detail screen, the favorites are reloaded from the database so that
     * stored changes appear on this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // 7274 is the code used by both the grid click and the season dialog.
        if (requestCode == 7274) {
            try {

                // In Favorites view, the grid itself is rebuilt, so a series removed elsewhere
                // disappears from it.
                if (favoriteClicked) {
                    //update fav channels for playing
                    currentChannels.clear();
                    ChannelManager1.favSeriesIdsList.clear();
                    Vector<TvSeriesChannels> favData = favSeriesDb.getFavSeriesData(Constants.ServerName);
                    for (TvSeriesChannels channels : favData) {
                        currentChannels.add(channels);
                        ChannelManager1.favSeriesIdsList.add(channels.getSeriesId());
                    }

                    // Unlike the long-click path, this rebuild does not pass the new list to
                    // ChannelManager1.updateSeriesPlease.
                    seriesAdapter.notifyDataSetChanged();
                    chanList.invalidate();
                    catsList.clearFocus();

                    try {
                        selChannelPos = 1;
                        totalCategoryItems = currentChannels.size();
                        if (channelsCountTv != null) {
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // In any other view, only the favorite ids and the grid's redraw are
                        // refreshed.
                        updateFavouriteSeriesIdsList("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs for every request code, so the bars are hidden again after any child screen.
        HomeActivity.hideActionBar(TvSeriesOneActivity.this);
    }

    /**
     * Reloads ChannelManager1.favSeriesIdsList from favSeriesDb. Only "yes" (compared
     * case-insensitively) also refreshes the grid; any other value updates just the ids.
     */
    private void updateFavouriteSeriesIdsList(String modify) {
        try {
            if (favSeriesDb != null) {
                ChannelManager1.favSeriesIdsList.clear();
                Vector<TvSeriesChannels> favData = favSeriesDb.getFavSeriesData(Constants.ServerName);
                for (TvSeriesChannels channel : favData) {
                    ChannelManager1.favSeriesIdsList.add(channel.getSeriesId());
                }
            }

            // The refresh step needs seriesAdapter. Before the first series load it throws, and
            // the catch below absorbs that.
            if (modify.equalsIgnoreCase("yes")) {
                //notify data set change
                seriesAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the startup chain: categories first, then the first category's series, which creates
     * the grid adapter.
     */
    void loadPlayerSeries() {

        try {
            paramHash = new HashMap<>();
            paramHash.clear();
            paramHash.put("username", Constants.ServerUserName);
            paramHash.put("password", Constants.ServerPassword);
            // Carries no category id, since this action lists the categories themselves.
            paramHash.put("action", "get_series_categories");
            getTvSeriesCategoriesVolley();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the category list, drops every category whose server-prefixed name is stored in the
     * "seriesptable" table, and fills the left list. It then requests the series of the first
     * remaining category.
     */
    private void getTvSeriesCategoriesVolley() {
        RequestQueue rQueue = AppRequestQueue.get(this);
        StringRequest sr = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, Constants.ServerName + Constants.seriesCatDataURL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    PlayerCatDatabase playerCatDatabase = new PlayerCatDatabase(TvSeriesOneActivity.this);
                    // Each stored entry is the server name joined directly to a category name,
                    // which is what the check below builds for comparison.
                    Vector<String> seriesCatDataOfDb = playerCatDatabase.getCategoryData("seriesptable");
                    JSONArray jsonArray = new JSONArray(response);
                    // The shared category list is emptied and refilled, so its indices match the
                    // response minus the skipped categories.
                    ChannelManager1.tvSeriesCategories.clear();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        TvSeriesCategory category = TvSeriesCategory.FROMJson(jsonObject);
                        // For example, a category called "Drama" is skipped when the table holds
                        // ServerName + "Drama".
                        if (!seriesCatDataOfDb.contains(Constants.ServerName + category.getCatName())) {
                            ChannelManager1.tvSeriesCategories.add(category);
                        }
                    }

                    // The category adapter uses the same TV-or-phone split as the layout.
                    if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
                        CustomArrayAdapterTv adapter = new CustomArrayAdapterTv(TvSeriesOneActivity.this, ChannelManager1.getSeriesCatString(TvSeriesOneActivity.this));
                        catsList.setAdapter(adapter);
                    } else {
                        CustomArrayAdapter4 adapter = new CustomArrayAdapter4(TvSeriesOneActivity.this, ChannelManager1.getSeriesCatString(TvSeriesOneActivity.this));
                        catsList.setAdapter(adapter);
                    }

                    catsList.requestFocus();
                    // Row 2 is the first server category, because the click handler treats rows 0
                    // and 1 as Favorites and History.
                    catsList.setSelection(2);
                    // With no categories left after filtering, get(0) throws, the catch absorbs
                    // it, and no series request follows.
                    chanCategory.setText("" + ChannelManager1.tvSeriesCategories.get(0).getCatName());

                    paramHash = new HashMap<>();
                    paramHash.clear();
                    paramHash.put("username", Constants.ServerUserName);
                    paramHash.put("password", Constants.ServerPassword);
                    paramHash.put("action", "get_series");
                    // The first remaining category is loaded through getTvSeriesDataVolley, which
                    // also creates the grid adapter.
                    paramHash.put("category_id", ChannelManager1.tvSeriesCategories.get(0).getCatId());
                    getTvSeriesDataVolley();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the category list stays empty and nothing further loads.
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = TvSeriesOneActivity.this.paramHash;

            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<>();

                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };
        // 10 s per attempt, with Volley's default retry count and backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so every category load comes from the server.
        sr.setShouldCache(false);
        rQueue.add(sr);
    }

    /**
     * Loads the series of the category in paramHash, sorts them newest-first, and creates
     * seriesAdapter on currentChannels with a TV or phone row layout. It is the path that every
     * later notifyDataSetChanged depends on.
     */
    private void getTvSeriesDataVolley() {
        RequestQueue rQueue = AppRequestQueue.get(this);
        StringRequest sr = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, Constants.ServerName + Constants.seriesCatDataURL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Old rows are dropped only once a response has arrived.
                    currentChannels.clear();
                    // A single English-locale Calendar is shared by every
                    // TvSeriesChannels.FROMJson call in this loop.
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    JSONArray jsonArray = new JSONArray(response);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        TvSeriesChannels channels = TvSeriesChannels.FROMJson(jsonObject, calendar);
                        currentChannels.add(channels);
                    }

                    // The list is handed to ChannelManager1 before the sort below, and searchVod
                    // later reads the series back from there.
                    ChannelManager1.updateSeriesPlease(currentChannels);

                    // The arguments are swapped into s1 and s2, so a later date sorts first: if o1
                    // was added after o2, compare returns a negative value and o1 comes before o2.
                    Collections.sort(currentChannels, new Comparator<TvSeriesChannels>() {
                        @Override
                        public int compare(TvSeriesChannels o1, TvSeriesChannels o2) {

                            try {
                                // A missing date on either side counts as equal. Because
                                // Collections.sort is stable, such entries keep their order
                                // relative to each other.
                                if (o1.getSeriesAdded() != null && o2.getSeriesAdded() != null) {


                                    // Dates must look like month-day-year with a 24-hour time; an
                                    // unparsable value also counts as equal.
                                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                                    Date s1 = sdf.parse(o2.getSeriesAdded());
                                    Date s2 = sdf.parse(o1.getSeriesAdded());
                                    return s1.compareTo(s2);
                                }
                                return 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return 0;
                            }


                        }
                    });

                    // The row layout follows the same TV-or-phone split as the rest of the screen.
                    if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
                        seriesAdapter = new TvSeriesOneAdapter(TvSeriesOneActivity.this, R.layout.category_text_item_androidtv, currentChannels);
                    } else {
                        seriesAdapter = new TvSeriesOneAdapter(TvSeriesOneActivity.this, R.layout.category_text_item95, currentChannels);
                    }
                    seriesAdapter.notifyDataSetChanged();
                    // Setting the adapter replaces any earlier one, and later loads reuse this
                    // one.
                    chanList.setAdapter(seriesAdapter);
                    chanList.setSelection(0);

                    try {
                        totalCategoryItems = currentChannels.size();
                        if (channelsCountTv != null) {
                            // The total is updated, but selChannelPos keeps its last value until
                            // the grid's selection handler runs.
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = TvSeriesOneActivity.this.paramHash;

            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<>();

                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };
        // Same 10 s timeout, retry count and backoff as the category request.
        sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so reloading a category always asks the server.
        sr.setShouldCache(false);
        rQueue.add(sr);
    }

    /**
     * Reloads the grid for a newly clicked server category by reusing the existing seriesAdapter.
     * It must run only after getTvSeriesDataVolley has created that adapter, or the refresh throws
     * and is caught.
     */
    private void getTvSeriesDataOnlyVolley() {
        RequestQueue rQueue = AppRequestQueue.get(this);
        StringRequest sr = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, Constants.ServerName + Constants.seriesCatDataURL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Favorites or History was picked after this category; their grid stays.
                    if (favoriteClicked || historyClicked) return;
                    // This clear takes effect only when the user is still in a server category.
                    currentChannels.clear();
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    JSONArray jsonArray = new JSONArray(response);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        TvSeriesChannels channels = TvSeriesChannels.FROMJson(jsonObject, calendar);
                        currentChannels.add(channels);
                    }

                    // As in the first load, ChannelManager1 receives the list before the
                    // newest-first sort.
                    ChannelManager1.updateSeriesPlease(currentChannels);
                    Collections.sort(currentChannels, new Comparator<TvSeriesChannels>() {
                        @Override
                        public int compare(TvSeriesChannels o1, TvSeriesChannels o2) {

                            try {
                                if (o1.getSeriesAdded() != null && o2.getSeriesAdded() != null) {


                                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                                    Date s1 = sdf.parse(o2.getSeriesAdded());
                                    Date s2 = sdf.parse(o1.getSeriesAdded());
                                    return s1.compareTo(s2);
                                }
                                return 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return 0;
                            }

                        }
                    });
                    // Announces the refilled vector to the adapter that already wraps it, rather
                    // than creating a new adapter.
                    seriesAdapter.notifyDataSetChanged();
                    chanList.invalidate();
                    chanList.setSelection(0);

                    try {
                        totalCategoryItems = currentChannels.size();
                        if (channelsCountTv != null) {
                            // Only the total changes here; the position part is updated when the
                            // grid's selection handler runs.
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = TvSeriesOneActivity.this.paramHash;

            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<>();

                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };
        // Same retry and timeout settings as the initial series load.
        sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, matching the other list requests.
        sr.setShouldCache(false);
        rQueue.add(sr);
    }
}
