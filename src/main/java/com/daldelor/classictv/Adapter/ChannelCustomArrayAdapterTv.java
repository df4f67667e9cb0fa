package com.daldelor.classictv.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.daldelor.classictv.R;

import java.util.List;

/** The live category list on TV: one row a name, in R.id.cat_name (row 0 is the favourites). */
public class ChannelCustomArrayAdapterTv extends ArrayAdapter<String> {

    public ChannelCustomArrayAdapterTv(Context context, List<String> names) {
        super(context, R.layout.live_category_row_tv, R.id.cat_name, names);
    }
}
