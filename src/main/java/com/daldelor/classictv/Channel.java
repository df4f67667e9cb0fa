package com.daldelor.classictv;

import java.util.Vector;

/** A channel of the connected portal; the loaded ones are kept while the app runs. */
public class Channel {

    static final Vector<Channel> channels = new Vector<>();

    public static void clear() {
        channels.clear();
    }
}
