/*
 * Shows series as grid tiles: getView reuses or inflates the tile layout and fills the name, cover
 * and favourite mark for the series at that position. getItemId and hasStableIds give each tile an
 * id taken from its series id rather than its position. The favourite mark reads the shared
 * ChannelManager1.favSeriesIdsList each time a tile is bound.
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
import com.daldelor.classictv.Models.TvSeriesChannels;
import com.daldelor.classictv.R;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/** Series grid tiles: poster, name and the favourite mark of the series in favSeriesIdsList. */
public class TvSeriesOneAdapter extends ArrayAdapter<TvSeriesChannels> {

    private final int layout;

    public TvSeriesOneAdapter(Context context, int layout, Vector<TvSeriesChannels> channels) {
        super(context, layout, channels);
        this.layout = layout;
    }

    /** The series' own id, so that a refilled grid's first series counts as a new selection. */
    @Override
    public long getItemId(int position) {
        // String.valueOf turns a null id into the text null, so every series without an id gets
        // the same item id; two different ids can also share a hash.
        return String.valueOf(getItem(position).getSeriesId()).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        TvSeriesChannels channels = getItem(position);
        ((TextView) view.findViewById(R.id.tile_name)).setText(channels.getName());
        ImageView image = view.findViewById(R.id.tile_image);
        // fit() scales the image to the tile's measured size. An empty or null cover still goes
        // through Picasso, so a load still running for a recycled tile is replaced rather than
        // landing on it later.
        if (channels.getCover() != null && !channels.getCover().isEmpty()) {
            Picasso.with(getContext()).load(channels.getCover()).fit().placeholder(R.drawable.placeholderblue1).into(image);
        } else {
            Picasso.with(getContext()).load(R.drawable.placeholderblue1).fit().into(image);
        }
        view.findViewById(R.id.tile_fav).setVisibility(
                ChannelManager1.favSeriesIdsList.contains(channels.getSeriesId()) ? View.VISIBLE : View.GONE);
        return view;
    }
}
