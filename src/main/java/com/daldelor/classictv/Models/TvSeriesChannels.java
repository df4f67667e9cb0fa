/*
 * Holds one series read from a JSON object of the panel's series list: its number, name, id,
 * cover, category, rating, release date and trailer. FROMJson copies these as strings and formats
 * last_modified as a date. The caller passes in one Calendar, which the method reuses and changes
 * on every call.
 */
package com.daldelor.classictv.Models;

import android.text.format.DateFormat;

import org.json.JSONObject;

import java.util.Calendar;

/** A series of the panel's get_series answer. */
public class TvSeriesChannels {
    public String num;
    public String name;
    public String seriesId;
    public String cover;
    public String categoryId;
    public String rating;
    public String releaseDate;
    public String youtubeTrailer;
    public String seriesAdded;

    /** seriesAdded is last_modified (Unix seconds) in the "MM-dd-yyyy HH:mm:ss" form the lists sort by. */
    public static TvSeriesChannels FROMJson(JSONObject json, Calendar calendar) {
        TvSeriesChannels channel = new TvSeriesChannels();
        channel.num = json.optString("num");
        channel.name = json.optString("name");
        channel.seriesId = json.optString("series_id");
        channel.cover = json.optString("cover");
        channel.categoryId = json.optString("category_id");
        channel.rating = json.optString("rating");
        // The key here is the camel-case "releaseDate", unlike the snake-case keys around it, so a
        // renamed key would leave this field empty.
        channel.releaseDate = json.optString("releaseDate");
        channel.youtubeTrailer = json.optString("youtube_trailer");
        // last_modified is in seconds and is multiplied by 1000 to get milliseconds. For example,
        // 1600000000 becomes 1600000000000. A missing value reads as 0, which gives the epoch.
        calendar.setTimeInMillis(json.optLong("last_modified") * 1000);
        // The date is formatted in the Calendar's time zone, in the same pattern MovieChannels
        // uses for movieAdded.
        channel.seriesAdded = DateFormat.format("MM-dd-yyyy HH:mm:ss", calendar).toString();
        return channel;
    }

    public String getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getCover() {
        return cover;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getRating() {
        return rating;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getYoutubeTrailer() {
        return youtubeTrailer;
    }

    public String getSeriesAdded() {
        return seriesAdded;
    }
}
