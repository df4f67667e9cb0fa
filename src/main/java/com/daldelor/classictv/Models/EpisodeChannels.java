package com.daldelor.classictv.Models;

/** One episode of a series season. */
public class EpisodeChannels {
}
