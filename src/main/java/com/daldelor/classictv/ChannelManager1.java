/*
 * Keeps app-wide state in static fields that the screens read and write directly. The category
 * vectors feed the getXCatString builders, the favourite vectors drive the marks the adapters
 * show, and the channel vectors hold copies set by the update methods. Nothing is saved to disk
 * here. clearAll resets every field: it empties the shared vectors in place and replaces the
 * channel copies with new vectors.
 */
package com.daldelor.classictv;

import android.content.Context;

import com.daldelor.classictv.Models.LiveCategory;
import com.daldelor.classictv.Models.LiveChannels;
import com.daldelor.classictv.Models.MovieCategory;
import com.daldelor.classictv.Models.MovieChannels;
import com.daldelor.classictv.Models.SeasonChannels;
import com.daldelor.classictv.Models.TvSeriesCategory;
import com.daldelor.classictv.Models.TvSeriesChannels;

import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds what the panel screens share while the app runs: the categories of each kind, the
 * favourite marks, the last loaded lists (kept as copies, so a search can refill the shown
 * list from them), the chosen movie or series and the seasons of the opened series.
 */
public class ChannelManager1 {

    public static Vector<LiveCategory> liveCategories = new Vector<>();
    public static Vector<MovieCategory> movieCategories = new Vector<>();
    public static Vector<TvSeriesCategory> tvSeriesCategories = new Vector<>();

    public static Vector<String> favChannelsNamesList = new Vector<>();
    public static Vector<String> favMovieIdsList = new Vector<>();
    public static Vector<String> favSeriesIdsList = new Vector<>();

    /**
     * Keyed by season number. A TreeMap keeps the keys in ascending numeric order, so season 10
     * comes after season 9, not after season 1 as text order would put it.
     */
    public static TreeMap<Integer, SeasonChannels> seasonChannelsHashMap = new TreeMap<>();

    private static Vector<LiveChannels> liveChannels = new Vector<>();
    private static Vector<MovieChannels> movieChannels = new Vector<>();
    private static Vector<TvSeriesChannels> seriesChannels = new Vector<>();

    private static MovieChannels playerMoviesChannel;
    private static TvSeriesChannels playerSeriesChannel;

    /**
     * Row 0 is the favourites entry, so the live category at index i appears at row i + 1; the
     * first live category is row 1.
     */
    public static Vector<String> getLiveCatString(Context context) {
        Vector<String> names = new Vector<>();
        names.add(context.getString(R.string.favourites));
        for (LiveCategory category : liveCategories) {
            names.add(category.getCatName());
        }
        return names;
    }

    /**
     * Two fixed rows, favourites then history, come before the categories, so movie category i is
     * at row i + 2. For example, the third category (index 2) is row 4. getSeriesCatString uses
     * the same layout.
     */
    public static Vector<String> getMovieCatString(Context context) {
        Vector<String> names = new Vector<>();
        names.add(context.getString(R.string.favourites));
        names.add(context.getString(R.string.history));
        for (MovieCategory category : movieCategories) {
            names.add(category.getCatName());
        }
        return names;
    }

    public static Vector<String> getSeriesCatString(Context context) {
        Vector<String> names = new Vector<>();
        names.add(context.getString(R.string.favourites));
        names.add(context.getString(R.string.history));
        for (TvSeriesCategory category : tvSeriesCategories) {
            names.add(category.getCatName());
        }
        return names;
    }

    /**
     * Stores a copy, so later changes to the caller's vector do not reach it. The getters below
     * return the stored vector itself, not a copy.
     */
    public static void updateLiveChannelsPlease(Vector<LiveChannels> channels) {
        liveChannels = new Vector<>(channels);
    }

    public static Vector<LiveChannels> getLiveChannelsPlease() {
        return liveChannels;
    }

    /**
     * Returns the same vector as getLiveChannelsPlease.
     */
    public static Vector<LiveChannels> getAllChannels() {
        return liveChannels;
    }

    public static void updateMoviesPlease(Vector<MovieChannels> channels) {
        movieChannels = new Vector<>(channels);
    }

    public static Vector<MovieChannels> getMoviesPlease() {
        return movieChannels;
    }

    public static void updateSeriesPlease(Vector<TvSeriesChannels> channels) {
        seriesChannels = new Vector<>(channels);
    }

    public static Vector<TvSeriesChannels> getSeriesPlease() {
        return seriesChannels;
    }

    public static void setPlayerMoviesChannel(MovieChannels channel) {
        playerMoviesChannel = channel;
    }

    public static MovieChannels getPlayerMoviesChannel() {
        return playerMoviesChannel;
    }

    public static void setPlayerSeriesChannel(TvSeriesChannels channel) {
        playerSeriesChannel = channel;
    }

    public static TvSeriesChannels getPlayerSeriesChannel() {
        return playerSeriesChannel;
    }

    /**
     * The season text is trimmed and parsed, so " 3" is stored under 3. Text that is not a whole
     * number throws NumberFormatException, and a repeated season replaces the earlier entry.
     */
    public static void updateSeasons(String season, SeasonChannels seasonChannels) {
        seasonChannelsHashMap.put(Integer.parseInt(season.trim()), seasonChannels);
    }

    public static void clearAll() {
        liveCategories.clear();
        movieCategories.clear();
        tvSeriesCategories.clear();
        favChannelsNamesList.clear();
        favMovieIdsList.clear();
        favSeriesIdsList.clear();
        seasonChannelsHashMap.clear();
        liveChannels = new Vector<>();
        movieChannels = new Vector<>();
        seriesChannels = new Vector<>();
        playerMoviesChannel = null;
        playerSeriesChannel = null;
    }
}
