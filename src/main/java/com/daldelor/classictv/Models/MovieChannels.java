/*
 * Holds one movie read from a JSON object of the panel's VOD list. FROMJson copies the text fields
 * and turns the added timestamp into a formatted date string. The caller passes in one Calendar,
 * which the method reuses and changes on every call.
 */
package com.daldelor.classictv.Models;

import android.text.format.DateFormat;

import org.json.JSONObject;

import java.util.Calendar;

/** A movie of the panel's get_vod_streams answer. */
public class MovieChannels {
    public String num;
    public String name;
    public String streamId;
    public String streamIcon;
    public String categoryId;
    public String movieAdded;

    /** movieAdded is added (Unix seconds) in the "MM-dd-yyyy HH:mm:ss" form the lists sort by. */
    public static MovieChannels FROMJson(JSONObject json, Calendar calendar) {
        MovieChannels channel = new MovieChannels();
        channel.num = json.optString("num");
        channel.name = json.optString("name");
        channel.streamId = json.optString("stream_id");
        channel.streamIcon = json.optString("stream_icon");
        channel.categoryId = json.optString("category_id");
        // added is in seconds and the Calendar needs milliseconds. For example, 1500000000 becomes
        // 1500000000000 ms. A missing added reads as 0, which gives the epoch.
        calendar.setTimeInMillis(json.optLong("added") * 1000);
        // The date is formatted in the Calendar's own time zone, so the same timestamp can read
        // differently on different devices.
        channel.movieAdded = DateFormat.format("MM-dd-yyyy HH:mm:ss", calendar).toString();
        return channel;
    }

    public String getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getMovieAdded() {
        return movieAdded;
    }
}
