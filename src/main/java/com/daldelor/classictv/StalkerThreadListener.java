package com.daldelor.classictv;

/** Told when the connection to a portal starts or ends. */
public interface StalkerThreadListener {
    void setConnecting(boolean connecting);
}
