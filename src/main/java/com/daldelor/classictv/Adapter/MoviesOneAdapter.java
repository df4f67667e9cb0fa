package com.daldelor.classictv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelor.classictv.ChannelManager1;
import com.daldelor.classictv.Models.MovieChannels;
import com.daldelor.classictv.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/** The movie grid: one tile a movie, with its poster, its name and a mark when it is a favourite. */
public class MoviesOneAdapter extends ArrayAdapter<MovieChannels> {
    private final int layout;

    public MoviesOneAdapter(Context context, int layout, List<MovieChannels> movies) {
        super(context, layout, movies);
        this.layout = layout;
    }

    /** The movie's own id, so that a refilled grid's first movie counts as a new selection. */
    @Override
    public long getItemId(int position) {
        return String.valueOf(getItem(position).getStreamId()).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        MovieChannels movie = getItem(position);
        ImageView image = view.findViewById(R.id.tile_image);
        ((TextView) view.findViewById(R.id.tile_name)).setText(movie.getName());
        view.findViewById(R.id.tile_fav).setVisibility(ChannelManager1.favMovieIdsList.contains(movie.getStreamId()) ? View.VISIBLE : View.GONE);
        if (movie.getStreamIcon() != null && !movie.getStreamIcon().isEmpty())
            Picasso.with(getContext()).load(movie.getStreamIcon()).placeholder(R.drawable.placeholderblue1).into(image);
        else
            image.setImageResource(R.drawable.placeholderblue1);
        return view;
    }
}
