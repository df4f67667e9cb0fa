package com.daldelor.classictv;

/** The phone's series detail screen: the TV one in a stacked layout. */
public class TvSeriesMobileDetailActivity extends TvSeriesM3uDetailActivity {

    @Override
    int layoutId() {
        return R.layout.activity_tv_series_mobile_detail;
    }
}
