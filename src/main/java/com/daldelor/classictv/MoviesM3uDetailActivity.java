package com.daldelor.classictv;

/** Movie detail (phone): the TV detail screen with the phone layout. */
public class MoviesM3uDetailActivity extends MoviesOneSingleActivity {

    @Override
    int layoutId() {
        return R.layout.activity_movies_m3u_detail;
    }
}
