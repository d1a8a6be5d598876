/*
 * Shows an animated GIF stretched to the view's size. The constructor decodes and closes the
 * stream on a new thread, then posts the decoded Movie to the main thread, where it is stored and
 * the callback fires; until then onDraw draws nothing. Playback time is a banked position plus the
 * uptime at which the clock last started, so pause freezes the position and resume restarts the
 * clock from it. While playing, every draw schedules the next one.
 */
package com.dorlebex.sdk.api.gif.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF, scaled to the view. The stream is decoded off the main thread; the
 * callback hears on the main thread once the GIF is ready to start.
 */
public class GifDecoderView extends View {

    public interface IGifDecoderViewCallback {
        void gifDecoderViewReady();
    }

    /**
     * Null until decoding finishes, and also if decoding fails or after clean().
     */
    private Movie mMovie;
    private boolean mIsPlaying = false;
    // where in the GIF it is, in ms, and when that was, on the uptime clock
    private long mPosition = 0;
    /**
     * Set by resume; it is only read while playing.
     */
    private long mPositionTime;

    public GifDecoderView(Context context, final InputStream stream, final IGifDecoderViewCallback callback) throws IOException {
        super(context);
        // Movie draws in software only.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // decodeStream returns null for data it cannot read. The post and the callback
                // still happen, and onDraw then skips drawing.
                final Movie movie = Movie.decodeStream(new BufferedInputStream(stream));
                try {
                    stream.close();
                } catch (IOException e) {
                    // the GIF is read already
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The field is assigned on the main thread, the same thread onDraw reads
                        // it on.
                        mMovie = movie;
                        if (callback != null) {
                            callback.gifDecoderViewReady();
                        }
                    }
                });
            }
        }, "GifDecoderView").start();
    }

    public boolean isVisible() {
        return isShown();
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void start() {
        // Rewinds to the first frame, then starts the clock.
        mPosition = 0;
        resume();
    }

    public void stop() {
        // Rewinds and redraws once. Because mIsPlaying is false, that draw shows the first frame
        // and schedules no more.
        mIsPlaying = false;
        mPosition = 0;
        invalidate();
    }

    public void pause() {
        if (mIsPlaying) {
            // Banks the elapsed time before the clock stops. Example: resumed at uptime 10000 from
            // position 0 and paused at 10750, the position becomes 750.
            mPosition = currentPosition();
            mIsPlaying = false;
        }
    }

    public void resume() {
        // The clock restarts from the banked position, so a resume after pause continues where
        // playback stopped.
        mPositionTime = SystemClock.uptimeMillis();
        mIsPlaying = true;
        invalidate();
    }

    public void clean() {
        mIsPlaying = false;
        // Drops the Movie, so onDraw returns early and the view stays blank.
        mMovie = null;
    }

    private long currentPosition() {
        // While playing, this is the banked position plus the uptime since the last resume; when
        // paused or stopped, it is the banked position.
        return mIsPlaying ? mPosition + SystemClock.uptimeMillis() - mPositionTime : mPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMovie == null || mMovie.width() == 0 || mMovie.height() == 0) {
            return;
        }
        // A still GIF reports a duration of 0. Using 1 avoids a modulo by zero and pins the time
        // at 0. For a 1200 ms GIF at position 2500, setTime gets 100.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1;
        mMovie.setTime((int) (currentPosition() % duration));
        canvas.save();
        // Each axis is scaled separately, so the aspect ratio is not kept. A 100x50 GIF in a
        // 300x300 view is drawn 3x wide and 6x tall.
        canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        if (mIsPlaying) {
            // Asks for a redraw on the next display frame. That draw repeats this step, keeping
            // the animation going until pause, stop or clean.
            postInvalidateOnAnimation();
        }
    }
}
