package com.daldelor.classictv;

/** Held as a field by the player screens (and the home screen); none of them calls a member. */
public class JSONParser {
}
