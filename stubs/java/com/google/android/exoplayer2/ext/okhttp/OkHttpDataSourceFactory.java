package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import okhttp3.OkHttpClient;

/**
 * Stand-in for ExoPlayer's OkHttp extension, which is not served for 2.14.2: it hands on to
 * 2.14.2's own HTTP data source with the given user agent. The client is not used.
 */
public class OkHttpDataSourceFactory implements DataSource.Factory {

    private final DefaultHttpDataSource.Factory factory;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent) {
        factory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setAllowCrossProtocolRedirects(true);
    }

    @Override
    public DataSource createDataSource() {
        return factory.createDataSource();
    }
}
