package com.daldelor.classictv.Models;

/** A server saved by an older version of the app: its host and whether it was the active one (1). */
public class OldServers {
    public String host;
    public int isActive;
}
