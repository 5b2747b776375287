package com.weibo.player.core;

import android.content.Context;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.weibo.player.bundle.BundlePool;
import com.weibo.player.event.OnPlayerEventListener;
import com.weibo.player.source.MediaSource;

/**
 * Base of the player implementations: holds the attached context and hands each event to the
 * listener.
 */
public abstract class BasePlayer {

    protected Context context;

    private OnPlayerEventListener onPlayerEventListener;

    /**
     * Needed before a uri source is opened.
     */
    public final void attachContext(Context context) {
        this.context = context;
    }

    public final void setOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        this.onPlayerEventListener = onPlayerEventListener;
    }

    /**
     * The extra, a bundle from BundlePool, is emptied and returned to the pool once the listener
     * returns, so the pool can hand it out again.
     */
    protected final void notifyEvent(int eventCode, Bundle extra) {
        if (onPlayerEventListener != null) {
            onPlayerEventListener.onPlayerEvent(eventCode, extra);
        }
        if (extra != null) {
            BundlePool.recycle(extra);
        }
    }

    public abstract void openVideo(MediaSource mediaSource);

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void reset();

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract int getBufferPercent();

    public abstract boolean isPlaying();

    public abstract int getAudioSessionId();

    public abstract void setVolume(float left, float right);

    public abstract void setDisplay(SurfaceHolder surfaceHolder);

    public abstract void setSurface(Surface surface);
}
