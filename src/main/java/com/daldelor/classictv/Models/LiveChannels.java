/*
 * Holds one live channel read from a JSON object of the panel's stream list: its number, name,
 * stream id, icon, category and archive flag. FROMJson copies each field as a string, and the
 * getters return them.
 */
package com.daldelor.classictv.Models;

import org.json.JSONObject;

/** A live channel of the panel's get_live_streams answer. */
public class LiveChannels {
    public String num;
    public String name;
    public String streamId;
    public String streamIcon;
    public String categoryId;
    public String tvArchive = "0";

    public static LiveChannels FROMJson(JSONObject json) {
        LiveChannels channel = new LiveChannels();
        channel.num = json.optString("num");
        channel.name = json.optString("name");
        channel.streamId = json.optString("stream_id");
        channel.streamIcon = json.optString("stream_icon");
        channel.categoryId = json.optString("category_id");
        channel.tvArchive = json.optString("tv_archive", "0");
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

    public String getTvArchive() {
        return tvArchive;
    }
}
