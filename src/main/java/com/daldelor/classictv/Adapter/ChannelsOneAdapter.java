/*
 * Binds each live channel to a row: getView reuses a recycled row or inflates the layout given to
 * the constructor, then sets the number, name, logo and favourite mark from the channel at that
 * position. The mark is looked up by name in the shared ChannelManager1.favChannelsNamesList each
 * time a row is bound, so after that list changes the rows only update once they are drawn again.
 */
package com.daldelor.classictv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelor.classictv.ChannelManager1;
import com.daldelor.classictv.Models.LiveChannels;
import com.daldelor.classictv.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The live channel list on TV and tablet, over the caller's own list (the screens refill it and
 * notify): number, name, logo and the favourite mark of names in favChannelsNamesList.
 */
public class ChannelsOneAdapter extends ArrayAdapter<LiveChannels> {
    /**
     * Layout id inflated for new rows; the phone subclass passes its own row layout through it.
     */
    private final int resource;

    public ChannelsOneAdapter(Context context, int resource, List<LiveChannels> channels) {
        super(context, resource, channels);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        LiveChannels channel = getItem(position);
        ((TextView) row.findViewById(R.id.ch_num)).setText(channel.getNum());
        ((TextView) row.findViewById(R.id.ch_name)).setText(channel.getName());
        ImageView logo = row.findViewById(R.id.ch_logo);
        // Both branches set the logo, since a recycled row still shows the previous channel's
        // image. A null or empty icon loads the placeholder drawable directly; otherwise the
        // placeholder shows while loading and again if the download fails.
        if (channel.getStreamIcon() == null || channel.getStreamIcon().isEmpty()) {
            Picasso.with(getContext()).load(R.drawable.placefinal2).into(logo);
        } else {
            Picasso.with(getContext()).load(channel.getStreamIcon()).placeholder(R.drawable.placefinal2)
                    .error(R.drawable.placefinal2).into(logo);
        }
        row.findViewById(R.id.ch_fav).setVisibility(
                ChannelManager1.favChannelsNamesList.contains(channel.getName()) ? View.VISIBLE : View.GONE);
        return row;
    }
}
