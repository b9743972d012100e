/*
 * Unlike ExoPlayer, which decodes media itself, this stub hands playback to
 * android.media.MediaPlayer and polls every 100 ms while ready for messages whose position has
 * passed.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for ExoPlayer's player (the version whose API the app calls is not served): it hands playback on to
 * android.media.MediaPlayer, tells its listeners the state changes and delivers each message when playback
 * reaches its position.
 */
public class SimpleExoPlayer implements Player {

    private static final String TAG = "SimpleExoPlayer";
    private static final long MESSAGE_CHECK_INTERVAL_MS = 100;

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<PlayerMessage> messages = new ArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long startPositionMs;

    private final Runnable messageCheck = new Runnable() {
        @Override
        public void run() {
            deliverMessages();
            if (playbackState == STATE_READY) {
                handler.postDelayed(this, MESSAGE_CHECK_INTERVAL_MS);
            }
        }
    };

    SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (startPositionMs > 0) {
                    mp.seekTo((int) startPositionMs);
                }
                if (playWhenReady) {
                    mp.start();
                }
                setPlaybackState(STATE_READY);
                handler.post(messageCheck);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                deliverMessages();
                setPlaybackState(STATE_ENDED);
            }
        });
    }

    /**
     * The window index is ignored here, whereas ExoPlayer seeks within the given window.
     */
    public void seekTo(int windowIndex, long positionMs) {
        startPositionMs = positionMs;
        if (playbackState == STATE_READY) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    /**
     * resetPosition and resetState are ignored, so the earlier start position is kept; ExoPlayer
     * returns to the default position when resetPosition is true.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        try {
            mediaPlayer.setDataSource(context, mediaSource.getUri());
            mediaPlayer.prepareAsync();
            setPlaybackState(STATE_BUFFERING);
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Pauses or plays; the listeners are told of a change, as of a change of state.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        boolean changed = this.playWhenReady != playWhenReady;
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        if (changed) {
            setPlaybackState(playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        mediaPlayer.setDisplay(surfaceHolder);
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void release() {
        handler.removeCallbacks(messageCheck);
        mediaPlayer.release();
        playbackState = STATE_IDLE;
    }

    public long getContentDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : startPositionMs;
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public PlayerMessage createMessage(PlayerMessage.Target target) {
        return new PlayerMessage(this, target);
    }

    void schedule(PlayerMessage message) {
        messages.add(message);
    }

    private boolean isPrepared() {
        return playbackState == STATE_READY || playbackState == STATE_ENDED;
    }

    private void deliverMessages() {
        long positionMs = getCurrentPosition();
        for (Iterator<PlayerMessage> it = messages.iterator(); it.hasNext(); ) {
            PlayerMessage message = it.next();
            if (message.getPositionMs() <= positionMs) {
                it.remove();
                message.deliver();
            }
        }
    }

    private void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
