/*
 * Unlike ExoPlayer's PlayerView, this stub has no playback controls or artwork; it only connects
 * its surface to the player.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Stand-in for ExoPlayer (the version whose API the app calls is not served): the surface the player shows its video on, and a frame over it for ads.
 */
public class PlayerView extends FrameLayout implements SurfaceHolder.Callback {

    private final FrameLayout overlayFrameLayout;
    private SimpleExoPlayer player;
    private SurfaceHolder surfaceHolder;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView);
        overlayFrameLayout = new FrameLayout(context);
        addView(overlayFrameLayout);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        if (player != null && surfaceHolder != null) {
            player.setVideoSurfaceHolder(surfaceHolder);
        }
    }

    public FrameLayout getOverlayFrameLayout() {
        return overlayFrameLayout;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        setPlayer(player);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }
}
