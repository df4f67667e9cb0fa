package com.daldelor.classictv.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.daldelor.classictv.R;

import java.util.List;

/** Rows of a season (or episode) list: one text a row, in R.id.episode_tv. */
public class TvSeriesOneSeasonAdapter extends ArrayAdapter<String> {

    public TvSeriesOneSeasonAdapter(Context context, List<String> rows) {
        super(context, R.layout.series_season_row, R.id.episode_tv, rows);
    }
}
