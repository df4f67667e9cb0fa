package com.daldelor.classictv.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.daldelor.classictv.R;

import java.util.List;

/** The category list of the movies and series screens on phone: one row a name, in R.id.label. */
public class CustomArrayAdapterMobile extends ArrayAdapter<String> {

    public CustomArrayAdapterMobile(Context context, List<String> names) {
        super(context, R.layout.category_row_mobile, R.id.label, names);
    }
}
