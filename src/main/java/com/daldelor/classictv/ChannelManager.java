package com.daldelor.classictv;

import java.util.Vector;

/** The connected portal's categories, kept while the app runs. */
public class ChannelManager {

    static final Vector<String> categories = new Vector<>();

    public static void clearAll() {
        categories.clear();
    }
}
