package com.daldelor.classictv.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.daldelor.classictv.R;

import java.util.List;

/** The live category list on tablet: one row a name, in R.id.cat_name (row 0 is the favourites). */
public class ChannelCustomArrayAdapter2 extends ArrayAdapter<String> {

    public ChannelCustomArrayAdapter2(Context context, List<String> names) {
        super(context, R.layout.live_category_row, R.id.cat_name, names);
    }
}
