/*
 * Shows one series: a header from the intent extras, a favourite toggle, its seasons and episodes
 * fetched with a get_series_info POST, and a player for the episode the user picks. onCreate fills
 * the header and wires both lists, then calls loadSeriesInfo. That call refills the season map
 * shared through ChannelManager1 and the season list, then opens the first season. showSeason
 * copies one season into the parallel episodes and episodeTitles vectors, so an episode row's
 * position indexes its EpisodeChannels. playEpisode moves the series to the newest history row and
 * plays the episode on a new player over the surface; a subclass changes only the layout, through
 * layoutId.
 */
package com.daldelor.classictv;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.daldelor.classictv.Adapter.TvSeriesOneSeasonAdapter;
import com.daldelor.classictv.Databases.FavSeriesDb;
import com.daldelor.classictv.Databases.HistorySeriesDb;
import com.daldelor.classictv.Models.EpisodeChannels;
import com.daldelor.classictv.Models.SeasonChannels;
import com.daldelor.classictv.Models.TvSeriesChannels;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import okhttp3.OkHttpClient;

/**
 * Detail screen of the series chosen in the browser (ChannelManager1.getPlayerSeriesChannel and
 * the intent extras): its seasons and episodes from get_series_info, the favourite toggle, and the
 * player of a chosen episode, which also puts the series into the history.
 */
public class TvSeriesM3uDetailActivity extends AppCompatActivity {

    /**
     * Series id from the intent; it is sent as series_id and is the key for every favourite check
     * on this screen.
     */
    String seriesStreamId;
    Button favButton;
    SurfaceView surfaceView;
    /**
     * Season numbers kept as strings for the adapter; a click parses one back into the Integer key
     * of the season map.
     */
    Vector<String> seasonsList = new Vector<>();
    /**
     * Same order as episodes, so index i of this list is the title of episodes.get(i).
     */
    Vector<String> episodeTitles = new Vector<>();
    Vector<EpisodeChannels> episodes = new Vector<>();
    TvSeriesOneSeasonAdapter seasonAdapter, episodeAdapter;
    FavSeriesDb favSeriesDb;
    HistorySeriesDb historySeriesDb;
    /**
     * Null whenever nothing plays; onBackPressed relies on that to choose between stopping
     * playback and leaving.
     */
    SimpleExoPlayer player;

