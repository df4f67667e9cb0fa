package com.daldelor.classictv.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.daldelor.classictv.R;

import java.util.List;

/** The category list of the movies and series screens on TV: one row a name, in R.id.label. */
public class CustomArrayAdapterTv extends ArrayAdapter<String> {

    public CustomArrayAdapterTv(Context context, List<String> names) {
        super(context, R.layout.category_row_tv, R.id.label, names);
    }
}
