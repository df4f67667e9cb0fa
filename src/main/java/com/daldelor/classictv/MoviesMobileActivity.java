/*
 * Builds a movie browser with a category list and a poster grid, both filled from a player API
 * through Volley POST requests. Loading runs as a chain: categories come first, then the first
 * category's streams are requested from inside the category response. After that, a category
 * click, the favorites view, the history view or a search each refills currentChannels, the Vector
 * that backs the grid adapter. Every request copies the shared paramHash field when it is built,
 * so callers assign paramHash before calling the matching Volley method. Tapping a movie fetches
 * its info and opens MoviesM3uDetailActivity, and a long press opens a dialog that edits the
 * favorites or history databases and reloads the grid.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.daldelor.classictv.Adapter.MoviesOneAdapter;
import com.daldelor.classictv.Databases.FavMoviesDB;
import com.daldelor.classictv.Databases.PlayerCatDatabase;
import com.daldelor.classictv.Databases.PlayerFavHistoryMoviesDB;
import com.daldelor.classictv.Models.MovieCategory;
import com.daldelor.classictv.Models.MovieChannels;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the click listeners and the Volley response callbacks.
 * Volley delivers responses on the main thread, so those callbacks and the listeners never run at
 * the same time. getParams, however, runs on Volley's network thread, which is why each request
 * keeps its own copy of the paramHash reference.
 */
public class MoviesMobileActivity extends AppCompatActivity {

