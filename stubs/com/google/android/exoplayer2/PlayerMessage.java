package com.google.android.exoplayer2;

import android.os.Handler;
import android.util.Log;

/**
 * Stand-in for ExoPlayer (the version whose API the app calls is not served): a message that the player delivers to its target, on its handler, when playback reaches its position.
 */
public final class PlayerMessage {

    public interface Target {
        void handleMessage(int messageType, Object payload) throws ExoPlaybackException;
    }

    private final SimpleExoPlayer player;
    private final Target target;
    private long positionMs;
    private Handler handler;

    PlayerMessage(SimpleExoPlayer player, Target target) {
        this.player = player;
        this.target = target;
    }

    public PlayerMessage setPosition(long positionMs) {
        this.positionMs = positionMs;
        return this;
    }

    public PlayerMessage setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public PlayerMessage send() {
        player.schedule(this);
        return this;
    }

    long getPositionMs() {
        return positionMs;
    }

    void deliver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    target.handleMessage(0, null);
                } catch (ExoPlaybackException e) {
                    Log.e("PlayerMessage", "", e);
                }
            }
        });
    }
}
