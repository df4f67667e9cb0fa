package com.daldelor.classictv;

import com.google.android.exoplayer2.source.TrackGroupArray;

/** One selectable track of the playing stream: its group, the renderer and a label. */
public class ExoTrackClass {
    int trackGroupIndex;
    TrackGroupArray trackGroupArray;
    int rendererIndex;
    String name;

    public ExoTrackClass(int trackGroupIndex, TrackGroupArray trackGroupArray, int rendererIndex, String name) {
        this.trackGroupIndex = trackGroupIndex;
        this.trackGroupArray = trackGroupArray;
        this.rendererIndex = rendererIndex;
        this.name = name;
    }
}
