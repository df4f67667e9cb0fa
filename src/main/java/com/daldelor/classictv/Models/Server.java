/*
 * Holds a saved portal server with the same fields as a row of the servers table, which
 * ServerDatabase.getServers fills in.
 */
package com.daldelor.classictv.Models;

/** A saved portal server. */
public class Server {
    public int id;
    public String host;
    public String name;
    public String mac;
    public String username;
    public String password;
    public int type;
    public int active;

    public String getHost() {
        return host;
    }

    public String getUsername() {
        return username;
    }

    public String getMac() {
        return mac;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Only a stored value of 1 counts as active. A value of 0 or any other number reads as
     * inactive.
     */
    public boolean isActive() {
        return active == 1;
    }
}
