package com.daldelor.classictv;

/** Helper the panel screens keep an instance of (checkUtils); they call nothing on it yet. */
public class Utils {
}
