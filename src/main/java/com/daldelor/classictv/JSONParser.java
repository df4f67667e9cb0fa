package com.daldelor.classictv;

/** Held by the screens that parse panel answers; they use no member of it. */
public class JSONParser {
}
