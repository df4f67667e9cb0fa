package com.daldelor.classictv.Models;

import java.util.Vector;

/** One season of a series: its episodes. */
public class SeasonChannels {
    public Vector<EpisodeChannels> episodes = new Vector<>();

    public void addEpisode(EpisodeChannels episode) {
        episodes.add(episode);
    }

    public Vector<EpisodeChannels> getEpisodes() {
        return episodes;
    }
}
