/*
 * Decodes a raw resource into a Movie once, then redraws it every frame at the time since
 * decoding, taken modulo the clip length. Because of that modulo, it loops for as long as the view
 * is drawn.
 */
package com.welvarex.liveness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF from the raw resources in a loop, scaled to fit the view.
 */
public class LFGifView extends View {
    private Movie movie;
    private long movieStart;

    public LFGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId) {
        try (InputStream stream = getResources().openRawResource(resId)) {
            movie = Movie.decodeStream(stream);
        } catch (IOException ignore) {
            // The movie is already decoded.
        }
        // The clock restarts with each new resource, so a new clip plays from its first frame.
        movieStart = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            return;
        }
        // A reported duration of 0 is treated as 1000 ms, so the modulo below never divides by
        // zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((SystemClock.uptimeMillis() - movieStart) % duration));
        // Uniform fit: a 100x100 movie in a 300x200 view gives min(3, 2) = 2, so it draws 200x200
        // from the top left.
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Asking for the next draw from inside onDraw is what keeps the animation running.
        invalidate();
    }
}
