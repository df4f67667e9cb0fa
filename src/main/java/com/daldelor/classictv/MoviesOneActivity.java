/*
 * Runs a two-pane movie browser with a category list and a movie grid, plus a details panel that
 * is filled as the grid selection moves. The first two category rows act as Favorites and History,
 * read from local databases; every other row is a category fetched with Volley from
 * Constants.ServerName. onCreate wires the views and listeners, then calls loadPlayerMovies. Its
 * category response fetches the first category's movies and creates the grid adapter over
 * currentChannels, and later loaders refill that same vector in place. Each request copies the
 * shared paramHash when it is built, so callers fill paramHash just before calling a request
 * method.
 */
package com.daldelor.classictv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daldelor.classictv.Adapter.CustomArrayAdapterTv;
import com.daldelor.classictv.Adapter.MoviesOneAdapter;
import com.daldelor.classictv.Databases.FavMoviesDB;
import com.daldelor.classictv.Databases.PlayerCatDatabase;
import com.daldelor.classictv.Databases.PlayerFavHistoryMoviesDB;
import com.daldelor.classictv.Models.MovieCategory;
import com.daldelor.classictv.Models.MovieChannels;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listeners, dialogs and Volley callbacks pass state through these fields rather than through
 * arguments: the grid list, the mode flags, the counter values and the next request's parameters.
 */
public class MoviesOneActivity extends AppCompatActivity {

