/*
 * Holds one episode parsed from a panel JSON object: its id, its title and its file extension.
 * FROMJson fills the fields, and the getters read them.
 */
package com.daldelor.classictv.Models;

import org.json.JSONObject;

/** One episode of a series season. */
public class EpisodeChannels {
    public String id;
    public String title;
    public String containerExtension;

    /**
     * optString gives an empty string for a key that is missing, so a sparse object still produces
     * an episode.
     */
    public static EpisodeChannels FROMJson(JSONObject json) {
        EpisodeChannels episode = new EpisodeChannels();
        episode.id = json.optString("id");
        episode.title = json.optString("title");
        episode.containerExtension = json.optString("container_extension");
        return episode;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContainerExtension() {
        return containerExtension;
    }
}
