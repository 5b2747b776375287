/*
 * Stand-in for com.scwang.smartrefresh.layout.api.RefreshHeader of SmartRefreshLayout 1.1.0
 * (not served by the registries here): the callbacks the stand-in layout gives its header.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {

    View getView();

    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    /**
     * The pull offset changed, by a finger (isDragging) or by an animation. percent is offset /
     * height, so it passes 1 on an over-pull.
     */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    /**
     * The finger was lifted past the header height; the layout has just started its spring to
     * height, which a header may replace through the kernel.
     */
    void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /**
     * The refresh ended; returns how many ms the layout waits before springing back.
     */
    int onFinish(RefreshLayout refreshLayout, boolean success);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
