package com.daldelor.classictv;

import androidx.appcompat.app.AppCompatActivity;

/*
 * Stand-ins, on this branch only, for the six screens the home tiles open, whose own files are not
 * yet compiled (pom excludes; their gaps are other branches' issues). Delete this file once those
 * screens compile: javac then finds each real class twice.
 */
class XExoPlayerM3UActivity extends AppCompatActivity {
}

class ExoMobileChannelsActivity extends AppCompatActivity {
}

class MoviesOneActivity extends AppCompatActivity {
}

class MoviesMobileActivity extends AppCompatActivity {
}

class TvSeriesOneActivity extends AppCompatActivity {
}

class TvSeriesMobileActivity extends AppCompatActivity {
}
