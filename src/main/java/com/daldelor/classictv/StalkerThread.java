package com.daldelor.classictv;

import com.daldelor.classictv.Models.Server;

/** The portal server being connected and the token its handshake gave (null until then). */
public class StalkerThread {

    private static Server server;
    private static String auth;

    public static void setServer(Server s) {
        server = s;
        auth = null;
    }

    public static String getAuth() {
        return auth;
    }

    public static String getMac() {
        return server.getMac();
    }

    public static String getHost() {
        return server.getHost();
    }
}