    private static final String TAG = "MoviesOneActivity";
    public static final String DATE_FORMAT = "d/M/yyyy";
    /**
     * Read from the R.bool.isTablet resource. It only changes the window flags set in onCreate;
     * both tablets and phones get the same layout.
     */
    boolean tabletSize;
    UiModeManager uiModeManager;
    DisplayMetrics metrics;
    ListView catsList;
    GridView chanList;
    /**
     * Backing list for the grid. moviesAdapter is constructed over this vector, and every loader
     * clears it, refills it in place and then calls notifyDataSetChanged.
     */
    Vector<MovieChannels> currentChannels = new Vector<>();
    /**
     * The 1-based position of the selected grid item, shown as the left number of the "x / y"
     * counter. For example, grid position 4 is shown as "5 / 30" when the list holds 30 movies.
     */
    int selChannelPos = 0;
    /**
     * Grid mode flags: a click on category row 0 sets favoriteClicked, row 1 sets historyClicked,
     * and any server category clears both, so at most one is true. They choose the long-click
     * dialog, whether a late category response is dropped, and how the grid reloads after the
     * details screen returns.
     */
    boolean historyClicked = false;
    /**
     * Set when a grid long-click opens a dialog, and cleared by that dialog's buttons or by a new
     * category selection. While it is true, grid item clicks are ignored.
     */
    boolean onLongClick = false;
    boolean favoriteClicked = false;
    PlayerFavHistoryMoviesDB playerFavHistoryMoviesDB;
    FavMoviesDB favMoviesDB;
    String selectedVodStreamId = "";
    TextView channelsCountTv, chanCategory;
    LinearLayout groupInfoLayout;
    RelativeLayout mainBack;
    TextView vodDateTv;
    Utils checkUtils;
    /**
     * Form fields for the next request. Each request object copies this reference into its own
     * field when it is constructed, so a fresh map must be assigned here before each *Volley call;
     * that map then becomes the request's body.
     */
    HashMap<String, String> paramHash;
    MoviesOneAdapter moviesAdapter;
    /**
     * indexIs is the last clicked category row (0 Favorites, 1 History, 2 and up for server
     * categories) and is passed as catIndex to the details screen. totalCategoryItems is the right
     * number of the counter, the size of the list the grid was last loaded with.
     */
    int indexIs, totalCategoryItems;
    HorizontalScrollView horizontalScrollView;
    TextView movieName;
    TextView genre;
    TextView age;
    TextView year;
    TextView length;
    RatingBar ratingBar;
    TextView director;
    TextView actors;
    TextView description;
    ImageView poster;
    /**
     * Set by the grid's Back key listener. onKeyDown consumes that Back press once, so the first
     * Back from the grid returns to the categories instead of closing the screen.
     */
    boolean isFocusOnVOD;
    ImageView searchButton;
    //details variables
    String movieImage = "";
    /**
     * The last values parsed by showSelectedVodInfoVolley for the details panel. A key missing
     * from the server's info object is stored as "n/a", so the panel shows that text instead of
     * keeping the previous movie's value.
     */
    String movieGenre = "";
    String moviePlot = "";
    String movieCast = "";
    String movieRating = "";
    String movieDirector = "";
    String releaseDate = "";
    String duration = "";
    String ageIs = "";
    String trailerIs = "";
    /**
     * Set in onDestroy and read by setDateTime, which stops re-posting itself once it is true.
     */
    boolean destroying;
    /**
     * Refreshes the clock label and re-posts itself every 20000 ms (20 s) on a new main-thread
     * Handler, so the shown minute can lag real time by up to about 20 s. Both formats use the
     * device's default locale. The re-post sits inside the try, so any exception is logged and
     * also ends the loop.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {

            try {
                // One Calendar reading feeds both halves, so the time and the date in "HH:mm |
                // EEEE, dd. MMMM yyyy" always come from the same instant.
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                // A null label is skipped without stopping the loop.
                if (vodDateTv != null) vodDateTv.setText(timeFormat.format(calendar.getTime()) + " | " + dateFormat.format(calendar.getTime()));

                // After destroying is set, a run that was already posted still executes once but
                // schedules nothing further.
                if (!destroying)
                    new Handler().postDelayed(setDateTime,20000);
            }
            catch (Exception e){
                Log.d("Bala", "Exception in setTime");
            }

        }
    };

    /**
     * Builds the screen in this order: layout, background, detail views, window flags, clock,
     * database helpers, key and focus listeners, the category request, and then the item
     * listeners. The category response is delivered asynchronously, so the item listeners attached
     * after loadPlayerMovies are in place before any data is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        // The density read here is reused by every smart-TV check in this class (layout, dialogs
        // and adapters), so metrics must be filled before those run.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "onCreate: "+tabletSize+" "+metrics.densityDpi+" "+metrics.density+" "+metrics.widthPixels+" "+metrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // HomeActivity.isItSmartTv, given the UI mode service and the screen density, selects the
        // TV layout. Tablets and phones fall through to the same activity_movies_one layout.
        if (HomeActivity.isItSmartTv(uiModeManager,metrics.densityDpi))
            setContentView(R.layout.activity_movies_one_tv);
        else  if (tabletSize) {
            setContentView(R.layout.activity_movies_one);
        } else {
            setContentView(R.layout.activity_movies_one);
        }

        //Backgroud Image
        try{
            mainBack = findViewById(R.id.top_relative_layout);
            // Glide loads the back113 drawable asynchronously into a CustomTarget, so it becomes
            // the root layout's background rather than an ImageView's content. While it loads, and
            // if it fails, the root shows colorSettingBackground instead.
            Glide.with(this).load(R.drawable.back113).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this,R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this,R.color.colorSettingBackground));
                }

                // Nothing is done on clear, so whatever background was last set stays on the view.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }catch (Exception e){ mainBack.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this,R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Must run before any info response arrives, because showSelectedVodInfoVolley writes into
        // the panel views that init looks up.
        init();

        checkUtils = new Utils();
        currentChannels.clear();
        chanCategory = findViewById(R.id.channels_category);
        groupInfoLayout = findViewById(R.id.group_info_layout);

        // Both branches keep the screen on and go fullscreen. Only the tablet branch also hides
        // the framework action bar and calls HomeActivity.hideActionBar.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideActionBar(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

        // Shows the clock at once and then hands refreshing to setDateTime, whose first run comes
        // 20 s later. If the layout has no vod_date_time view, setText throws here and no refresh
        // is ever scheduled.
        try {
            vodDateTv = findViewById(R.id.vod_date_time);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTv.setText(timeFormat.format(calendar.getTime()) + " | " + dateFormat.format(calendar.getTime()));

            new Handler().postDelayed(setDateTime,20000);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keeps the soft keyboard closed on entry; it opens only for the PIN and search dialogs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        horizontalScrollView = findViewById(R.id.hor_scroll_view);
        searchButton = findViewById(R.id.search_btn);
        // The search button stays invisible until focus moves right into the grid. The categories
        // list hides it again when it gets focus or a new selection.
        searchButton.setVisibility(View.INVISIBLE);
        searchButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });



        favMoviesDB = new FavMoviesDB(this);
        playerFavHistoryMoviesDB = new PlayerFavHistoryMoviesDB(this);
        // Fills ChannelManager1.favMovieIdsList from the favorites database. "no" skips the grid
        // redraw because moviesAdapter does not exist until the first movie list arrives.
        updateFavouriteMovieIdsList("no");

        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.vod_chan_list);
        channelsCountTv = findViewById(R.id.channels_count);

        // Back pressed inside the grid scrolls the container back to the categories and hides the
        // group info. The listener returns false, so the key still reaches onKeyDown, which sees
        // isFocusOnVOD and consumes this Back instead of finishing. Only ACTION_DOWN acts; the
        // matching key-up passes through untouched.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View keyView, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        isFocusOnVOD = true;
                        horizontalScrollView.setSmoothScrollingEnabled(true);
                        horizontalScrollView.arrowScroll(View.FOCUS_LEFT);
                        if (groupInfoLayout != null) groupInfoLayout.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        // D-pad Right on the categories moves focus to the first grid item, scrolls the container
        // right, shows the group info at once and shows the search button 700 ms later. Returning
        // false leaves the list's default key handling in place as well.
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View keyView, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d("MoviesOneActivity", "onKey: calls");
                            //set first position
                            chanList.setSelection(0);
                            chanList.requestFocus();

                            horizontalScrollView.setSmoothScrollingEnabled(true);
                            horizontalScrollView.arrowScroll(View.FOCUS_RIGHT);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (searchButton != null) searchButton.setVisibility(View.VISIBLE);
                                }
                            }, 700);

                            if (groupInfoLayout != null) groupInfoLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });

        // Returning focus to the categories hides both the group info and the search button, which
        // are only shown while the grid is in front.
        catsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (groupInfoLayout != null)
                        groupInfoLayout.setVisibility(View.GONE);
                    searchButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Fixed focus targets, so D-pad left and right always jump between the two lists rather
        // than to the nearest view on screen.
        catsList.setNextFocusRightId(R.id.vod_chan_list);

        chanList.setNextFocusLeftId(R.id.cat_list);

        // Fires the category request. Its response fills the categories list and then loads the
        // first server category into the grid.
        loadPlayerMovies();

        // Moving the highlight among categories only clears the long-click flag and hides search.
        // The grid content changes on click, not on selection.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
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

        // The clicked row decides the source. Row 0 loads favorites from FavMoviesDB and row 1
        // loads history from PlayerFavHistoryMoviesDB, and both refresh the grid at once. Any
        // other row n requests server category movieCategories.get(n-2); for example, row 5
        // fetches get(3). That grid refreshes only when getMoviesOnlyVolley's response arrives.
        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    TextView t = view.findViewById(R.id.label);
                    if (t != null && chanCategory != null) {
                        // Copies the clicked row's label into the header above the grid.
                        chanCategory.setText("" + t.getText().toString());
                    }

                    // Kept so the details screen can be told which category row the movie came
                    // from.
                    indexIs = position;
                    currentChannels.clear();
                    if (position == 0) {
                        historyClicked = false;
                        favoriteClicked = true;
                        currentChannels.clear();
                        //load Favourites movies
                        ChannelManager1.favMovieIdsList.clear();

                        // One query rebuilds both the grid list and the shared favorite id list,
                        // so every movie shown here has its stream id in favMovieIdsList.
                        Vector<MovieChannels> movieChannelsVector = favMoviesDB.getFavMoviesData(Constants.ServerName);
                        for (MovieChannels mc : movieChannelsVector) {
                            currentChannels.add(mc);
                            ChannelManager1.favMovieIdsList.add(mc.getStreamId());
                        }
                        // Passes the shown list to ChannelManager1.updateMoviesPlease; searchVod
                        // reads its candidates back through ChannelManager1.getMoviesPlease.
                        ChannelManager1.updateMoviesPlease(currentChannels);
                        updateFavouriteMovieIdsList("no");
                        moviesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);

                        try {
                            // The counter resets to "1 / N" for the new list. An empty favorites
                            // list still shows "1 / 0".
                            selChannelPos = 1;
                            totalCategoryItems = currentChannels.size();
                            if (channelsCountTv != null)
                                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (position == 1) {
                        historyClicked = true;
                        favoriteClicked = false;
                        // When the history helper is null, nothing is loaded and currentChannels
                        // stays as cleared above.
                        if (playerFavHistoryMoviesDB != null) {
                            currentChannels.clear();
                            //load History movies
                            Vector<MovieChannels> historyChannels = playerFavHistoryMoviesDB.getHistoryChannelsData(Constants.ServerName);
                            if (historyChannels != null && !historyChannels.isEmpty()) {
                                // Walks the stored history from its last entry to its first, so
                                // the grid shows the database order reversed. For example, stored
                                // A, B, C is shown as C, B, A.
                                for (int i=historyChannels.size()-1; i>=0; i--)
                                    currentChannels.add(historyChannels.get(i));
                            }
                            ChannelManager1.updateMoviesPlease(currentChannels);
                            moviesAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);

                            try {
                                selChannelPos = 1;
                                totalCategoryItems = currentChannels.size();
                                if (channelsCountTv != null)
                                    channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //other categories..
                        historyClicked = false;
                        favoriteClicked = false;
                        //lock adult categories
                        MovieCategory selectedCat = ChannelManager1.movieCategories.get(position-2);
                        if (selectedCat.getCatName().toLowerCase().contains("adults") || selectedCat.getCatName().toLowerCase().contains("adult")) {
                            showLockDialog(position);
                        } else {
                            // A new map for every request, because the previous request object may
                            // still hold the old one as its body.
                            paramHash = new HashMap<>();
                            paramHash.clear();
                            paramHash.put("username", Constants.ServerUserName);
                            paramHash.put("password", Constants.ServerPassword);
                            paramHash.put("action", "get_vod_streams");
                            paramHash.put("category_id", ChannelManager1.movieCategories.get(position - 2).getCatId());
                            getMoviesOnlyVolley();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // Ignored while a long-click dialog is pending, because the long-click listener returns
        // false and the same press may still be delivered as a click. Otherwise the movie is
        // stored in ChannelManager1 and its full info is requested; getVodInfoVolley opens the
        // details screen when that response arrives.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    //for checking favorite long click
                    if (onLongClick) {
                        return;
                    }
                    MovieChannels movieChannels = currentChannels.get(position);

                    ChannelManager1.setPlayerMoviesChannel(movieChannels);

                    paramHash = new HashMap<>();
                    paramHash.clear();
                    paramHash.put("username", Constants.ServerUserName);
                    paramHash.put("password", Constants.ServerPassword);
                    paramHash.put("action", "get_vod_info");
                    paramHash.put("vod_id", movieChannels.getStreamId());

                    // The grid position is forwarded so the details screen receives it as mIndex.
                    getVodInfoVolley(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens a confirmation dialog that depends on the grid mode. In History it offers deletion
        // from history, in Favorites it offers removal, and in any server category it toggles
        // favorite membership. Returning false leaves the event unconsumed.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onLongClick = true;
                if (historyClicked) {
                    final MovieChannels curCh = currentChannels.get(position);
                    if (curCh != null) {
                        final Dialog historyDialog = new Dialog(MoviesOneActivity.this);
                        LayoutInflater factory = getLayoutInflater();
                        View dialogView = factory.inflate(R.layout.app_history_dialog, null);
                        historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        historyDialog.setContentView(dialogView);
                        try {
                            historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final TextView historyText = dialogView.findViewById(R.id.history_text);
                        final Button yesT = dialogView.findViewById(R.id.dialog_yes);
                        final Button noT = dialogView.findViewById(R.id.dialog_no);
                        // Not cancelable, so only the two buttons can close it, and both clear
                        // onLongClick; Back can't dismiss it and leave grid clicks blocked.
                        historyDialog.setCancelable(false);
                        historyText.setText("Do you want to delete " + curCh.getName() + " from history?");
                        yesT.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (playerFavHistoryMoviesDB != null) {
                                        // Deletes the entry, then rebuilds the grid from the
                                        // database in the same reversed order used by the History
                                        // click.
                                        playerFavHistoryMoviesDB.deleteHistoryChannel(curCh, Constants.ServerName);

                                        currentChannels.clear();
                                        //load History movies
                                        Vector<MovieChannels> historyChannels = playerFavHistoryMoviesDB.getHistoryChannelsData(Constants.ServerName);
                                        if (historyChannels != null && !historyChannels.isEmpty()) {
                                            for (int i=historyChannels.size()-1; i>=0; i--)
                                                currentChannels.add(historyChannels.get(i));
                                        }

                                        ChannelManager1.updateMoviesPlease(currentChannels);
                                        moviesAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        // Dropping focus from the categories keeps the user on the
                                        // refreshed grid.
                                        catsList.clearFocus();

                                        try {
                                            selChannelPos = 1;
                                            totalCategoryItems = currentChannels.size();
                                            if (channelsCountTv != null)
                                                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Cleared even when the history helper is null, so grid clicks
                                    // work again after any answer.
                                    onLongClick = false;
                                    if (historyDialog != null && historyDialog.isShowing())
                                        historyDialog.dismiss();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        noT.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    onLongClick = false;
                                    if (historyDialog != null && historyDialog.isShowing())
                                        historyDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        historyDialog.show();
                    }
                } else {
                    final MovieChannels c = currentChannels.get(position);
                    if (c != null) {
                        final Dialog favDialog = new Dialog(MoviesOneActivity.this);
                        LayoutInflater factory = getLayoutInflater();
                        View dialogView = factory.inflate(R.layout.app_fav_dialog, null);
                        favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        favDialog.setContentView(dialogView);
                        try {
                            favDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final TextView favText = dialogView.findViewById(R.id.fav_text);
                        final Button favYes = dialogView.findViewById(R.id.dialog_okay);
                        final Button favNo = dialogView.findViewById(R.id.dialog_cancel);
                        selectedVodStreamId = c.getStreamId();

                        // In Favorites mode the only offer is removal, because every movie in this
                        // grid is already a favorite.
                        if (favoriteClicked) {
                            favDialog.setCancelable(false);
                            favText.setText("Do you want to remove " + c.getName() + " from Favorite?");
                            favYes.setText("Remove");
                            favYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (favMoviesDB != null) {
                                        // After removal, the grid list and favMovieIdsList are
                                        // rebuilt together from the database, exactly as the
                                        // Favorites click does.
                                        favMoviesDB.deleteFavMovie(c, Constants.ServerName);

                                        currentChannels.clear();

                                        //load Favourites movies
                                        ChannelManager1.favMovieIdsList.clear();
                                        Vector<MovieChannels> movieChannelsVector = favMoviesDB.getFavMoviesData(Constants.ServerName);
                                        for (MovieChannels mc : movieChannelsVector) {
                                            currentChannels.add(mc);
                                            ChannelManager1.favMovieIdsList.add(mc.getStreamId());
                                        }
                                        ChannelManager1.updateMoviesPlease(currentChannels);
                                        moviesAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        catsList.clearFocus();

                                        Toast.makeText(MoviesOneActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                                        try {
                                            selChannelPos = 1;
                                            totalCategoryItems = currentChannels.size();
                                            if (channelsCountTv != null)
                                                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    onLongClick = false;
                                    if (favDialog.isShowing())
                                        favDialog.dismiss();
                                }
                            });

                            favNo.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        onLongClick = false;
                                        if (favDialog.isShowing())
                                            favDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            favDialog.show();
                        } else {
                            // The question and button label come from the database state when the
                            // dialog opens, and the Yes handler checks the state again when
                            // clicked, so the action matches what is stored at that moment.
                            favDialog.setCancelable(false);
                            if (favMoviesDB != null) {
                                if (favMoviesDB.checkAlreadyExist(c.getStreamId(), Constants.ServerName)) {
                                    favText.setText("Do you want to remove " + c.getName() + " from Favourite?");
                                    favYes.setText("Remove");
                                } else {
                                    favText.setText("Do you want to add " + c.getName() + " to Favourite?");
                                    favYes.setText("Add");
                                }
                            }

                            favYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (favMoviesDB != null) {
                                        if (favMoviesDB.checkAlreadyExist(c.getStreamId(), Constants.ServerName)) {
                                            favMoviesDB.deleteFavMovie(c, Constants.ServerName);
                                            Toast.makeText(MoviesOneActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        } else {
                                            favMoviesDB.insertCatData(c, Constants.ServerName);
                                            Toast.makeText(MoviesOneActivity.this.getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                        }
                                        // "yes" rebuilds favMovieIdsList and redraws the grid, so
                                        // the adapter sees the changed id list.
                                        updateFavouriteMovieIdsList("yes");
                                    }
                                    onLongClick = false;
                                    if (favDialog.isShowing())
                                        favDialog.dismiss();
                                }
                            });

                            favNo.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        onLongClick = false;
                                        if (favDialog.isShowing())
                                            favDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            favDialog.show();
                        }
                    }
                }

                return false;
            }
        });

        // Every selection change, such as a D-pad move, sends a get_vod_info request for the
        // highlighted movie to fill the details panel, and sets the counter to position+1. For
        // example, highlighting position 9 of 40 shows "10 / 40".
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    final MovieChannels movieChannels = currentChannels.get(position);

                    if (movieChannels != null) {
                        try {
                            paramHash = new HashMap<>();
                            paramHash.clear();
                            paramHash.put("username", Constants.ServerUserName);
                            paramHash.put("password", Constants.ServerPassword);
                            paramHash.put("action", "get_vod_info");
                            paramHash.put("vod_id", movieChannels.getStreamId());

                            // The name from the grid entry is passed along because the response
                            // handler does not read a title from the server.
                            showSelectedVodInfoVolley(movieChannels.getName());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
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
    }

    /**
     * Posts get_vod_info to vodInfoURL and copies the fields of the info object into the detail
     * fields and the panel views. A response that is not JSON, or has no "info" object, throws
     * before any view changes, so the panel keeps the previous movie. Network failures are only
     * logged.
     */
    private void showSelectedVodInfoVolley(final String name) {
        RequestQueue queue = AppRequestQueue.get(MoviesOneActivity.this);
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.vodInfoURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    //Success Callback
                    JSONObject responseJson = new JSONObject(response);
                    JSONObject infoJson = responseJson.getJSONObject("info");

                    // Each missing key becomes "n/a" rather than keeping the last movie's value.
                    if (infoJson.has("movie_image"))
                        movieImage = infoJson.getString("movie_image");
                    else movieImage = "n/a";
                    if (infoJson.has("genre"))
                        movieGenre = infoJson.getString("genre");
                    else movieGenre = "n/a";
                    if (infoJson.has("plot"))
                        moviePlot = infoJson.getString("plot");
                    else moviePlot = "n/a";
                    if (infoJson.has("cast"))
                        movieCast = infoJson.getString("cast");
                    else movieCast = "n/a";
                    if (infoJson.has("rating"))
                        movieRating = infoJson.getString("rating");
                    else movieRating = "n/a";
                    if (infoJson.has("director"))
                        movieDirector = infoJson.getString("director");
                    else movieDirector = "n/a";
                    if (infoJson.has("releasedate"))
                        releaseDate = infoJson.getString("releasedate");
                    else releaseDate = "n/a";
                    if (infoJson.has("duration"))
                        duration = infoJson.getString("duration");
                    else duration = "n/a";
                    if (infoJson.has("age"))
                        ageIs = infoJson.getString("age");
                    else ageIs = "n/a";



                    try {

                        // Picasso loads the URL with fit() into the poster and shows
                        // placeholderblue1 while it loads. An empty or "n/a" image loads the
                        // placeholder itself.
                        if (movieImage != null && !movieImage.isEmpty() && !movieImage.equalsIgnoreCase("n/a")) {
                            Picasso.with(MoviesOneActivity.this).load(movieImage).fit().placeholder(R.drawable.placeholderblue1).into(poster);
                        } else {
                            Picasso.with(MoviesOneActivity.this).load(R.drawable.placeholderblue1).fit().into(poster);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //movie name
                    movieName.setText(name);
                    //age
                    age.setText("" + ageIs);
                    //genre
                    genre.setText(movieGenre);
                    //release date and duration
                    year.setText(releaseDate);
                    length.setText(duration);
                    director.setText("" + movieDirector);
                    actors.setText("" + movieCast);
                    description.setText(moviePlot);
                    //rating
                    try {
                        Log.d(TAG, "onCreateView: "+movieRating);
                        if (movieRating != null && !movieRating.equals("null") && !movieRating.isEmpty()) {
                            if (!movieRating.equalsIgnoreCase("N/A")) {
                                // The server rating is halved for the star bar, e.g. "7.4" becomes
                                // 3.7 stars. Empty, "null" or "N/A" gives 0. Any other non-numeric text
                                // throws, is caught, and leaves the previous rating on screen.
                                float rat = Float.parseFloat(movieRating)/2f;
                                Log.d(TAG, "onCreateView: "+rat);
                                ratingBar.setRating(rat);
                            } else ratingBar.setRating(0.0f);
                        } else ratingBar.setRating(0.0f);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Failure Callback
                Log.d(TAG, "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = MoviesOneActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams() {
                // A null map sends no form body.
                Map<String, String> map;
                if (paramHash == null)
                    return null;
                else {
                    // A new map is returned on each call, so Volley never works on the shared
                    // paramHash itself.
                    map = new HashMap<>();
                    for (String s : paramHash.keySet()) {
                        map.put(s, paramHash.get(s));
                    }
                    return map;
                }
            }

            // Declares the body as URL-encoded form data, the format getParams produces.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // No retry policy is set here, so Volley's default applies, unlike the three playerApiURL
        // requests below.
        queue.add(sr);
    }

    /**
     * Fetches full info for the clicked movie and starts MoviesOneSingleActivity under request
     * code 7274. The extras carry the info strings, the stream id, name and container extension
     * from movie_data, favoriteClicked, the grid position and indexIs. Missing info keys become
     * "n/a". A missing movie_data object or any of its three keys throws, and nothing opens.
     */
    private void getVodInfoVolley(final int position) {

        RequestQueue queue = AppRequestQueue.get(MoviesOneActivity.this);
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.vodInfoURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    //Success Callback


                    String movieTrailer, movieImage, movieGenre, duration, moviePlot, movieRating, movieCast, movieDirector, releaseDate, coverBack;
                    Log.d(TAG, "onResponse: "+response);
                    JSONObject full = new JSONObject(response);
                    JSONObject infoJson = full.getJSONObject("info");

                    if (infoJson.has("youtube_trailer"))
                        movieTrailer = infoJson.getString("youtube_trailer");
                    else movieTrailer = "n/a";
                    if (infoJson.has("movie_image"))
                        movieImage = infoJson.getString("movie_image");
                    else movieImage = "n/a";
                    if (infoJson.has("genre"))
                        movieGenre = infoJson.getString("genre");
                    else movieGenre = "n/a";
                    if (infoJson.has("plot"))
                        moviePlot = infoJson.getString("plot");
                    else moviePlot = "n/a";
                    if (infoJson.has("cast"))
                        movieCast = infoJson.getString("cast");
                    else movieCast = "n/a";
                    if (infoJson.has("rating"))
                        movieRating = infoJson.getString("rating");
                    else movieRating = "n/a";
                    if (infoJson.has("director"))
                        movieDirector = infoJson.getString("director");
                    else movieDirector = "n/a";
                    if (infoJson.has("releasedate"))
                        releaseDate = infoJson.getString("releasedate");
                    else releaseDate = "n/a";
                    if (infoJson.has("duration"))
                        duration = infoJson.getString("duration");
                    else duration = "n/a";
                    try {   //background image for movie
                        // Only the first backdrop URL is passed on. A missing key, a non-array
                        // value or an empty array all produce the string "null".
                        if (infoJson.has("backdrop_path"))
                            coverBack = (String) infoJson.getJSONArray("backdrop_path").get(0);
                        else
                            coverBack = "null";
                    } catch (Exception e) {
                        e.printStackTrace();
                        coverBack = "null";
                    }

                    // Unlike the info keys, movie_data and its fields have no fallback.
                    JSONObject movieDataJson = full.getJSONObject("movie_data");


                    String movieId = movieDataJson.getString("stream_id");
                    String movieName = movieDataJson.getString("name");
                    String movieExtension = movieDataJson.getString("container_extension");

                    //goto single Activity
                    Intent intent = new Intent(MoviesOneActivity.this, MoviesOneSingleActivity.class);
                    intent.putExtra("movieImage", movieImage);
                    intent.putExtra("movieGenre", movieGenre);
                    intent.putExtra("moviePlot", moviePlot);
                    intent.putExtra("movieCast", movieCast);
                    intent.putExtra("movieRating", movieRating);
                    intent.putExtra("movieDirector", movieDirector);
                    intent.putExtra("releaseDate", releaseDate);
                    intent.putExtra("duration", duration);
                    intent.putExtra("coverback", coverBack);
                    intent.putExtra("youtube", movieTrailer);
                    intent.putExtra("streamId", movieId);
                    intent.putExtra("name", movieName);
                    intent.putExtra("streamExt", movieExtension);
                    // isFav carries favoriteClicked, meaning whether the grid is the Favorites
                    // list, not a lookup of this movie in the database.
                    intent.putExtra("isFav", favoriteClicked);
                    intent.putExtra("mIndex", position);
                    intent.putExtra("catIndex", indexIs);
                    // 7274 must match the request code that onActivityResult checks, or the
                    // favorites refresh there never runs.
                    startActivityForResult(intent, 7274);



                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Failure Callback
                Log.d(TAG, "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = MoviesOneActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map;
                if (paramHash == null)
                    return null;
                else {
                    map = new HashMap<>();
                    for (String s : paramHash.keySet()) {
                        map.put(s, paramHash.get(s));
                    }
                    return map;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        queue.add(sr);
    }

    /**
     * Setting destroying stops setDateTime from scheduling another clock update.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        super.onDestroy();

    }

    /**
     * Looks up the details panel views, which showSelectedVodInfoVolley fills. In a layout that
     * lacks one of them, the field is null and setting text on it throws inside that handler's
     * try.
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
     * Filters ChannelManager1.getMoviesPlease() into currentChannels by a case-insensitive
     * substring of each name, keeping source order. For example, "star" matches "The Star Hunter".
     * An empty query returns before clearing, so the grid stays as it was. The mode flags are not
     * touched, and the counter resets to "1 / matches".
     */
    private void searchVod(String query) {
        if (query.length() == 0) {
            return;
        }
        currentChannels.clear();
        Vector<MovieChannels>  mChannelData = ChannelManager1.getMoviesPlease();
        for (MovieChannels mc : mChannelData) {
            if (mc.getName().toLowerCase().contains(query.toString().toLowerCase())) {
                currentChannels.add(mc);
            }
        }

        moviesAdapter.notifyDataSetChanged();

        try {
            selChannelPos = 1;
            totalCategoryItems = currentChannels.size();
            if (channelsCountTv != null)
                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Back first undoes grid focus once (see isFocusOnVOD) and otherwise finishes the activity.
     * Menu opens the search dialog. All keys except a consumed Back still reach super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isFocusOnVOD) {
                isFocusOnVOD = false;
                return true;
            } else finish();

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showSearchDialog();
        } else {
            int code = Constants.favoriteCode;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for a PIN before loading the category at list row position, so the request uses
     * movieCategories.get(position-2). Empty input and a wrong PIN each show a toast and leave the
     * dialog open. Only the correct PIN sends get_vod_streams and closes the dialog; Cancel closes
     * it without a request.
     */
    public void showLockDialog(final int position) {

        try {
            final Dialog lockDialog = new Dialog(this);
            LayoutInflater factory = getLayoutInflater();
            View dialogView = factory.inflate(R.layout.lock_dialog, null);

            final EditText pinET = dialogView.findViewById(R.id.lock_et);
            final Button yesT = dialogView.findViewById(R.id.lock_ok_button);
            final Button noT = dialogView.findViewById(R.id.lock_cancel_button);

            lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lockDialog.setContentView(dialogView);
            try {
                lockDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            } catch (Exception e) {
                e.printStackTrace();
            }


            yesT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (pinET.getText().toString().equals("") || pinET.getText().toString().isEmpty()) {
                        Toast.makeText(MoviesOneActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (Constants.parentPasswordIs.equals(pinET.getText().toString())) {
                        // paramHash is rebuilt here because the category click did not set it on
                        // the locked path.
                        paramHash = new HashMap<>();
                        paramHash.clear();
                        paramHash.put("username", Constants.ServerUserName);
                        paramHash.put("password", Constants.ServerPassword);
                        paramHash.put("action", "get_vod_streams");
                        paramHash.put("category_id", ChannelManager1.movieCategories.get(position-2).getCatId());
                        getMoviesOnlyVolley();

                        if (lockDialog.isShowing())
                            lockDialog.dismiss();

                    }
                    else{
                        Toast.makeText(MoviesOneActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            noT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (lockDialog.isShowing())
                        lockDialog.dismiss();
                }
            });

            lockDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a search box and runs searchVod on its text. The TV layout variant is chosen by the
     * same smart-TV test as onCreate, using the density stored in metrics.
     */
    public void showSearchDialog() {
        try {
            final Dialog searchDialog = new Dialog(this);
            LayoutInflater factory = getLayoutInflater();
            View dialogView;
            if (HomeActivity.isItSmartTv((UiModeManager) getSystemService(UI_MODE_SERVICE),metrics.densityDpi))
                dialogView = factory.inflate(R.layout.vod_search_dialog_tv, null);
            else dialogView = factory.inflate(R.layout.vod_search_dialog, null);

            final EditText searchET = dialogView.findViewById(R.id.search_et);
            final Button yesT = dialogView.findViewById(R.id.search_ok_button);
            final Button noT = dialogView.findViewById(R.id.search_cancel_button);

            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(dialogView);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            } catch (Exception e) {
                e.printStackTrace();
            }


            yesT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Empty text shows a toast and keeps the dialog open. Otherwise the dialog
                    // closes first and then the grid is filtered.
                    if (searchET != null && searchET.getText().toString().isEmpty()) {
                        Toast.makeText(MoviesOneActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (searchDialog.isShowing())
                            searchDialog.dismiss();
                        searchVod(searchET.getText().toString());
                    }
                }
            });

            noT.setOnClickListener(new View.OnClickListener() {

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
     * Handles the return from MoviesOneSingleActivity (code 7274). In Favorites mode, the grid
     * list and favMovieIdsList are re-read from FavMoviesDB and the counter resets to "1 / N". In
     * other modes, only the id list and the grid drawing are refreshed, and the grid list stays as
     * it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);

        if (requestCode == 7274) {

            try {

                if (favoriteClicked) {
                    currentChannels.clear();
                    //reload favorites
                    ChannelManager1.favMovieIdsList.clear();

                    Vector<MovieChannels> movieChannelsVector = favMoviesDB.getFavMoviesData(Constants.ServerName);
                    for (MovieChannels mc : movieChannelsVector) {
                        currentChannels.add(mc);
                        ChannelManager1.favMovieIdsList.add(mc.getStreamId());
                    }

                    moviesAdapter.notifyDataSetChanged();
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
                        updateFavouriteMovieIdsList("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Hides the action bar again after any returning activity, whatever its request code.
        HomeActivity.hideActionBar(this);
    }

    /**
     * Rebuilds ChannelManager1.favMovieIdsList from FavMoviesDB for the current server. "yes", in
     * any case, also redraws the grid, which needs moviesAdapter; any other string skips that. A
     * null favMoviesDB leaves the list as it was, and any exception is only logged.
     */
    private void updateFavouriteMovieIdsList(String noORyes) {
        try {
            if (favMoviesDB != null) {
                ChannelManager1.favMovieIdsList.clear();
                Vector<MovieChannels> movieChannelsVector = favMoviesDB.getFavMoviesData(Constants.ServerName);
                for (MovieChannels mc : movieChannelsVector) {
                    ChannelManager1.favMovieIdsList.add(mc.getStreamId());
                }
            }
            if (noORyes.equalsIgnoreCase("yes")) {
                moviesAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the chain that populates the screen: categories, then the first category's movies.
     */
    void loadPlayerMovies() {
        //load Movie categories
        paramHash = new HashMap<>();
        paramHash.clear();
        paramHash.put("username", Constants.ServerUserName);
        paramHash.put("password", Constants.ServerPassword);
        paramHash.put("action", "get_vod_categories");

        getMovieCategoriesVolley();

    }

    /**
     * Fetches the category array and skips those hidden in PlayerCatDatabase's movieptable. It
     * then fills ChannelManager1.movieCategories, sets the categories adapter, highlights row 2
     * and requests the movies of movieCategories.get(0) through getMoviesVolley. An empty or fully
     * hidden array makes get(0) throw, so no movies are requested.
     */
    private void getMovieCategoriesVolley() {
        RequestQueue queue = AppRequestQueue.get(this);
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.playerApiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    //Success Callback
                    PlayerCatDatabase catDdb = new PlayerCatDatabase(MoviesOneActivity.this);
                    // Entries are the server name joined to a category name, so hiding is per
                    // server. For example, an entry of ServerName + "Drama" skips only the "Drama"
                    // category from that server.
                    Vector<String> catVect = catDdb.getCategoryData("movieptable");

                    JSONArray catArray = new JSONArray(response);
                    // Cleared before refilling, so a repeated call does not duplicate categories.
                    ChannelManager1.movieCategories.clear();
                    for (int i = 0; i < catArray.length(); i++) {
                        JSONObject jsonObject = catArray.getJSONObject(i);

                        MovieCategory category = MovieCategory.FROMJson(jsonObject);
                        if (catVect.contains(Constants.ServerName+category.getCatName())) {
                            //already added to array earlier..
                        } else {
                            ChannelManager1.movieCategories.add(category);
                        }
                    }

                    // The TV adapter for smart TVs and CustomArrayAdapter4 otherwise; both are
                    // built from ChannelManager1.getMovieCatString.
                    if (HomeActivity.isItSmartTv(uiModeManager,metrics.densityDpi))
                        catsList.setAdapter(new CustomArrayAdapterTv(MoviesOneActivity.this, ChannelManager1.getMovieCatString(MoviesOneActivity.this)));
                    else
                        catsList.setAdapter(new CustomArrayAdapter4(MoviesOneActivity.this, ChannelManager1.getMovieCatString(MoviesOneActivity.this)));
                    catsList.requestFocus();
                    // Row 2 pairs with movieCategories.get(0) below, because the click handler
                    // treats rows 0 and 1 as Favorites and History.
                    catsList.setSelection(2);

                    chanCategory.setText("" + ChannelManager1.movieCategories.get(0).getCatName());

                    //now call load movies of cat id

                    paramHash = new HashMap<>();
                    paramHash.clear();
                    paramHash.put("username", Constants.ServerUserName);
                    paramHash.put("password", Constants.ServerPassword);
                    paramHash.put("action", "get_vod_streams");
                    paramHash.put("category_id", ChannelManager1.movieCategories.get(0).getCatId());
                    getMoviesVolley();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Failure Callback
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = MoviesOneActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams() {
                // The body comes from paramHash, here the get_vod_categories parameters.
                Map<String, String> map;
                if (paramHash == null)
                    return null;
                else {
                    map = new HashMap<>();
                    for (String s : paramHash.keySet()) {
                        map.put(s, paramHash.get(s));
                    }
                    return map;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // A 10 s socket timeout with one retry. A backoff multiplier of 1 doubles the timeout for
        // the retry to 20 s, so a failed fetch is reported after about 30 s in total.
        int socketTime = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, 1, 1f);
        sr.setRetryPolicy(policy);
        // Uncached, so each call asks the server again instead of reusing a stored response.
        sr.setShouldCache(false);
        queue.add(sr);

    }

    /**
     * Loads the first category into the grid. It is the only place moviesAdapter is created, and
     * every later notifyDataSetChanged call relies on it. Unlike getMoviesOnlyVolley, it neither
     * checks the mode flags nor resets selChannelPos, so the counter shows the current
     * selChannelPos.
     */
    private void getMoviesVolley() {

        RequestQueue queue = AppRequestQueue.get(this);
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.playerApiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    //Success Callback
                    currentChannels.clear();

                    // A single English-locale Calendar is passed to MovieChannels.FROMJson for
                    // every item.
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);


                    JSONArray moviesArray = new JSONArray(response);
                    for (int i = 0; i < moviesArray.length(); i++) {
                        currentChannels.add(MovieChannels.FROMJson(moviesArray.getJSONObject(i), calendar));
                    }

                    // The list is handed over before it is sorted below.
                    ChannelManager1.updateMoviesPlease(currentChannels);

                    //for sorting..
                    Collections.sort(currentChannels, new Comparator<MovieChannels>() {
                        @Override
                        public int compare(MovieChannels o1, MovieChannels o2) {
                            try {
                                if (o1.getMovieAdded() != null && o2.getMovieAdded()!=null) {
                                    DateFormat f = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                                    return f.parse(o2.getMovieAdded()).compareTo(f.parse(o1.getMovieAdded()));
                                }
                                else return 0;
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                return 0;
                            }
                        }
                    });

                    // The Android TV item layout for smart TVs and category_text_item95 otherwise.
                    // Both adapters wrap currentChannels itself.
                    if (HomeActivity.isItSmartTv(uiModeManager,metrics.densityDpi))
                        moviesAdapter = new MoviesOneAdapter(MoviesOneActivity.this, R.layout.category_text_item_androidtv, currentChannels);
                    else
                        moviesAdapter = new MoviesOneAdapter(MoviesOneActivity.this, R.layout.category_text_item95, currentChannels);

                    moviesAdapter.notifyDataSetChanged();

                    chanList.setAdapter(moviesAdapter);
                    chanList.setSelection(0);

                    try {
                        totalCategoryItems = currentChannels.size();
                        if (channelsCountTv != null)
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Failure Callback
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = MoviesOneActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams() {
                // The body comes from paramHash, so it carries the category_id set just before
                // the call.
                Map<String, String> map;
                if (paramHash == null)
                    return null;
                else {
                    map = new HashMap<>();
                    for (String s : paramHash.keySet()) {
                        map.put(s, paramHash.get(s));
                    }
                    return map;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        int socketTime = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, 1, 1f);
        sr.setRetryPolicy(policy);
        sr.setShouldCache(false);
        queue.add(sr);

    }

    /**
     * Refills currentChannels in place for a category chosen by click or PIN. It reuses the
     * adapter made by getMoviesVolley, sorts the same way and resets the selection and counter to
     * "1 / N". A failed request is only logged and the grid is left as it was.
     */
    private void getMoviesOnlyVolley() {

        RequestQueue queue = AppRequestQueue.get(this);
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.playerApiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    //Success Callback
                    // Favorites or History was picked after this category; their grid stays.
                    if (favoriteClicked || historyClicked) return;
                    // Items from the previous category are dropped only once this response has
                    // arrived and passed the mode check.
                    currentChannels.clear();

                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);

                    JSONArray moviesArray = new JSONArray(response);
                    for (int i = 0; i < moviesArray.length(); i++) {
                        currentChannels.add(MovieChannels.FROMJson(moviesArray.getJSONObject(i), calendar));
                    }

                    ChannelManager1.updateMoviesPlease(currentChannels);


                    //for sorting..
                    Collections.sort(currentChannels, new Comparator<MovieChannels>() {
                        @Override
                        public int compare(MovieChannels o1, MovieChannels o2) {
                            try {
                                if (o1.getMovieAdded() != null && o2.getMovieAdded()!=null) {
                                    DateFormat f = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                                    return f.parse(o2.getMovieAdded()).compareTo(f.parse(o1.getMovieAdded()));
                                }
                                else return 0;
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                return 0;
                            }
                        }
                    });

                    // notifyDataSetChanged is how the grid picks up the refilled vector, the same
                    // one passed to the adapter's constructor in getMoviesVolley.
                    moviesAdapter.notifyDataSetChanged();
                    chanList.invalidate();

                    chanList.setSelection(0);

                    try {
                        selChannelPos = 1;
                        totalCategoryItems = currentChannels.size();
                        if (channelsCountTv != null)
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Failure Callback
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = MoviesOneActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams() {
                // The body comes from paramHash; the categories click and the PIN dialog fill it
                // first.
                Map<String, String> map;
                if (paramHash == null)
                    return null;
                else {
                    map = new HashMap<>();
                    for (String s : paramHash.keySet()) {
                        map.put(s, paramHash.get(s));
                    }
                    return map;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        int socketTime = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, 1, 1f);
        sr.setRetryPolicy(policy);
        sr.setShouldCache(false);
        queue.add(sr);

    }

}
