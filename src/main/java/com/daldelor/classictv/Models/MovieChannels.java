package com.daldelor.classictv.Models;

/** A movie of the panel's get_vod_streams answer. */
public class MovieChannels {
    public String streamId;

    public String getStreamId() {
        return streamId;
    }
}
