package com.daldelor.classictv;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The category list of the movies and series screens on tablet: one row a name, in R.id.label. */
public class CustomArrayAdapter4 extends ArrayAdapter<String> {

    public CustomArrayAdapter4(Context context, List<String> names) {
        super(context, R.layout.category_row4, R.id.label, names);
    }
}
