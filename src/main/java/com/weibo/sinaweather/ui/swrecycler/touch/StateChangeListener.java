/*
 * Receives ItemTouchHelper action states from SwipeCallback, with IDLE sent after release.
 */
package com.weibo.sinaweather.ui.swrecycler.touch;

public interface StateChangeListener {

    void onStateChanged(int state);
}
