package com.welvarex.liveness.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.draderio.zsd.utils.ErrorHandle;

/**
 * Plays one voice prompt from the assets at a time.
 */
public class LFMediaPlayer {
    private MediaPlayer player;

    /**
     * Stops the prompt playing before. A sound that can't play is skipped.
     */
    public void play(Context context, String assetName, boolean loop) {
        stop();
        try (AssetFileDescriptor fd = context.getAssets().openFd(assetName)) {
            player = new MediaPlayer();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.setLooping(loop);
            player.prepare();
            player.start();
        } catch (Exception e) {
            ErrorHandle.handle("LFMediaPlayer", e);
            stop();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
