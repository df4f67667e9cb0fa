package com.daldelor.classictv;

import com.daldelor.classictv.Models.Server;

/** Told when a saved portal server is to be connected. */
public interface ServerConnectListener {
    void onConnecting(Server server);
}
