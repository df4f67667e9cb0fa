package com.daldelor.classictv.Adapter;

import android.content.Context;

import com.daldelor.classictv.Models.LiveChannels;

import java.util.List;

/** The live and adult channel list on phone: the same rows as on TV, in the phone's row layout. */
public class MobileChannelsOneAdapter extends ChannelsOneAdapter {

    public MobileChannelsOneAdapter(Context context, int resource, List<LiveChannels> channels) {
        super(context, resource, channels);
    }
}
