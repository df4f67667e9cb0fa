/*
 * Shows one movie's details, taken from the intent extras, and its poster, which Picasso loads or
 * replaces with a placeholder. The favourite button toggles the movie in FavMoviesDB for the
 * current server, and its label always reflects the stored state. The play button records the
 * movie in the history, builds the stream URL from Constants and starts an ExoPlayer on the
 * screen's SurfaceView. releasePlayer saves or clears the position in NewPlayerDB under the movie
 * name before stopping the player. Back and onStop both call releasePlayer, so leaving playback in
 * either way keeps the place for the next play. MoviesM3uDetailActivity reuses all of this and
 * only changes layoutId.
 */
package com.daldelor.classictv;

import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daldelor.classictv.Databases.FavMoviesDB;
import com.daldelor.classictv.Databases.NewPlayerDB;
import com.daldelor.classictv.Databases.PlayerFavHistoryMoviesDB;
import com.daldelor.classictv.Models.MovieChannels;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

/**
 * Movie detail (TV): shows the movie the list put in the extras, toggles its favourite and plays
 * it full screen, resuming where the last play stopped (NewPlayerDB, keyed by the movie name).
 */
public class MoviesOneSingleActivity extends AppCompatActivity {

    /**
     * This is null whenever nothing is playing. onBackPressed and releasePlayer rely on that.
     */
    SimpleExoPlayer player;
    SurfaceView surfaceView;
    Button favButton;
    FavMoviesDB favMoviesDB;
    NewPlayerDB newPlayerDB;
    MovieChannels movie;
    String name, streamId, streamExt;

    /**
     * Subclasses override this to supply another layout, which must have the same view ids.
     */
    int layoutId() {
        return R.layout.activity_movies_one_single;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling layoutId here, rather than naming a layout, is what lets a subclass swap the
        // layout.
        setContentView(layoutId());
        // The list sets the tapped movie just before it opens this screen.
        movie = ChannelManager1.getPlayerMoviesChannel();
        favMoviesDB = new FavMoviesDB(this);
        newPlayerDB = new NewPlayerDB(this);
        // The name is also the key for the resume position in NewPlayerDB.
        name = getIntent().getStringExtra("name");
        streamId = getIntent().getStringExtra("streamId");
        streamExt = getIntent().getStringExtra("streamExt");
        String image = getIntent().getStringExtra("movieImage");

        ((TextView) findViewById(R.id.detail_name)).setText(name);
        ((TextView) findViewById(R.id.detail_info)).setText("Genre: " + getIntent().getStringExtra("movieGenre")
                + "\nYear: " + getIntent().getStringExtra("releaseDate")
                + "\nDuration: " + getIntent().getStringExtra("duration")
                + "\nDirector: " + getIntent().getStringExtra("movieDirector")
                + "\nCast: " + getIntent().getStringExtra("movieCast")
                + "\nRating: " + getIntent().getStringExtra("movieRating"));
        ((TextView) findViewById(R.id.detail_plot)).setText(getIntent().getStringExtra("moviePlot"));
        ImageView poster = findViewById(R.id.detail_poster);
        // An empty image, a null one, or "n/a" in any case gets the placeholder instead of a
        // Picasso load.
        if (image != null && !image.isEmpty() && !image.equalsIgnoreCase("n/a"))
            Picasso.with(this).load(image).placeholder(R.drawable.placeholderblue1).into(poster);
        else
            poster.setImageResource(R.drawable.placeholderblue1);

        surfaceView = findViewById(R.id.detail_surface);
        favButton = findViewById(R.id.detail_fav);
        showFavState();
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Existence is checked by streamId and server name, but insert and delete are
                // given the movie object that ChannelManager1 supplied.
                if (favMoviesDB.checkAlreadyExist(streamId, Constants.ServerName))
                    favMoviesDB.deleteFavMovie(movie, Constants.ServerName);
                else
                    favMoviesDB.insertCatData(movie, Constants.ServerName);
                // The label is re-read from the database after the change, so it matches what was
                // actually stored.
                showFavState();
            }
        });
        Button playButton = findViewById(R.id.detail_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        // Initial focus goes to Play, so the remote's centre key starts the movie.
        playButton.requestFocus();
    }

    private void showFavState() {
        favButton.setText(favMoviesDB.checkAlreadyExist(streamId, Constants.ServerName) ? R.string.movies_remove_fav : R.string.movies_add_fav);
    }

    /** Adds the movie to the history (newest last, once) and plays it from the remembered position. */
    void play() {
        PlayerFavHistoryMoviesDB historyDB = new PlayerFavHistoryMoviesDB(this);
        // Deleting before inserting keeps a single history entry per movie and moves it to the
        // newest position.
        historyDB.deleteHistoryChannel(movie, Constants.ServerName);
        historyDB.insertCatData(movie, Constants.ServerName);

        // Releasing any player that is running stores its position first, so replaying does not
        // lose the old place.
        releasePlayer();
        // For example, with a base link B, user u, password p, streamId 12 and extension mkv, the
        // URL is B/movie/u/p/12.mkv.
        String url = Constants.baseM3uLink + "/movie/" + Constants.ServerUserName + "/" + Constants.ServerPassword + "/" + streamId + "." + streamExt;
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this), new DefaultTrackSelector(this), new DefaultLoadControl());
        player.setVideoSurfaceView(surfaceView);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, new OkHttpDataSourceFactory(new OkHttpClient(), Constants.UserAgent));
        player.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url))));
        // getMovieTime answers a default when the movie is not stored, so only stored ones resume.
        if (newPlayerDB.checkExist().contains(name))
            player.seekTo(Long.parseLong(newPlayerDB.getMovieTime(name)));
        // The seek is set before prepare, so loading starts at the remembered position.
        player.prepare();
        player.setPlayWhenReady(true);
        surfaceView.setVisibility(View.VISIBLE);
    }

    /** Remembers the position of a running player and stops it; a movie played to its end is forgotten. */
    void releasePlayer() {
        if (player == null) return;
        // The position is read while the player still exists, because after release it cannot be
        // queried.
        String position = String.valueOf(player.getCurrentPosition());
        // A movie that has played to its end has nothing to resume, so its entry is removed rather
        // than updated.
        if (player.getPlaybackState() == Player.STATE_ENDED)
            newPlayerDB.removeMovie(name);
        else if (newPlayerDB.checkExist().contains(name))
            newPlayerDB.updateMovie(name, position);
        else
            newPlayerDB.addMovie(name, position, String.valueOf(player.getDuration()));
        player.release();
        // Clearing the field makes the early return in releasePlayer, and onBackPressed, treat
        // playback as over.
        player = null;
        surfaceView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back while playing goes back to the details; otherwise it closes the screen.
        if (player != null) releasePlayer();
        else super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Leaving the screen, for example with the home key, saves the position and stops
        // playback.
        releasePlayer();
        super.onStop();
    }
}