    private static final String TAG = "MoviesMobileActivity";
    /**
     * Category rows: row 0 opens favorites, row 1 opens history, and any row n of 2 or more opens
     * the server category at movieCategories[n-2].
     */
    ListView catsList;
    GridView chanList;
    /**
     * Created once, in getMoviesVolley, over currentChannels. Later loaders refill that same
     * Vector and call notifyDataSetChanged rather than building a new adapter.
     */
    MoviesOneAdapter moviesAdapter;
    /**
     * Detail-panel views, looked up in init and written only by showSelectedVodInfoVolley.
     */
    TextView movieName,genre,age,year,length,rating,director,actors,description;
    ImageView poster;
    /**
     * Form fields for the next POST. Each request copies this reference when it is constructed, so
     * assigning a new map afterwards does not change the body of a request already queued.
     */
    HashMap<String, String> paramHash;
    PlayerFavHistoryMoviesDB playerFavHistoryMoviesDB;
    boolean destroying;
    Utils checkUtils;
    FavMoviesDB favMoviesDB;
    /**
     * True from a long press until one of the long-press dialog's buttons is pressed. While it is
     * set, the grid's click handler returns at once, so the tap that can follow a long press does
     * not also open the movie.
     */
    boolean onLongClick=false;
    /**
     * The Vector shown by the grid. Every loader, search and dialog action clears and refills it
     * in place and never reassigns it, so moviesAdapter keeps pointing at the live list.
     */
    Vector<MovieChannels> currentChannels=new Vector<>();
    /**
     * Row of the last clicked category, with the favorites and history rows counted.
     */
    int indexIs ;
    /**
     * Read from the isTablet boolean resource. It decides the window flags and whether the
     * density-based column count applies.
     */
    boolean tabletSize;
    /**
     * At most one of these two flags is true at a time. The category click handler sets
     * favoriteClicked for row 0 and historyClicked for row 1, and clears both for a server
     * category. They choose the long-press dialog and let a late category response be dropped.
     */
    boolean historyClicked=false;
    boolean favoriteClicked=false;
    /**
     * Stream id of the movie last long-pressed outside the history view.
     */
    String selectedVodStreamId="";
    ImageButton searchButton;
    EditText searchET;
    LinearLayout searchDialog;
    RelativeLayout mainBack;
    /**
     * Detail values written by showSelectedVodInfoVolley. Any key missing from the info object
     * becomes "n/a", and onCreate starts them all as empty strings.
     */
    String movieImage;
    String movieGenre;
    String moviePlot;
    String movieCast;
    String movieRating;
    String movieDirector;
    String releaseDate;
    String duration;
    String ageIs;
    String trailerIs;
    /**
     * Sets up the window and background, wires every listener, then starts the
     * category-then-streams load chain through loadPlayerMovies. The favorites id list is rebuilt
     * with status "no" because moviesAdapter is still null at this point, so the grid cannot be
     * redrawn yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_mobile);

        // Starting from empty strings means the detail fields are never null before an info
        // response arrives.
        movieImage="";
        movieGenre="";
        moviePlot="";
        movieCast="";
        movieRating="";
        movieDirector="";
        releaseDate="";
        duration="";
        ageIs="";
        trailerIs="";
        try{
            mainBack=findViewById(R.id.top_relative_layout);
            // Loads the background drawable asynchronously into a CustomTarget, so the image
            // becomes the layout's background rather than an ImageView source. The
            // setting-background colour shows while the image loads and stays if the load fails.
            Glide.with(this)
                    .load(R.drawable.back113)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }
                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
                        }

                        // Leaves the current background in place when Glide clears the target.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }catch(Exception e){
            // Falls back to the plain colour when setting up Glide itself throws.
            mainBack.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Binds the detail-panel views before any response handler can write to them.
        init();

        checkUtils=new Utils();
        currentChannels.clear();
        // Both databases are created before updateFavouriteMovieIdsList runs and before any click
        // or dialog handler can reach them.
        favMoviesDB=new FavMoviesDB(this);
        playerFavHistoryMoviesDB=new PlayerFavHistoryMoviesDB(this);
        updateFavouriteMovieIdsList("no");

        tabletSize=getResources().getBoolean(R.bool.isTablet);
        // Tablets get fullscreen, keep-screen-on, and an action bar hidden both through the
        // platform ActionBar and through HomeActivity.hideActionBar. Phones get only the two
        // window flags.
        if(tabletSize){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideActionBar(this);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Keeps the soft keyboard closed on entry, even though the screen has a search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        catsList=findViewById(R.id.cat_list);
        chanList=findViewById(R.id.vod_chan_list);
        // Links D-pad focus: moving right from the category list goes to the grid, and moving left
        // from the grid returns to the list.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);

        // Starts the load chain. The grid stays empty until the first category's streams arrive
        // inside the category response.
        loadPlayerMovies();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int density = displayMetrics.densityDpi;
        Log.d(TAG, "onCreate: "+density);
        // On phones at DENSITY_XXHIGH (480 dpi) the grid is forced to four columns. Every other
        // phone density, and every tablet, keeps the column count set in the layout.
        if(!tabletSize){
            if(density == DisplayMetrics.DENSITY_XXHIGH)
            {
                chanList.setNumColumns(4);
            }
        }
        // The inline search box of the activity layout. showSearchDialog looks up a separate box
        // with the same id inside its own dialog.
        searchET=findViewById(R.id.search_et);
        searchButton=findViewById(R.id.movie_drama_search_button);
        searchDialog=findViewById(R.id.search_dialog);
        // Empty search text only shows a toast. Any other text filters the grid in place through
        // searchVod.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchET!=null && searchET.getText().toString().isEmpty()){
                    Toast.makeText(MoviesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                }else{
                    searchVod(searchET.getText().toString());
                }
            }
        });
        // Category row click. Row 0 rebuilds the grid from the favorites database, row 1 from the
        // history database, and any later row fetches that server category, behind a PIN when its
        // name mentions adults. For example, a click on row 4 requests movieCategories[2].
        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    indexIs=position;
                int pos=position;
                currentChannels.clear();
                if(pos==0){
                    historyClicked=false;
                    favoriteClicked=true;
                    currentChannels.clear();
                    // The id list is rebuilt from the same database rows that fill the grid, so
                    // both match the stored favorites at this moment.
                    ChannelManager1.favMovieIdsList.clear();
                    for(MovieChannels m:favMoviesDB.getFavMoviesData(Constants.ServerName)){
                        currentChannels.add(m);
                        ChannelManager1.favMovieIdsList.add(m.getStreamId());
                    }
                    ChannelManager1.updateMoviesPlease(currentChannels);
                    updateFavouriteMovieIdsList("no");
                    // The adapter already wraps currentChannels, so notifying it is enough to show
                    // the new rows. setSelection(0) then scrolls back to the top.
                    moviesAdapter.notifyDataSetChanged();
                    chanList.invalidate();
                    chanList.setSelection(0);
                }else if(pos==1){
                    historyClicked=true;
                    favoriteClicked=false;
                    if(playerFavHistoryMoviesDB!=null){
                        currentChannels.clear();
                        Vector<MovieChannels> listHis=playerFavHistoryMoviesDB.getHistoryChannelsData(Constants.ServerName);
                        // newest history entries first
                        if(listHis!=null && !listHis.isEmpty()){
                            for(int i=listHis.size()-1; i>=0; i--){
                                currentChannels.add(listHis.get(i));
                            }
                        }
                        // ChannelManager1 receives the reversed history, which is the same order
                        // the grid shows.
                        ChannelManager1.updateMoviesPlease(currentChannels);
                        moviesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                    }
                    }
                else{
                    historyClicked=false;
                    favoriteClicked=false;
                    // Row n maps to movieCategories[n-2] because rows 0 and 1 are taken by
                    // favorites and history.
                    MovieCategory movieCategory=ChannelManager1.movieCategories.get(pos-2);
                    // adult categories are protected by the parental PIN
                    if (movieCategory.getCatName().toLowerCase().contains("adults") || movieCategory.getCatName().toLowerCase().contains("adult")) {
                        showLockDialog(pos);
                    } else {
                        // paramHash must hold the new category's fields before getMoviesOnlyVolley
                        // builds its request, because the request copies the map reference when it
                        // is constructed.
                        paramHash=new HashMap<>();
                        paramHash.clear();
                        paramHash.put("username",Constants.ServerUserName);
                        paramHash.put("password",Constants.ServerPassword);
                        paramHash.put("action","get_vod_streams");
                        paramHash.put("category_id",ChannelManager1.movieCategories.get(pos-2).getCatId());
                        getMoviesOnlyVolley();
                    }
                }

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Movie tap: records the movie in ChannelManager1, then requests its full info. The detail
        // activity opens only from that response, so a failed request leaves the screen as it is.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // A long press that returns false lets the same gesture also count as a click.
                    // This guard keeps that click from opening the movie while the long-press
                    // dialog is up.
                    if (onLongClick) {
                        return;
                    }
                    // position indexes currentChannels directly, so the grid must still be showing
                    // that Vector's current contents.
                    MovieChannels mChannels=currentChannels.get(position);

                    ChannelManager1.setPlayerMoviesChannel(mChannels);
                    paramHash=new HashMap<>();
                    paramHash.clear();
                    paramHash.put("username",Constants.ServerUserName);
                    paramHash.put("password",Constants.ServerPassword);
                    paramHash.put("action","get_vod_info");
                    paramHash.put("vod_id",mChannels.getStreamId());
                    // position reaches the detail activity only as the mIndex extra.
                    getVodInfoVolley(position);


                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Long press: in the history view it offers to delete the entry, in the favorites view it
        // offers removal, and in any other view it toggles the movie's favorite status.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onLongClick = true;
                if (historyClicked) {
                    final MovieChannels curCh = currentChannels.get(position);
                    if (curCh != null) {

                        // custom dialog
                        final Dialog dialog = new Dialog(MoviesMobileActivity.this);
                        LayoutInflater layoutInflater = getLayoutInflater();
                        View view1 = layoutInflater.inflate(R.layout.app_history_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(view1);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final TextView message =  view1.findViewById(R.id.history_text);
                        Button okButton = view1.findViewById(R.id.dialog_yes);
                        Button cancelButton = view1.findViewById(R.id.dialog_no);

                        // Non-cancelable, so a back press cannot close the dialog and leave
                        // onLongClick set. Only its buttons close it, and each one resets the
                        // flag.
                        dialog.setCancelable(false);

                        message.setText("Do you want to delete " + curCh.getName() + " from history?");

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (playerFavHistoryMoviesDB != null ) {
                                        // After the delete, the history is read back and reversed
                                        // again so the grid keeps newest-first order. A history
                                        // that is now empty leaves the grid empty.
                                        playerFavHistoryMoviesDB.deleteHistoryChannel(curCh,Constants.ServerName);
                                        currentChannels.clear();
                                        Vector<MovieChannels> listHis=playerFavHistoryMoviesDB.getHistoryChannelsData(Constants.ServerName);
                                        if(listHis!=null && !listHis.isEmpty()){
                                            for(int i=listHis.size()-1; i>=0; i--){
                                                currentChannels.add(listHis.get(i));
                                            }
                                        }
                                        ChannelManager1.updateMoviesPlease(currentChannels);
                                        moviesAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        catsList.clearFocus();
                                    }
                                    onLongClick = false;
                                    if (dialog != null) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    onLongClick = false;
                                    if (dialog != null) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.show();
                    }
                } else {
                    final MovieChannels ch = currentChannels.get(position);
                    if (ch != null) {
                        // custom dialog
                        final Dialog dialog = new Dialog(MoviesMobileActivity.this);
                        LayoutInflater layoutInflater = getLayoutInflater();
                        View view1 = layoutInflater.inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(view1);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final TextView message = view1.findViewById(R.id.fav_text);
                        Button okButton = view1.findViewById(R.id.dialog_okay);
                        Button cancelButton = view1.findViewById(R.id.dialog_cancel);

                        selectedVodStreamId = ch.getStreamId();
                        // favoriteClicked means the grid already shows favorites, so the only
                        // action offered is removal.
                        if(favoriteClicked){
                            dialog.setCancelable(false);
                            message.setText("Do you want to remove " + ch.getName() + " from Favorite?");
                            okButton.setText("Remove");
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reloads favorites from the database rather than dropping the
                                    // one row. This keeps the grid, favMovieIdsList and
                                    // ChannelManager1 in step with the stored data.
                                    if (favMoviesDB != null) {
                                        favMoviesDB.deleteFavMovie(ch,Constants.ServerName);
                                        currentChannels.clear();
                                        ChannelManager1.favMovieIdsList.clear();
                                        for(MovieChannels m:favMoviesDB.getFavMoviesData(Constants.ServerName)){
                                            currentChannels.add(m);
                                            ChannelManager1.favMovieIdsList.add(m.getStreamId());
                                        }
                                        ChannelManager1.updateMoviesPlease(currentChannels);
                                        moviesAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        catsList.clearFocus();
                                        Toast.makeText(getBaseContext(),"Removed From Favorites.",Toast.LENGTH_LONG).show();
                                    }
                                    onLongClick = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        onLongClick = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            dialog.show();
                        }else{
                            dialog.setCancelable(false);
                            // The label shows the stored state when the dialog opens. The OK
                            // handler checks the database again rather than trusting the label.
                            if (favMoviesDB != null) {
                                if (favMoviesDB.checkAlreadyExist(ch.getStreamId(),Constants.ServerName)) {
                                    message.setText("Do you want to remove " + ch.getName() + " from Favourite?");
                                    okButton.setText("Remove");
                                } else {
                                    message.setText("Do you want to add " + ch.getName() + " to Favourite?");
                                    okButton.setText("Add");
                                }
                            }
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (favMoviesDB != null) {
                                        // Toggle: an existing favorite is deleted, otherwise the
                                        // movie is inserted. Both are keyed by the stream id and
                                        // the current server name.
                                        if (favMoviesDB.checkAlreadyExist(ch.getStreamId(),Constants.ServerName)) {
                                            favMoviesDB.deleteFavMovie(ch, Constants.ServerName);
                                            Toast.makeText(getBaseContext(),"Removed From Favorites.",Toast.LENGTH_LONG).show();
                                        } else {
                                            favMoviesDB.insertCatData(ch, Constants.ServerName);
                                            Toast.makeText(getBaseContext(),"Added To Favorites.",Toast.LENGTH_LONG).show();
                                        }
                                        // Status "yes" also redraws the grid once the id list is
                                        // rebuilt. The rows themselves stay, because this view is
                                        // a server category or a search result, not the favorites
                                        // list.
                                        updateFavouriteMovieIdsList("yes");
                                    }
                                    onLongClick = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        onLongClick = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            dialog.show();
                        }

                    }
                }
                // Returning false leaves the gesture unconsumed; the onLongClick guard in the
                // click listener handles the click that can follow.
                return false;
            }
        });
    }

    /**
     * Posts get_vod_info with the current paramHash and writes the result into the detail panel:
     * poster, rating, age, genre, year, duration, director, cast and plot. Unlike getVodInfoVolley
     * it opens no activity and does not read movie_data. The title text comes from vodName, not
     * from the response.
     */
    private void showSelectedVodInfoVolley(String vodName) {
        RequestQueue queue = AppRequestQueue.get(MoviesMobileActivity.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.ServerName+Constants.vodInfoURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            // A response without an info object throws here, and the catch skips
                            // the whole update.
                            JSONObject info = root.getJSONObject("info");
                            if(info.has("movie_image")){
                                movieImage=info.getString("movie_image");
                            }else{
                                movieImage="n/a";
                            }
                            if(info.has("genre")){
                                movieGenre=info.getString("genre");
                            }else{
                                movieGenre="n/a";
                            }
                            if(info.has("plot")){
                                moviePlot=info.getString("plot");
                            }else{
                                moviePlot="n/a";
                            }
                            if(info.has("cast")){
                                movieCast=info.getString("cast");
                            }else{
                                movieCast="n/a";
                            }
                            if(info.has("rating")){
                                movieRating=info.getString("rating");
                            }else{
                                movieRating="n/a";
                            }
                            if(info.has("director")){
                                movieDirector=info.getString("director");
                            }else{
                                movieDirector="n/a";
                            }
                            if(info.has("releasedate")){
                                releaseDate=info.getString("releasedate");
                            }else{
                                releaseDate="n/a";
                            }
                            if(info.has("duration")){
                                duration=info.getString("duration");
                            }else{
                                duration="n/a";
                            }
                            if(info.has("age")){
                                ageIs=info.getString("age");
                            }else{
                                ageIs="n/a";
                            }

                            try{
                                // A missing or "n/a" image loads the placeholder drawable instead,
                                // so the poster does not keep showing the previous movie's image.
                                if(movieImage!=null && !movieImage.isEmpty() && !movieImage.equalsIgnoreCase("n/a")){
                                    Picasso.with(MoviesMobileActivity.this)
                                            .load(movieImage)
                                            .fit()
                                            .placeholder(R.drawable.placeholderblue1)
                                            .into(poster);
                                }else{
                                    Picasso.with(MoviesMobileActivity.this)
                                            .load(R.drawable.placeholderblue1)
                                            .fit()
                                            .into(poster);
                                }

                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            // Each label is prefixed here, so a missing value appears as, for
                            // example, "Rating: n/a".
                            movieName.setText(vodName);
                            rating.setText("Rating: "+movieRating);
                            age.setText("Age - "+ ageIs);
                            genre.setText("Genre - "+movieGenre);
                            year.setText("Year - "+releaseDate);
                            length.setText("Duration - "+duration);
                            director.setText("Director -  "+movieDirector);
                            actors.setText("Actors - "+movieCast);
                            description.setText(moviePlot);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error handling
                        Log.d(TAG, "Volley error : " + error.toString());
                    }


                }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = MoviesMobileActivity.this.paramHash;
            // The caller has set the get_vod_info fields just before.
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                // Copies the snapshot entry by entry into a fresh map, which is the map Volley
                // encodes as the form body.
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                // This Content-Type matches the form-encoded body Volley builds from getParams.
                params.put("Content-Type","application/x-www-form-urlencoded");

                return params;
            }
        };
        // Add the request to the request queue
        queue.add(stringRequest);
    }

    /**
     * Posts get_vod_info for the tapped movie. On success it starts MoviesM3uDetailActivity,
     * passing the info fields plus the stream's id, name and container extension as extras.
     */
    private void getVodInfoVolley(int pos) {

        RequestQueue queue = AppRequestQueue.get(MoviesMobileActivity.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.ServerName+Constants.vodInfoURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONObject info = root.getJSONObject("info");
                            String movie_image="";
                            String genre="";
                            String plot="";
                            String cast="";
                            String rating="";
                            String director="";
                            String releasedate="";
                            String duration="";
                            // Defaults to the text "null" rather than an empty string. It stays so
                            // when backdrop_path is absent, is an empty array, or its first entry
                            // is not a string.
                            String coverBackLink="null";
                            String youtubeLink="";

                            // Every info key missing from the response becomes "n/a", so the
                            // detail activity gets a string for each field.
                            if(info.has("youtube_trailer")){
                                youtubeLink=info.getString("youtube_trailer");
                            }else{
                                youtubeLink="n/a";
                            }
                            if(info.has("movie_image")){
                                movie_image=info.getString("movie_image");
                            }else{
                                movie_image="n/a";
                            }
                            if(info.has("genre")){
                                genre=info.getString("genre");
                            }else{
                                genre="n/a";
                            }
                            if(info.has("plot")){
                                plot=info.getString("plot");
                            }else{
                                plot="n/a";
                            }
                            if(info.has("cast")){
                                cast=info.getString("cast");
                            }else{
                                cast="n/a";
                            }
                            if(info.has("rating")){
                                rating=info.getString("rating");
                            }else{
                                rating="n/a";
                            }
                            if(info.has("director")){
                                director=info.getString("director");
                            }else{
                                director="n/a";
                            }
                            if(info.has("releasedate")){
                                releasedate=info.getString("releasedate");
                            }else{
                                releasedate="n/a";
                            }
                            if(info.has("duration")){
                                duration=info.getString("duration");
                            }else{
                                duration="n/a";
                            }

                            // Only the first backdrop URL is used. Its own try block keeps a bad
                            // backdrop from stopping the navigation below.
                            try{
                                if(info.has("backdrop_path")){
                                    JSONArray backArr=info.getJSONArray("backdrop_path");
                                    coverBackLink=(String)backArr.get(0);
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            // movie_data is required. If it, or any of its three keys, is missing,
                            // getJSONObject or getString throws and the detail activity is not
                            // opened.
                            JSONObject movie_data=root.getJSONObject("movie_data");
                            String stream_id=movie_data.getString("stream_id");
                            String name=movie_data.getString("name");
                            String streamExt=movie_data.getString("container_extension");
                            Intent detailIntent=new Intent(MoviesMobileActivity.this,MoviesM3uDetailActivity.class);
                            detailIntent.putExtra("movieImage",movie_image);
                            detailIntent.putExtra("movieGenre",genre);
                            detailIntent.putExtra("moviePlot",plot);
                            detailIntent.putExtra("movieCast",cast);
                            detailIntent.putExtra("movieRating",rating);
                            detailIntent.putExtra("movieDirector",director);
                            detailIntent.putExtra("releaseDate",releasedate);
                            detailIntent.putExtra("duration",duration);
                            detailIntent.putExtra("coverback",coverBackLink);
                            detailIntent.putExtra("youtube",youtubeLink);
                            detailIntent.putExtra("streamId",stream_id);
                            detailIntent.putExtra("name",name);
                            detailIntent.putExtra("streamExt",streamExt);
                            // isFav is always sent empty and catIndex as 0, whichever category is
                            // showing.
                            detailIntent.putExtra("isFav","");
                            detailIntent.putExtra("mIndex",pos);
                            detailIntent.putExtra("catIndex",0);
                            // The detail activity's result comes back to this activity under
                            // request code 7274.
                            startActivityForResult(detailIntent,7274);


                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error handling
                        Log.d(TAG, "Volley error : " + error.toString());
                    }


                }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = MoviesMobileActivity.this.paramHash;
            // The item-click handler fills paramHash with action
            // get_vod_info and the tapped stream's vod_id just before the call.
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
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");

                return params;
            }
        };
        // Add the request to the request queue
        queue.add(stringRequest);
    }


    @Override
    public void onDestroy() {
        // Records that the activity is being torn down before the framework's own destroy runs.
        destroying=true;
        super.onDestroy();
    }

    Runnable setDateTime=new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Looks up the detail-panel views. onCreate calls it before the lists are wired, so the views
     * are bound before any handler fills them.
     */
    private void init() {
        movieName=findViewById(R.id.movie_name_is);
        genre=findViewById(R.id.genre);
        age=findViewById(R.id.age);
        year=findViewById(R.id.year);
        length=findViewById(R.id.length);
        rating=findViewById(R.id.rating);
        director=findViewById(R.id.director);
        actors=findViewById(R.id.actors);
        description=findViewById(R.id.description);
        poster=findViewById(R.id.poster);
    }
    /**
     * Replaces the grid contents with the movies from ChannelManager1.getMoviesPlease whose names
     * contain the query, ignoring case. For the query "star", both "Star Trek" and "Lone Star"
     * match, because each lower-cased name contains "star". An empty query leaves the grid
     * unchanged, and the result is not passed back to ChannelManager1.
     */
    private void searchVod(String query){
        try{
            if (query.length() != 0) {
                currentChannels.clear();
                for(MovieChannels m:ChannelManager1.getMoviesPlease()){
                    if(m.getName().toLowerCase().contains(query.toString().toLowerCase())){
                        currentChannels.add(m);
                    }
                }
                moviesAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and Menu opens the search dialog. Every key, these two
        // included, still goes on to super.onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }else if(keyCode == KeyEvent.KEYCODE_MENU){
            showSearchDialog();
        }else if(keyCode == Constants.favoriteCode){

        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Search dialog opened by the Menu key. Its local searchET shadows the field, so the text
     * comes from the dialog's own box. The dialog closes only when that text is non-empty.
     */
    public void showSearchDialog() {
        try {
            // custom dialog
            final Dialog dialog = new Dialog(MoviesMobileActivity.this);
            LayoutInflater layoutInflater = getLayoutInflater();
            View view1 = layoutInflater.inflate(R.layout.vod_search_dialog, null);
            final EditText searchET= view1.findViewById(R.id.search_et);
            Button okButton = view1.findViewById(R.id.search_ok_button);
            Button cancelButton = view1.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // set the custom dialog components
            dialog.setContentView(view1);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(searchET!=null && searchET.getText().toString().isEmpty()){
                        Toast.makeText(MoviesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    }else{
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * First step of the load chain. It sets the get_vod_categories fields and then builds the
     * request, which copies paramHash at that moment.
     */
    void loadPlayerMovies(){
        paramHash=new HashMap<>();
        paramHash.clear();
        paramHash.put("username",Constants.ServerUserName);
        paramHash.put("password",Constants.ServerPassword);
        paramHash.put("action","get_vod_categories");
        getMovieCategoriesVolley();
    }
    /**
     * Loads the movie categories, skips those hidden for this server, fills the category list and
     * then requests the first category's streams.
     */
    private void getMovieCategoriesVolley() {
        RequestQueue queue = AppRequestQueue.get(MoviesMobileActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.ServerName+Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            PlayerCatDatabase playerCatDatabase = new PlayerCatDatabase(MoviesMobileActivity.this);
                            // Hidden categories are stored under "movieptable" as the server name
                            // followed by the category name, so hiding is per server. With server
                            // name "srvA", hiding "Drama" stores "srvADrama", and "Drama" on other
                            // servers stays visible.
                            Vector<String> hiddenCats = playerCatDatabase.getCategoryData("movieptable");
                                JSONArray root=new JSONArray(response);
                                // The old categories are cleared only after the response parses as
                                // a JSON array, so a malformed response throws first and leaves
                                // them intact.
                                ChannelManager1.movieCategories.clear();
                                for(int i=0;i<root.length();i++){
                                    JSONObject current=root.getJSONObject(i);
                                    MovieCategory movieCategory=MovieCategory.FROMJson(current);
                                    // skip categories hidden for this server
                                    if(!hiddenCats.contains(Constants.ServerName+movieCategory.getCatName()))
                                    {
                                        ChannelManager1.movieCategories.add(movieCategory);

                                    }
                                    }
                        // The list shows the labels from ChannelManager1.getMovieCatString. The
                        // click handler reads that list with rows 0 and 1 as favorites and
                        // history.
                        catsList.setAdapter(new CustomArrayAdapterMobile(MoviesMobileActivity.this, ChannelManager1.getMovieCatString(MoviesMobileActivity.this)));
                            catsList.requestFocus();
                            // Row 2 is the first server category, the same one whose streams are
                            // requested below.
                            catsList.setSelection(2);
                            paramHash=new HashMap<>();
                            paramHash.clear();
                            paramHash.put("username",Constants.ServerUserName);
                            paramHash.put("password",Constants.ServerPassword);
                            paramHash.put("action","get_vod_streams");
                            // When no category is visible, get(0) throws, the catch logs it, and
                            // no stream request is made.
                            paramHash.put("category_id",ChannelManager1.movieCategories.get(0).getCatId());
                            getMoviesVolley();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error handling
                        Log.d("mylog", "Volley error : " + error.toString());
                    }


                }) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = MoviesMobileActivity.this.paramHash;
            // Assign paramHash before making the request it belongs to. A null map sends no body.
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
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");

                return params;
            }
        };
        // Add the request to the request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1));
        // The policy set above allows a 10-second first attempt and one retry. With multiplier 1,
        // Volley adds the timeout times the multiplier, so the retry allows 20 seconds. Caching is
        // off, so every load goes to the server rather than to Volley's cache.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }
    /**
     * Loads the first category's streams at startup, sorts them newest-added first, and creates
     * moviesAdapter over currentChannels. Later category clicks go through getMoviesOnlyVolley,
     * which reuses that adapter.
     */
    private void getMoviesVolley(){
        RequestQueue queue = AppRequestQueue.get(MoviesMobileActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.ServerName+Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Cleared before parsing, so a response that fails to parse leaves
                            // currentChannels empty or only partly filled.
                            currentChannels.clear();
                            // One English-locale Calendar is shared by every
                            // MovieChannels.FROMJson call for this response.
                            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                            JSONArray root=new JSONArray(response);
                            for(int i=0;i<root.length();i++){
                                JSONObject current=root.getJSONObject(i);
                                MovieChannels mChannels=MovieChannels.FROMJson(current,cal);
                                currentChannels.add(mChannels);
                            }
                            // ChannelManager1 receives the list in server order, because the sort
                            // below runs afterwards.
                            ChannelManager1.updateMoviesPlease(currentChannels);

                            // newest added movies first
                            Collections.sort(currentChannels, new Comparator<MovieChannels>() {
                                @Override
                                public int compare(MovieChannels p1, MovieChannels p2) {
                                    try{
                                        // If p1 parses to a later time than p2, d2.compareTo(d1)
                                        // is negative and p1 sorts first. A null or unparseable
                                        // added time makes the pair compare as equal.
                                        if(p1.getMovieAdded()!=null && p2.getMovieAdded()!=null){
                                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                                    "MM-dd-yyyy HH:mm:ss");
                                            Date d1=dateFormat.parse(p1.getMovieAdded());
                                            Date d2=dateFormat.parse(p2.getMovieAdded());
                                            return d2.compareTo(d1);
                                        }else{
                                            return 0;
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                        return 0;
                                    }


                                }
                            });
                            // moviesAdapter is created only once the first streams arrive. Until
                            // then it is null, so updateFavouriteMovieIdsList must be called with
                            // "no" before this point.
                            moviesAdapter=new MoviesOneAdapter(MoviesMobileActivity.this,R.layout.category_text_item_mobile,currentChannels);
                            moviesAdapter.notifyDataSetChanged();
                            chanList.setAdapter(moviesAdapter);
                            chanList.setSelection(0);

                        }catch(Exception e){e.printStackTrace();}

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error handling
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }

        ) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = MoviesMobileActivity.this.paramHash;
            // paramHash holds the first category's get_vod_streams fields,
            // set in the category response just before this call.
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
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");

                return params;
            }
        };
        // Add the request to the request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);

    }
    /**
     * Rebuilds ChannelManager1.favMovieIdsList from the favorites stored for the current server.
     * Status "yes", compared ignoring case, also redraws the grid. "no" only rebuilds the list,
     * for callers that run before moviesAdapter exists or that redraw the grid themselves.
     */
    private void updateFavouriteMovieIdsList(String status){
        try{
            if(favMoviesDB!=null){
                ChannelManager1.favMovieIdsList.clear();
                for(MovieChannels m:favMoviesDB.getFavMoviesData(Constants.ServerName)){
                    ChannelManager1.favMovieIdsList.add(m.getStreamId());
                }
            }
            if(status.equalsIgnoreCase("yes")){
                moviesAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * PIN gate for adult categories. position is the clicked category row and maps to
     * movieCategories[position-2], as in the click handler. An empty entry or a wrong PIN shows a
     * toast and keeps the dialog open. A PIN equal to Constants.parentPasswordIs sets paramHash
     * and requests that category's streams.
     */
    public void showLockDialog(final int position) {
        try {
            // custom dialog
            final Dialog lockDialog = new Dialog(MoviesMobileActivity.this);
            LayoutInflater layoutInflater = getLayoutInflater();
            View view1 = layoutInflater.inflate(R.layout.lock_dialog, null);
            final EditText pinET = view1.findViewById(R.id.lock_et);
            Button okButton = view1.findViewById(R.id.lock_ok_button);
            Button cancelButton = view1.findViewById(R.id.lock_cancel_button);
            lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // set the custom dialog components
            lockDialog.setContentView(view1);
            try {
                lockDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pinET.getText().toString().equals("") || pinET.getText().toString().isEmpty() ) {
                        Toast.makeText(MoviesMobileActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Constants.parentPasswordIs.equals(pinET.getText().toString())) {
                            // paramHash is assigned before getMoviesOnlyVolley builds its request,
                            // since the request copies the reference.
                            paramHash=new HashMap<>();
                            paramHash.clear();
                            paramHash.put("username",Constants.ServerUserName);
                            paramHash.put("password",Constants.ServerPassword);
                            paramHash.put("action","get_vod_streams");
                            paramHash.put("category_id",ChannelManager1.movieCategories.get(position-2).getCatId());
                            getMoviesOnlyVolley();

                            if (lockDialog.isShowing()) {
                                lockDialog.dismiss();
                            }

                        } else {
                            Toast.makeText(MoviesMobileActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lockDialog.isShowing()) {
                        lockDialog.dismiss();
                    }
                }
            });
            lockDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches one category's streams, after a category click or a passed PIN check. It refills
     * currentChannels in place and notifies the existing moviesAdapter rather than creating a new
     * one.
     */
    private void getMoviesOnlyVolley(){
        RequestQueue queue = AppRequestQueue.get(MoviesMobileActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.ServerName+Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Favorites or History was picked after this category; their grid stays.
                            if (favoriteClicked || historyClicked) return;
                            // From here the response is parsed and sorted exactly as in
                            // getMoviesVolley.
                            currentChannels.clear();
                            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                            JSONArray root=new JSONArray(response);
                            for(int i=0;i<root.length();i++){
                                JSONObject current=root.getJSONObject(i);
                                MovieChannels mChannels=MovieChannels.FROMJson(current,cal);
                                currentChannels.add(mChannels);
                            }
                            // As in getMoviesVolley, ChannelManager1 gets the list before it is
                            // sorted.
                            ChannelManager1.updateMoviesPlease(currentChannels);

                            // newest added movies first
                            Collections.sort(currentChannels, new Comparator<MovieChannels>() {
                                @Override
                                public int compare(MovieChannels p1, MovieChannels p2) {
                                    try{
                                        if(p1.getMovieAdded()!=null && p2.getMovieAdded()!=null){
                                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                                    "MM-dd-yyyy HH:mm:ss");
                                            Date d1=dateFormat.parse(p1.getMovieAdded());
                                            Date d2=dateFormat.parse(p2.getMovieAdded());
                                            return d2.compareTo(d1);
                                        }else{
                                            return 0;
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                        return 0;
                                    }


                                }
                            });
                            // Notifying is enough here because moviesAdapter wraps this same
                            // Vector.
                            moviesAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);

                        }catch(Exception e){e.printStackTrace();}

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error handling
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }

        ) {
            // Taken now: the field may be replaced before Volley builds this body on its thread.
            final HashMap<String, String> paramHash = MoviesMobileActivity.this.paramHash;
            // The category click or the PIN dialog sets paramHash just
            // before this call.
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
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");

                return params;
            }
        };
        // Add the request to the request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    public void showLockDialog(MovieCategory category) {
    }


}
