/*
 * Shows a two-pane TV series browser: a category list whose first two rows are Favorites and
 * History, followed by server categories, next to a grid of series. On create it requests the
 * categories over Volley and drops those recorded as hidden for this server. It then selects the
 * first server category and requests its series, which are sorted newest-first and wrapped in the
 * single adapter behind the grid. Every later change (category clicks, favorites and history read
 * from local databases, name search, and the long-press dialogs) rewrites the shared
 * currentChannels vector in place and refreshes that adapter. Tapping a series opens the detail
 * screen, while the favoriteClicked, historyClicked and onLongClick flags decide what a long press
 * offers and block the tap that follows it.
 */
package com.daldelor.classictv;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daldelor.classictv.Adapter.CustomArrayAdapterMobile;
import com.daldelor.classictv.Adapter.TvSeriesOneAdapter;
import com.daldelor.classictv.Databases.FavSeriesDb;
import com.daldelor.classictv.Databases.HistorySeriesDb;
import com.daldelor.classictv.Databases.PlayerCatDatabase;
import com.daldelor.classictv.Models.TvSeriesCategory;
import com.daldelor.classictv.Models.TvSeriesChannels;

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

public class TvSeriesMobileActivity extends AppCompatActivity {

    private static final String TAG = "TvSeriesMobileActivity";
    public static final String DATE_FORMAT = "d/M/yyyy";
    /**
     * True while the grid shows the History rows, which makes a long press offer deletion from
     * history instead of the favorites dialog.
     */
    boolean historyClicked = false;
    /**
     * Set when a long press begins and cleared only by a dialog button, so the grid tap that
     * Android may deliver after a long press is ignored while a dialog is open.
     */
    boolean onLongClick = false;
    /**
     * True while the grid shows Favorites, which makes the long-press dialog remove-only. Both
     * flags are false while a server category is shown.
     */
    boolean favoriteClicked = false;
    String selectedSeriesStreamId = "";

    ListView catsList;
    GridView chanList;
    /**
     * The single backing list of the grid. The adapter is built over this same Vector, so every
     * screen mutates it in place rather than replacing it, and grid positions index straight into
     * it.
     */
    Vector<TvSeriesChannels> currentChannels = new Vector<TvSeriesChannels>();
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
    /**
     * Read from the isTablet boolean resource; it picks the window setup here and the action-bar
     * hiding again after returning from the detail screen.
     */
    boolean tabletSize;

    TvSeriesOneAdapter seriesAdapter;
    ImageButton searchButton;
    EditText searchET;
    LinearLayout searchDialog;

    FavSeriesDb favSeriesDb;
    HistorySeriesDb historySeriesDb;
    boolean destroying;
    /**
     * Parameters for the next Volley request. It is replaced before each request, and each request
     * copies the reference when it is constructed.
     */
    HashMap<String, String> paramHash;
    Utils checkUtils;
   RelativeLayout mainBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series_mobile);
