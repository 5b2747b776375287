package com.weibo.player.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weibo.player.event.OnPlayerEventListener;
import com.weibo.player.ijk.IjkPlayerImpl;
import com.weibo.player.source.MediaSource;

/**
 * A video view: a PlayerView with a TextureView as its render view, over an IjkPlayerImpl. Every
 * player event goes on to the listener set with setOnPlayerEventListener.
 */
public class BaseVideoView extends FrameLayout {

    private final IjkPlayerImpl player;
    private final PlayerView playerView;
    private Surface surface;
    private boolean prepared;
    private OnPlayerEventListener onPlayerEventListener;

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new IjkPlayerImpl();
        player.attachContext(context);
        player.setOnPlayerEventListener(this::onPlayerEvent);

        playerView = new PlayerView(context);
        addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextureView renderView = new TextureView(context);
        // until frames come, what stands behind the video shows through
        renderView.setOpaque(false);
        renderView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                surface = new Surface(surfaceTexture);
                player.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                player.setSurface(null);
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        playerView.setRenderView(renderView);
    }

    private void onPlayerEvent(int eventCode, Bundle bundle) {
        // 8194 prepared; 8214 released and 8219 error leave nothing to play
        if (eventCode == 8194) {
            prepared = true;
        } else if (eventCode == 8214 || eventCode == 8219) {
            prepared = false;
        }
        if (onPlayerEventListener != null) {
            onPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    public void setOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        this.onPlayerEventListener = onPlayerEventListener;
    }

    /**
     * Opens the source; the player accepts one only after reset().
     */
    public void setDataSource(MediaSource mediaSource) {
        prepared = false;
        player.openVideo(mediaSource);
        if (surface != null) {
            player.setSurface(surface);
        }
    }

    /**
     * Prepares the opened source and plays it once prepared, or plays a prepared one.
     */
    public void start() {
        if (prepared) {
            player.start();
        } else {
            player.prepareAsync();
        }
    }

    /**
     * After completion, starting again plays from the beginning.
     */
    public void replay() {
        start();
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.start();
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Releases the current native player; reset() gives a new one.
     */
    public void stop() {
        prepared = false;
        player.release();
    }

    public void reset() {
        prepared = false;
        player.reset();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