    /**
     * Hook the mobile subclass overrides to inflate its own layout before any findViewById runs.
     */
    int layoutId() {
        return R.layout.activity_tv_series_m3u_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        seriesStreamId = getIntent().getStringExtra("series_stream_id");
        ((TextView) findViewById(R.id.detail_name)).setText(getIntent().getStringExtra("seriesName"));
        ((TextView) findViewById(R.id.detail_info)).setText(getIntent().getStringExtra("releaseDate")
                + "  |  " + getIntent().getStringExtra("seriesRating"));
        String image = getIntent().getStringExtra("seriesImage");
        ImageView poster = findViewById(R.id.detail_poster);
        // A null or empty URL loads the placeholder drawable by itself instead of a remote image.
        if (image != null && !image.isEmpty()) {
            Picasso.with(this).load(image).fit().placeholder(R.drawable.placeholderblue1).into(poster);
        } else {
            Picasso.with(this).load(R.drawable.placeholderblue1).fit().into(poster);
        }
        surfaceView = findViewById(R.id.detail_surface);
        favSeriesDb = new FavSeriesDb(this);
        historySeriesDb = new HistorySeriesDb(this);
        favButton = findViewById(R.id.detail_fav);
        // Sets the label from the database before the first click.
        showFavState();
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row written or deleted is the series object ChannelManager1 holds, while the
                // existence check goes by seriesStreamId.
                TvSeriesChannels series = ChannelManager1.getPlayerSeriesChannel();
                if (favSeriesDb.checkAlreadyExist(seriesStreamId, Constants.ServerName)) {
                    favSeriesDb.deleteFavSeries(series, Constants.ServerName);
                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                } else {
                    favSeriesDb.insertCatData(series, Constants.ServerName);
                    Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                }
                // Re-reads the database so the label matches the stored state after the toggle.
                showFavState();
            }
        });

        ListView seasonsView = findViewById(R.id.detail_seasons);
        seasonAdapter = new TvSeriesOneSeasonAdapter(this, seasonsList);
        seasonsView.setAdapter(seasonAdapter);
        seasonsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, the row "3" opens season key 3.
                showSeason(Integer.parseInt(seasonsList.get(position)));
            }
        });
        ListView episodesView = findViewById(R.id.detail_episodes);
        episodeAdapter = new TvSeriesOneSeasonAdapter(this, episodeTitles);
        episodesView.setAdapter(episodeAdapter);
        episodesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up because showSeason fills episodes and episodeTitles in one
                // pass.
                playEpisode(episodes.get(position));
            }
        });
        // Asynchronous: both lists stay empty until the response arrives.
        loadSeriesInfo();
    }

    /**
     * Label is the remove text while a favourite row exists for this id on the current server, and
     * the add text otherwise.
     */
    void showFavState() {
        favButton.setText(favSeriesDb.checkAlreadyExist(seriesStreamId, Constants.ServerName)
                ? R.string.series_remove_fav : R.string.series_add_fav);
    }

    /** Posts get_series_info; each key of "episodes" becomes one season in ChannelManager1. */
    void loadSeriesInfo() {
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.seriesCatDataURL, response -> {
            try {
                // The answer must hold an "episodes" object keyed by season; a missing key or bad
                // JSON falls into the catch below.
                JSONObject episodeObj = new JSONObject(response).getJSONObject("episodes");
                // The map is shared by every series, so the previous series' seasons go first.
                ChannelManager1.seasonChannelsHashMap.clear();
                Iterator<String> keys = episodeObj.keys();
                while (keys.hasNext()) {
                    String jsonKey = keys.next();
                    // Each season value is an array of episode objects, turned into
                    // EpisodeChannels in array order.
                    JSONArray episodeArray = episodeObj.getJSONArray(jsonKey);
                    SeasonChannels seasonChannels = new SeasonChannels();
                    for (int i = 0; i < episodeArray.length(); i++) {
                        seasonChannels.addEpisode(EpisodeChannels.FROMJson(episodeArray.getJSONObject(i)));
                    }
                    // The season goes in under its JSON key string; the map is read back below
                    // with Integer keys.
                    ChannelManager1.updateSeasons(jsonKey, seasonChannels);
                }
                // Rebuilt from the map's key order, so the list shows only the seasons of this
                // answer.
                seasonsList.clear();
                for (Integer season : ChannelManager1.seasonChannelsHashMap.keySet()) {
                    seasonsList.add("" + season);
                }
                seasonAdapter.notifyDataSetChanged();
                // Opens the map's first key right after loading, so an episode list shows without
                // a click.
                showSeason(ChannelManager1.seasonChannelsHashMap.firstKey());
            } catch (Exception e) {
                // A parse failure shows the same toast as a network error.
                Toast.makeText(this, "No Data Available....", Toast.LENGTH_SHORT).show();
            }
        }, error -> Toast.makeText(this, "No Data Available....", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map form-encoded as the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("username", Constants.ServerUserName);
                params.put("password", Constants.ServerPassword);
                params.put("action", "get_series_info");
                params.put("series_id", seriesStreamId);
                return params;
            }
        };
        // Caching is off, so opening the screen again fetches the seasons anew.
        sr.setShouldCache(false);
        AppRequestQueue.get(this).add(sr);
    }

    void showSeason(int season) {
        episodes.clear();
        // The season always exists here, because callers pass keys taken from the map itself.
        episodes.addAll(ChannelManager1.seasonChannelsHashMap.get(season).getEpisodes());
        episodeTitles.clear();
        for (EpisodeChannels episode : episodes) {
            episodeTitles.add(episode.getTitle());
        }
        episodeAdapter.notifyDataSetChanged();
    }

    void playEpisode(EpisodeChannels episode) {
        TvSeriesChannels series = ChannelManager1.getPlayerSeriesChannel();
        // Moved to the newest history row rather than stored twice.
        historySeriesDb.deleteHistoryChannel(series, Constants.ServerName);
        historySeriesDb.insertCatData(series, Constants.ServerName);
        // Frees any earlier player before the next is built, so only one plays and holds the
        // surface.
        releasePlayer();
        // For example, id 12 with extension mkv gives base/series/user/password/12.mkv.
        String url = Constants.baseM3uLink + "/series/" + Constants.ServerUserName + "/" + Constants.ServerPassword
                + "/" + episode.getId() + "." + episode.getContainerExtension();
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this),
                new DefaultTrackSelector(this), new DefaultLoadControl());
        player.setVideoSurfaceView(surfaceView);
        surfaceView.setVisibility(View.VISIBLE);
        // Streams come through OkHttp with the app's user agent.
        OkHttpDataSourceFactory dataSourceFactory = new OkHttpDataSourceFactory(new OkHttpClient(), Constants.UserAgent);
        player.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url)));
        player.prepare();
        // prepare loads the source; playWhenReady starts playback once it is ready.
        player.setPlayWhenReady(true);
    }

    void releasePlayer() {
        // Does nothing when no player exists, so back handling and onDestroy may both call it.
        if (player != null) {
            player.release();
            player = null;
            // The surface shows only while a player exists.
            surfaceView.setVisibility(View.GONE);
        }
    }

    /** Back stops a playing episode first; otherwise it leaves the screen. */
    @Override
    public void onBackPressed() {
        if (player != null) {
            releasePlayer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super so the player does not outlive the activity.
        releasePlayer();
        super.onDestroy();
    }
}