try {
    mainBack = findViewById(R.id.top_relative_layout);
    // Loads the background drawable asynchronously, so the plain setting-background colour is
    // shown while loading and if loading fails.
    Glide.with(this).load(R.drawable.back113).into(new CustomTarget<Drawable>() {
        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            mainBack.setBackground(resource);
        }

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this,
                    R.color.colorSettingBackground));
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this,
                    R.color.colorSettingBackground));
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {

        }
    });
} catch (Exception ex) {
    // If Glide throws synchronously, the layout still gets the plain background colour.
    mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this,
            R.color.colorSettingBackground));
    ex.printStackTrace();
}
        checkUtils = new Utils();
        currentChannels.clear();
        favSeriesDb = new FavSeriesDb(this);
        historySeriesDb = new HistorySeriesDb(this);
        // Fills ChannelManager1.favSeriesIdsList from the database before any adapter exists. The
        // "no" argument skips the grid refresh, which needs seriesAdapter.
        updateFavouriteSeriesIdsList("no");

        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if(tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if(actionBar!=null)
                actionBar.hide();
            HomeActivity.hideActionBar(this);
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Keeps the soft keyboard closed on entry, even though the screen holds a search EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.vod_chan_list);

        // Lets D-pad right move from the category list into the grid and left move back.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);

        // Starts the request chain: categories first, then the first category's series from inside
        // the categories response.
        loadPlayerSeries();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG,"onCreate: " + metrics.densityDpi);
        // Only phones at exactly xxhdpi (480 dpi) switch the grid to 4 columns; other densities
        // keep the column count from the layout.
        if(!tabletSize) {
            if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
                chanList.setNumColumns(4);
            }
        }
        searchET = findViewById(R.id.search_et);
        searchButton = findViewById(R.id.movie_drama_search_button);
        searchDialog = findViewById(R.id.search_dialog);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty query only shows a toast; any other text filters the grid through
                // searchVod.
                if((searchET!=null) && (searchET.getText().toString().isEmpty())){
                    Toast.makeText(TvSeriesMobileActivity.this,"no text found to search",
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    searchVod(searchET.getText().toString());
                }
            }
        });

        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    currentChannels.clear();
                    // The first two entries are Favorites and History, server categories follow
                    if (position == 0) {
                        historyClicked = false;
                        favoriteClicked = true;
                        // The favorite id list is rebuilt from the same database read that fills
                        // the grid, so the two stay in step.
                        ChannelManager1.favSeriesIdsList.clear();

                        Vector<TvSeriesChannels> favChans = favSeriesDb.getFavSeriesData(Constants.ServerName);
                        for (TvSeriesChannels favChan : favChans) {
                            currentChannels.add(favChan);
                            ChannelManager1.favSeriesIdsList.add(favChan.getSeriesId());
                        }

                        // Hands the favorites to ChannelManager1 as the current series list, which
                        // is also what searchVod later reads from.
                        ChannelManager1.updateSeriesPlease(currentChannels);
                        updateFavouriteSeriesIdsList("no");
                        // Depends on seriesAdapter already existing, that is, on a categories or
                        // series response having arrived. Until then this throws and the catch
                        // below absorbs it.
                        seriesAdapter.notifyDataSetChanged();

                        chanList.invalidate();
                        chanList.setSelection(0);
                    } else if (position == 1) {
                        historyClicked = true;
                        favoriteClicked = false;

                        if (historySeriesDb != null) {
                            Vector<TvSeriesChannels> historyChans = historySeriesDb.getHistoryChannelsData(Constants.ServerName);
                            if (historyChans != null && !historyChans.isEmpty()) {
                                // Walks the history rows from last to first, so the row stored
                                // last is shown first. For example, stored [A, B, C] appears as C,
                                // B, A.
                                for (int ii = historyChans.size() - 1; ii >= 0; ii--) {
                                    currentChannels.add(historyChans.get(ii));
                                }
                            }
                            ChannelManager1.updateSeriesPlease(currentChannels);
                            seriesAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        }
                    } else {
                        historyClicked = false;
                        favoriteClicked = false;
                        // Builds the per-category series request; the request copies this map when
                        // it is constructed, so a later click cannot alter its body.
                        paramHash = new HashMap<>();
                        paramHash.clear();
                        paramHash.put("username", Constants.ServerUserName);
                        paramHash.put("password", Constants.ServerPassword);
                        paramHash.put("action", "get_series");
                        paramHash.put("category_id", ChannelManager1.tvSeriesCategories.get(position - 2).getCatId());
                        // Uses the variant that reuses the existing adapter and ignores its
                        // response if Favorites or History is picked before it returns.
                        getTvSeriesDataOnlyVolley();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A long press has just opened a dialog; this tap belongs to that gesture and
                    // must not open the detail screen.
                    if (onLongClick) {
                        return;
                    }
                    // Grid positions index currentChannels directly because the adapter wraps this
                    // same Vector.
                    final TvSeriesChannels ch = currentChannels.get(position);
                    // Stores the chosen series in ChannelManager1 before the detail screen starts.
                    ChannelManager1.setPlayerSeriesChannel(ch);
                    Intent tvSeriesDetailActivity = new Intent(TvSeriesMobileActivity.this, TvSeriesMobileDetailActivity.class);
                    tvSeriesDetailActivity.putExtra("seriesName", ch.getName());
                    tvSeriesDetailActivity.putExtra("seriesImage", ch.getCover());
                    tvSeriesDetailActivity.putExtra("releaseDate", ch.getReleaseDate());
                    tvSeriesDetailActivity.putExtra("seriesRating", ch.getRating());
                    tvSeriesDetailActivity.putExtra("youtube", ch.getYoutubeTrailer());
                    tvSeriesDetailActivity.putExtra("series_stream_id", ch.getSeriesId());
                    // The result for request code 7274 arrives in onActivityResult, which only
                    // logs it and re-hides the action bar on tablets.
                    startActivityForResult(tvSeriesDetailActivity, 7274);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                 // Set before any dialog is built; only the dialog buttons reset it, so the tap
                 // guard stays active for as long as the dialog is open.
                 onLongClick = true;
                // History mode offers deletion from history. Otherwise a favorites dialog is
                // shown, remove-only in Favorites mode and add-or-remove for a server category.
                if (historyClicked) {
                    final TvSeriesChannels curCh = currentChannels.get(position);
                    if (curCh != null) {
                        final Dialog historyDialog = new Dialog(TvSeriesMobileActivity.this);
                        View view2 = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                        historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        historyDialog.setContentView(view2);
                        try {
                            historyDialog.getWindow().setBackgroundDrawableResource(
                                    android.R.color.transparent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        TextView historyText = view2.findViewById(R.id.history_text);
                        Button yesButton =  view2.findViewById(R.id.dialog_yes);
                        Button noButton =  view2.findViewById(R.id.dialog_no);
                        // Not cancelable, so the dialog can only close through its buttons, which
                        // are also where onLongClick is reset.
                        historyDialog.setCancelable(false);
                        historyText.setText("Do you want to delete " + curCh.getName() + " from history?");
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (historySeriesDb != null) {
                                        // After the delete, the grid is reloaded from the database
                                        // in the same reversed order as the History click, rather
                                        // than by removing one row.
                                        historySeriesDb.deleteHistoryChannel(curCh, Constants.ServerName);
                                        currentChannels.clear();
                                        Vector<TvSeriesChannels> historyChans = historySeriesDb.getHistoryChannelsData(Constants.ServerName);
                                        if (historyChans != null && !historyChans.isEmpty()) {
                                            for (int ii = historyChans.size() - 1; ii >= 0; ii--) {
                                                currentChannels.add(historyChans.get(ii));
                                            }
                                        }
                                        ChannelManager1.updateSeriesPlease(currentChannels);
                                        seriesAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        // Clears the category list's focus after the grid changes.
                                        catsList.clearFocus();
                                    }
                                    onLongClick = false;
                                    if (historyDialog != null && historyDialog.isShowing()) {
                                        historyDialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    onLongClick = false;
                                    if (historyDialog != null && historyDialog.isShowing()) {
                                        historyDialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        historyDialog.show();
                    }
                } else {
                    final TvSeriesChannels ch = currentChannels.get(position);
                    if (ch != null) {
                        final Dialog favDialog = new Dialog(TvSeriesMobileActivity.this);
                        View view2 = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        favDialog.setContentView(view2);
                        try {
                            favDialog.getWindow().setBackgroundDrawableResource(
                                    android.R.color.transparent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        TextView favoriteText =  view2.findViewById(R.id.fav_text);
                        Button okayButton = view2.findViewById(R.id.dialog_okay);
                        Button cancelButton =  view2.findViewById(R.id.dialog_cancel);
                        // Records which series the dialog acts on.
                        selectedSeriesStreamId = ch.getSeriesId();
                        if (favoriteClicked) {
                            // Cancel is disabled for the same reason as the history dialog: only
                            // the buttons reset onLongClick.
                            favDialog.setCancelable(false);
                            favoriteText.setText("Do you want to remove " + ch.getName() + " from Favorite?");
                            okayButton.setText("Remove");
                            okayButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (favSeriesDb != null) {
                                            // Deletes, then rebuilds both the grid and
                                            // favSeriesIdsList from the database, so the removed
                                            // series disappears from the Favorites view at once.
                                            favSeriesDb.deleteFavSeries(ch, Constants.ServerName);
                                            currentChannels.clear();
                                            ChannelManager1.favSeriesIdsList.clear();
                                            Vector<TvSeriesChannels> favChans = favSeriesDb.getFavSeriesData(Constants.ServerName);
                                            for (TvSeriesChannels favChan : favChans) {
                                                currentChannels.add(favChan);
                                                ChannelManager1.favSeriesIdsList.add(favChan.getSeriesId());
                                            }
                                            ChannelManager1.updateSeriesPlease(currentChannels);
                                            seriesAdapter.notifyDataSetChanged();
                                            chanList.invalidate();
                                            catsList.clearFocus();
                                            Toast.makeText(getBaseContext(), "Removed From Favorites.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    onLongClick = false;
                                    if (favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        onLongClick = false;
                                        if (favDialog.isShowing()) {
                                            favDialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            favDialog.show();
                        } else {
                            // For a server category, the label and the Add/Remove button text
                            // depend on whether the series is already a favourite for this server.
                            // If favSeriesDb is null, the texts from the layout stay.
                            favDialog.setCancelable(false);
                            if (favSeriesDb != null) {
                                boolean favExists = favSeriesDb.checkAlreadyExist(ch.getSeriesId(), Constants.ServerName);
                                if (favExists) {
                                    favoriteText.setText("Do you want to remove " + ch.getName() + " from Favourite?");
                                    okayButton.setText("Remove");
                                } else {
                                    favoriteText.setText("Do you want to add " + ch.getName() + " to Favourite?");
                                    okayButton.setText("Add");
                                }

                            }
                            okayButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (favSeriesDb != null) {
                                        // Checks existence again at confirm time, so the action
                                        // follows the database state when Add/Remove is pressed
                                        // rather than when the dialog was opened.
                                        boolean favExists = favSeriesDb.checkAlreadyExist(ch.getSeriesId(), Constants.ServerName);
                                        if (favExists) {
                                            favSeriesDb.deleteFavSeries(ch, Constants.ServerName);
                                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        } else {
                                            favSeriesDb.insertCatData(ch, Constants.ServerName);
                                            Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                        }
                                        // "yes" rebuilds favSeriesIdsList and refreshes the grid,
                                        // so it redraws with the new favourite state; the grid's
                                        // rows themselves are unchanged.
                                        updateFavouriteSeriesIdsList("yes");
                                    }
                                    onLongClick = false;
                                    if (favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override

                                public void onClick(View v) {
                                    try {
                                        onLongClick = false;
                                        if (favDialog.isShowing()) {
                                            favDialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            favDialog.show();
                        }
                    }
                }
                // Returns false, so the long press is not consumed; the onLongClick flag is what
                // stops the following tap.
                return false;
            }
        });
    }

    /**
     * Replaces the grid contents with the series from ChannelManager1.getSeriesPlease whose names
     * contain the query, ignoring case. For example, "lost" matches "The Lost Room". An empty
     * query leaves the grid unchanged.
     */
    private void searchVod(String query) {
        try {
            if (query.length() != 0) {
                currentChannels.clear();
                for (TvSeriesChannels ch : ChannelManager1.getSeriesPlease()) {
                    if (ch.getName().toLowerCase().contains(query.toString().toLowerCase())){
                        currentChannels.add(ch);
                    }
                }
                // No new adapter is needed because the adapter already wraps currentChannels.
                seriesAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and Menu opens the search dialog; every key is still passed on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showSearchDialog();
        }
        else if(keyCode == Constants.favoriteCode) {
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        destroying = true;
        super.onDestroy();
    }

    /**
     * Builds a modal search dialog with its own EditText, separate from the inline search field,
     * and runs the same searchVod filter on confirm.
     */
    public void showSearchDialog(){

        try {
            final Dialog dialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.series_search_dialog, null);
            final EditText searchET = view.findViewById(R.id.search_et);
            Button searchButton = view.findViewById(R.id.search_ok_button);
            Button cancelButton = view.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if((searchET!=null) && (searchET.getText().toString().isEmpty())){
                        Toast.makeText(TvSeriesMobileActivity.this,"no text found to search",
                                Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Closes the dialog before filtering, so the updated grid is visible as
                        // soon as the search runs.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        searchVod(searchET.getText().toString());
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req="+requestCode+", res="+resultCode);
            // Returning from the detail screen can bring back the action bar on tablets, so it is
            // hidden again here.
            if(tabletSize)            HomeActivity.hideActionBar(this);
    }

    /**
     * Sets paramHash for the categories action before the request is built, because the request
     * copies the field when it is constructed.
     */
    void loadPlayerSeries() {
        try {
            paramHash = new HashMap<>();
            paramHash.clear();
            paramHash.put("username", Constants.ServerUserName);
            paramHash.put("password", Constants.ServerPassword);
            paramHash.put("action", "get_series_categories");
            getTvSeriesCategoriesVolley();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void getTvSeriesCategoriesVolley() {
        // Obtains the request queue from AppRequestQueue, which all three requests here use.
        RequestQueue queue = AppRequestQueue.get(this);
        // POSTs a form body to ServerName + seriesCatDataURL; the three requests share this URL
        // and differ only in the captured paramHash, here with action get_series_categories.
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.seriesCatDataURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    PlayerCatDatabase playerCatDatabase = new PlayerCatDatabase(TvSeriesMobileActivity.this);
                    // Names stored in seriesptable carry the server name as a prefix, so the check
                    // below joins ServerName and the category name to match them.
                    Vector<String> hiddenCats = playerCatDatabase.getCategoryData("seriesptable");

                    JSONArray categoryListResponse = new JSONArray(response);
                    // The category list is cleared before parsing, so a repeated response does not
                    // duplicate rows.
                    ChannelManager1.tvSeriesCategories.clear();
                    for (int i = 0; i < categoryListResponse.length(); i++) {
                        TvSeriesCategory cat = TvSeriesCategory.FROMJson(categoryListResponse.getJSONObject(i));
                        // Skip categories stored in the category table for this server
                        if (!hiddenCats.contains(Constants.ServerName + cat.getCatName()))
                            ChannelManager1.tvSeriesCategories.add(cat);
                    }
                    if (ChannelManager1.tvSeriesCategories.isEmpty()) {
                        // With no category to load, the grid still gets its adapter for Favorites
                        // and History.
                        seriesAdapter = new TvSeriesOneAdapter(TvSeriesMobileActivity.this, R.layout.category_text_item_mobile, currentChannels);
                        chanList.setAdapter(seriesAdapter);
                    }

                    // Row 2 is the first server category, because rows 0 and 1 are Favorites and
                    // History. With no categories, the get below throws and the catch ends this
                    // handler, which is why the empty case sets the adapter first.
                    int position = 2;
                    // The adapter text comes from ChannelManager1.getSeriesCatString, which is
                    // called after tvSeriesCategories has been refilled above.
                    CustomArrayAdapterMobile categoryAdapter = new CustomArrayAdapterMobile(TvSeriesMobileActivity.this, ChannelManager1.getSeriesCatString(TvSeriesMobileActivity.this));
                    catsList.setAdapter(categoryAdapter);
                    catsList.requestFocus();
                    catsList.setSelection(position);
                    paramHash = new HashMap<>();
                    paramHash.clear();
                    paramHash.put("username", Constants.ServerUserName);
                    paramHash.put("password", Constants.ServerPassword);
                    paramHash.put("action", "get_series");
                    paramHash.put("category_id", ChannelManager1.tvSeriesCategories.get(position - 2).getCatId());
                    // Uses the variant that creates seriesAdapter; the later per-category requests
                    // depend on it existing.
                    getTvSeriesDataVolley();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors are only logged; the lists keep whatever they showed before.
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = TvSeriesMobileActivity.this.paramHash;
            // A null paramHash sends no form body.
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null) {
                    return null;
                }

                // Copies every entry into a new map and returns that copy as the form fields.
                Map<String, String> params = new HashMap<>();

                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Declares the form-encoded content type that matches the getParams body.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

        };
        // Allows 10 seconds per attempt, with Volley's default retry count and backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Skips Volley's response cache, so every request is fetched again from the server.
        sr.setShouldCache(false);
        queue.add(sr);
    }


    /**
     * Loads the series of the first category and creates seriesAdapter over currentChannels. It
     * runs only from the categories response.
     */
    private void getTvSeriesDataVolley() {
        RequestQueue queue = AppRequestQueue.get(this);
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.seriesCatDataURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    currentChannels.clear();
                    // One English-locale Calendar is passed to FROMJson for every parsed series.
                    Calendar mycal = Calendar.getInstance(Locale.ENGLISH);
                    JSONArray seriesListResponse = new JSONArray(response);
                    for (int i = 0; i < seriesListResponse.length(); i++) {
                        JSONObject jsonResObject = seriesListResponse.getJSONObject(i);
                        TvSeriesChannels tvChannnels = TvSeriesChannels.FROMJson(jsonResObject, mycal);
                        currentChannels.add(tvChannnels);
                    }
                    // Passes the parsed list to ChannelManager1 before the sort below reorders
                    // currentChannels.
                    ChannelManager1.updateSeriesPlease(currentChannels);
                    // Newest added series first
                    Collections.sort(currentChannels, new Comparator<TvSeriesChannels>() {
                        @Override
                        public int compare(TvSeriesChannels o1, TvSeriesChannels o2) {
                            try {
                                // Dates are parsed as MM-dd-yyyy HH:mm:ss and compared o2 against
                                // o1 for descending order. For example, 03-10-2021 10:00:00 sorts
                                // before 01-10-2021 10:00:00. A null or unparseable date makes the
                                // pair compare equal.
                                if (o1.getSeriesAdded() != null && o2.getSeriesAdded() != null) {
                                    SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                                    return f.parse(o2.getSeriesAdded()).compareTo(f.parse(o1.getSeriesAdded()));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return 0;
                        }
                    });
                    // seriesAdapter is created here, or by the categories response when no category
                    // is left. Every later list change mutates currentChannels in place and calls
                    // notifyDataSetChanged on this adapter. The category clicks, long-press dialogs,
                    // search and getTvSeriesDataOnlyVolley all rely on that.
                    seriesAdapter = new TvSeriesOneAdapter(TvSeriesMobileActivity.this, R.layout.category_text_item_mobile, currentChannels);
                    // Points the grid at the new adapter and moves its selection to the top, the
                    // newest series.
                    seriesAdapter.notifyDataSetChanged();
                    chanList.setAdapter(seriesAdapter);
                    chanList.setSelection(0);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = TvSeriesMobileActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null) {
                    return null;
                }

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
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);
    }


    /**
     * Loads a category chosen from the list into the existing grid. It differs from
     * getTvSeriesDataVolley by keeping the adapter and by dropping late responses.
     */
    private void getTvSeriesDataOnlyVolley() {
        RequestQueue queue = AppRequestQueue.get(this);
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.seriesCatDataURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Favorites or History was picked after this category; their grid stays.
                    if (favoriteClicked || historyClicked) return;
                    currentChannels.clear();
                    Calendar mycal = Calendar.getInstance(Locale.ENGLISH);
                    JSONArray seriesListResponse = new JSONArray(response);
                    for (int i = 0; i < seriesListResponse.length(); i++) {
                        JSONObject jsonResObject = seriesListResponse.getJSONObject(i);
                        TvSeriesChannels tvChannnels = TvSeriesChannels.FROMJson(jsonResObject, mycal);
                        currentChannels.add(tvChannnels);
                    }
                    // As with the first load, ChannelManager1 receives the list before the sort
                    // below.
                    ChannelManager1.updateSeriesPlease(currentChannels);
                    // Newest added series first
                    Collections.sort(currentChannels, new Comparator<TvSeriesChannels>() {
                        @Override
                        public int compare(TvSeriesChannels o1, TvSeriesChannels o2) {
                            try {
                                // Uses the same rule as the first-load comparator: newest date
                                // first, and a null or unparseable date counts as equal.
                                if (o1.getSeriesAdded() != null && o2.getSeriesAdded() != null) {
                                    SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                                    return f.parse(o2.getSeriesAdded()).compareTo(f.parse(o1.getSeriesAdded()));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return 0;
                        }
                    });
                    // Only a refresh is needed because seriesAdapter already wraps
                    // currentChannels; before any adapter exists this throws and the catch absorbs
                    // it.
                    seriesAdapter.notifyDataSetChanged();
                    chanList.invalidate();
                    chanList.setSelection(0);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = TvSeriesMobileActivity.this.paramHash;
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null) {
                    return null;
                }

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
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        queue.add(sr);
    }

    /**
     * Rebuilds ChannelManager1.favSeriesIdsList from this server's favourites. A status of "yes",
     * in any case, also refreshes the grid; any other value skips that, which is what allows the
     * call from onCreate before the adapter exists.
     */
    private void updateFavouriteSeriesIdsList(String status) {
        try {
            if (favSeriesDb != null) {
                // Clearing first makes the list a full rebuild, so repeated calls do not add
                // duplicate ids.
                ChannelManager1.favSeriesIdsList.clear();
                Vector<TvSeriesChannels> favChans = favSeriesDb.getFavSeriesData(Constants.ServerName);
                for(TvSeriesChannels favChan : favChans) {
                    ChannelManager1.favSeriesIdsList.add(favChan.getSeriesId());
                }
            }
            if (status.equalsIgnoreCase("yes")) {
                seriesAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
