/*
 * Shows a background image or looping video, described by a MapOverlay, by switching between its
 * own child views. setBackgroundSource loads the new content into a child that is not currently
 * displayed, so the old background stays on screen while it loads. Image children are switched to
 * at once; video children are switched to only when the player reports event 8194.
 * setDisplayedChild shows one child and hides the rest with optional in and out animations, and
 * the add and remove overrides keep the displayed index pointing at a real child. getSnapShot
 * turns the current source into a Bitmap, and with no source given a default is chosen from the
 * hour of day.
 */
package com.weibo.sinaweather.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.weibo.player.source.MediaSource;
import com.weibo.player.view.BaseVideoView;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.data.model2.MapOverlay;
import com.weibo.sinaweather.service.image.ImageRequestManager;
import com.weibo.sinaweather.util.AssetMediaDataSource;
import com.weibo.sinaweather.util.BitmapCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class BackgroundView extends FrameLayout {

    /**
     * Told after each setBackgroundSource call that gets as far as starting the load, with the
     * source in use. It is not told when the image or video actually appears.
     */
    BackgroundReadyListener listener;

    /**
     * Index of the child now shown. getNextImageView and getNextVideoView skip this index so that
     * new content is never loaded into the visible child.
     */
    int  displayedChild    = 0;
    /**
     * Stays true until setDisplayedChild first shows a child, and is set back to true when the
     * last child is removed. While it is true, animateFirstView decides whether that first switch
     * animates.
     */
    boolean firstViewPending = true;
    boolean animateFirstView = true;

    Animation inAnimation;
    Animation outAnimation;

    /**
     * The source most recently passed in, or the default chosen for null. getSnapShot reads it,
     * and it is replaced before any loading, so it holds even when opening a video file fails.
     */
    MapOverlay backgroundSource;

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing animation resource reads as 0 and is skipped.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BackgroundView);
        int resource = a.getResourceId(R.styleable.BackgroundView_bgInAnimation, 0);
        if (resource > 0) {
            setInAnimation(AnimationUtils.loadAnimation(context, resource));
        }
        resource = a.getResourceId(R.styleable.BackgroundView_bgOutAnimation, 0);
        if (resource > 0) {
            setOutAnimation(AnimationUtils.loadAnimation(context, resource));
        }

        // Defaults to true when the attribute is absent. Recycling must come after the last read
        // from the TypedArray.
        setAnimateFirstView(a.getBoolean(R.styleable.BackgroundView_bgAnimateFirstView, true));
        a.recycle();
    }

    /**
     * A null source recurses once with the time-based default, which is never null. Type 1 is
     * loaded as an image and every other type as a video.
     */
    public void setBackgroundSource(MapOverlay source) {
        if (source == null) {
            setBackgroundSource(getDefaultBackgroundSource());
            return;
        }

        backgroundSource = source;
        if (backgroundSource.type == 1) {
            // Takes an ImageView other than the displayed one, so the current background stays up
            // until the switch.
            ImageView imageView = getNextImageView();
            ((ImageRequestManager) Glide.with(this))
                    .asDrawable()
                    .load(source.imageUri)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public final void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // Runs when Glide finishes loading. That can be after the switch
                            // below, so the child may briefly show whatever drawable it held
                            // before.
                            imageView.setImageDrawable(resource);
                        }
                    });

            // Image children are shown at once. Video children wait for the player event handled
            // in handlePlayerEvent.
            setDisplayedChild(indexOfChild(imageView));
        } else {
            BaseVideoView videoView = getNextVideoView();

            // Stopping and resetting clear the previous playback before a new data source is set
            // on the reused view.
            videoView.stop();
            videoView.reset();
            // When visible is true, the URI goes straight to the player with no headers. When it
            // is false, the URI is opened through the ContentResolver, which is how the
            // android.resource URIs from getDefaultBackgroundSource are read.
            if (backgroundSource.visible) {
                MediaSource mediaSource = new MediaSource();
                mediaSource.uri = backgroundSource.imageUri;
                mediaSource.headers = null;
                videoView.setDataSource(mediaSource);
            } else {
                AssetFileDescriptor afd;
                try {
                    ContentResolver cr = getContext().getContentResolver();
                    afd = cr.openAssetFileDescriptor(backgroundSource.imageUri, "r");
                } catch (FileNotFoundException e) {
                    // If the file is missing, the displayed child stays as it was and the listener
                    // is not called.
                    return;
                }

                AssetMediaDataSource dataSource = new AssetMediaDataSource(afd);
                MediaSource mediaSource = new MediaSource();
                mediaSource.mediaDataSource = dataSource;
                videoView.setDataSource(mediaSource);
            }
            // The lambda captures this particular video child, so a replay or show event acts on
            // the view that raised it.
            videoView.setOnPlayerEventListener((what, extra) -> handlePlayerEvent(videoView, what, extra));
            videoView.start();
        }

        // Called once loading has been started, not once it has finished.
        if (listener != null) {
            listener.onBackgroundReady(backgroundSource);
        }
    }

    // 8196 replays the video, 8194 shows the video view
    private void handlePlayerEvent(BaseVideoView videoView, int what, Bundle extra) {
        if (what == 8196) {
            videoView.replay();
        } else if (what == 8194) {
            setDisplayedChild(indexOfChild(videoView));
        }
    }

    public void setOnBackgroundReadyListener(BackgroundReadyListener listener) {
        this.listener = listener;
    }

    /**
     * Out-of-range indexes wrap: anything at or past the child count becomes 0, and anything
     * negative becomes the last child. With 3 children, 3 gives 0 and -1 gives 2.
     */
    public void setDisplayedChild(int displayedChild) {
        if (displayedChild >= getChildCount()) {
            displayedChild = 0;
        } else if (displayedChild < 0) {
            displayedChild = getChildCount() - 1;
        }

        // Focus is checked before children are hidden, because hiding the focused child loses
        // focus. It is requested again after the loop.
        boolean hasFocus = getFocusedChild() != null;
        // Only the very first switch can skip animation, and only when animateFirstView is false.
        boolean animate  = firstViewPending ? animateFirstView : true;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (i == displayedChild) {
                if (animate && inAnimation != null) {
                    child.startAnimation(inAnimation);
                }
                child.setVisibility(VISIBLE);
                // Cleared only when a child is actually shown. With no children it stays true.
                firstViewPending = false;
            } else {
                // The out animation runs only on a child that was visible. A hidden child that
                // still carries the in animation has it cleared so it does not play later.
                if (animate && outAnimation != null && child.getVisibility() == VISIBLE) {
                    child.startAnimation(outAnimation);
                } else if (child.getAnimation() == inAnimation) {
                    child.clearAnimation();
                }
                child.setVisibility(GONE);
            }
        }
        if (hasFocus) {
            requestFocus(FOCUS_FORWARD);
        }
        this.displayedChild = displayedChild;
    }

    /**
     * Returns the first ImageView child that is not displayed, or null if there is none.
     */
    private ImageView getNextImageView() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (i != displayedChild && getChildAt(i) instanceof ImageView) {
                return (ImageView) getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Returns the first BaseVideoView child that is not displayed, or null if there is none.
     */
    private BaseVideoView getNextVideoView() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (i != displayedChild && getChildAt(i) instanceof BaseVideoView) {
                return (BaseVideoView) getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only the first child added starts out visible, and later ones start hidden.
        if (getChildCount() == 1) {
            child.setVisibility(View.VISIBLE);
        } else {
            child.setVisibility(View.GONE);
        }

        // Inserting at or before the displayed index pushes the displayed child one place right.
        // If child 1 is displayed and a view is inserted at 0, the same child is now 2, so 2 is
        // shown. An index of -1 appends and needs no change.
        if (index >= 0 && displayedChild >= index) {
            setDisplayedChild(displayedChild + 1);
        }
    }

    @Override
    public void removeAllViews() {
        // With no children left, the index goes back to 0 and the next child shown counts as the
        // first view again.
        super.removeAllViews();
        displayedChild = 0;
        firstViewPending = true;
    }

    @Override
    public void removeView(View view) {
        // Sends removal through removeViewAt so the index bookkeeping runs. A view that is not a
        // child is ignored.
        final int index = indexOfChild(view);
        if (index >= 0) {
            removeViewAt(index);
        }
    }

    @Override
    public void removeViewAt(int index) {
        // If the last child shown is removed, for example index 2 of 3, the new last child, index
        // 1, is shown. If a middle displayed child is removed, the same index now holds the
        // following child, and that child is shown.
        super.removeViewAt(index);
        final int childCount = getChildCount();
        if (childCount == 0) {
            displayedChild = 0;
            firstViewPending = true;
        } else if (displayedChild >= childCount) {
            setDisplayedChild(childCount - 1);
        } else if (displayedChild == index) {
            setDisplayedChild(displayedChild);
        }
    }

    @Override
    public void removeViewInLayout(View view) {
        // Routed through removeView so the displayed index is kept up to date during layout-time
        // removals too.
        removeView(view);
    }

    @Override
    public void removeViews(int start, int count) {
        // If the displayed child falls inside the removed range, its index is shown again, and
        // setDisplayedChild wraps it if needed. For example, with 4 children, child 3 displayed
        // and removeViews(2, 2), 2 children remain, so 3 wraps to 0.
        super.removeViews(start, count);
        if (getChildCount() == 0) {
            displayedChild = 0;
            firstViewPending = true;
        } else if (displayedChild >= start && displayedChild < start + count) {
            setDisplayedChild(displayedChild);
        }
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        // Delegates so that layout-time range removals update the displayed index as well.
        removeViews(start, count);
    }

    public View getCurrentView() {
        // Null when there are no children, because getChildAt returns null for an index out of
        // range.
        return getChildAt(displayedChild);
    }

    public int getDisplayedChild() {
        return displayedChild;
    }

    public boolean getAnimateFirstView() {
        return animateFirstView;
    }

    public void setAnimateFirstView(boolean animate) {
        animateFirstView = animate;
    }

    public Animation getInAnimation() {
        return inAnimation;
    }

    public void setInAnimation(Animation inAnimation) {
        this.inAnimation = inAnimation;
    }

    public Animation getOutAnimation() {
        return outAnimation;
    }

    public void setOutAnimation(Animation outAnimation) {
        this.outAnimation = outAnimation;
    }

    /**
     * Returns null when no source has been set. Image sources are decoded whole from their URI.
     * Video sources yield a single frame taken with MediaMetadataRetriever.
     */
    public Bitmap getSnapShot() {
        if (backgroundSource == null) {
            return null;
        }

        if (backgroundSource.type == 1) {
            try (InputStream inputStream = getContext().getContentResolver().openInputStream(backgroundSource.imageUri)) {
                return BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
            }
            // A failure to open or read the image lands here, so the result is null.
            return null;
        } else {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // The video path reads the URI through the retriever whatever the visible flag
                // says.
                retriever.setDataSource(getContext(), backgroundSource.imageUri);

                Bitmap bitmap = retriever.getFrameAtTime();
                retriever.release();
                // The frame is also handed to BitmapCache before it is returned.
                BitmapCache.saveBitmap(bitmap);

                return bitmap;
            } catch (Exception e) {
                // Any failure while setting up the retriever or taking the frame gives null.
                return null;
            }
        }
    }

    /**
     * Picks a default by hour of day. From 20:00 to 06:59 it is a type 2 video from the raw
     * resource, from 13:00 to 19:59 the default_bg_2 image, and from 07:00 to 12:59 the
     * default_bg_1 image. At 15:00, for instance, the image is default_bg_2.
     */
    private MapOverlay getDefaultBackgroundSource() {
        Calendar calendar = Calendar.getInstance();
        MapOverlay source = new MapOverlay();
        int  resId  = R.raw.default_dynamic_bg;
        int  hour   = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 20 || hour < 7) {
            source.type = 2;
            source.order = R.raw.default_dynamic_bg;
        } else {
            if (hour >= 13) {
                source.type = 1;
                resId = R.drawable.default_bg_2;
            } else if (hour >= 7) {
                source.type = 1;
                resId = R.drawable.default_bg_1;
            }
        }

        // With visible false, setBackgroundSource opens a video default through the
        // ContentResolver rather than passing the URI to the player.
        source.visible = false;

        Resources res = getResources();
        source.imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + res.getResourcePackageName(resId)
                + '/' + res.getResourceTypeName(resId) + '/' + res.getResourceEntryName(resId));
        return source;
    }

    /**
     * Implemented by callers of setOnBackgroundReadyListener. It receives the source actually
     * applied, including the default chosen for null.
     */
    public interface BackgroundReadyListener {

        void onBackgroundReady(MapOverlay source);
    }
}
