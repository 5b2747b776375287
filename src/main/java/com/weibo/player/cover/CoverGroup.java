package com.weibo.player.cover;

import android.view.View;

import com.weibo.player.event.GestureListener;

/**
 * The covers drawn over the video: one view, which also takes the gestures made on the player.
 */
public interface CoverGroup extends GestureListener {

    View getView();
}
