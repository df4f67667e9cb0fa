package com.daldelor.classictv.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.daldelor.classictv.R;

import java.util.List;

/** The live category list on phone: one row a name, in R.id.cat_name (row 0 is the favourites). */
public class ChannelCustomArrayAdapter55 extends ArrayAdapter<String> {

    public ChannelCustomArrayAdapter55(Context context, List<String> names) {
        super(context, R.layout.live_category_row_mobile, R.id.cat_name, names);
    }
}
