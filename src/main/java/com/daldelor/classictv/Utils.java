package com.daldelor.classictv;

/** Helper the browse screens hold an instance of; they call nothing on it. */
public class Utils {
}
