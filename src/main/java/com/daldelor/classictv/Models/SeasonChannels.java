package com.daldelor.classictv.Models;

/** One season of a series: its episodes. */
public class SeasonChannels {
}
