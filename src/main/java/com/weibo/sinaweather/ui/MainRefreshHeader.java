/*
 * A pull-to-refresh header for SmartRefreshLayout that drives a RefreshStatusView instead of
 * drawing anything itself. While the user drags, the pull fraction becomes a progress angle on the
 * status view. On release the spinner animates straight back to 0. When the state returns to None
 * after a pull, the status view is reset.
 */
package com.weibo.sinaweather.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.FalsifyHeader;

public class MainRefreshHeader extends FalsifyHeader {

    private RefreshStatusView statusView;

    public MainRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupStatusView(RefreshStatusView statusView) {
        this.statusView = statusView;
    }

    @Override
    public final void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case None:
                // The reset happens only when the state returns to None from pulling or from a
                // cancelled pull.
                if (statusView != null &&
                   (oldState == RefreshState.PullDownToRefresh || oldState == RefreshState.PullDownCanceled)) {
                    statusView.reset();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // The header is sent back to 0 height on release and does not stay open in a refreshing
        // position.
        mRefreshKernel.animSpinner(0);
    }

    @Override
    public final void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (statusView != null) {
            // The pull fraction becomes degrees: a fraction of 0.5 gives 180.
            int progress = (int) (percent * 360f);
            // Progress changes only while the view is Idle or Drag, so drags do not overwrite
            // other statuses. postInvalidate requests the redraw.
            if (statusView.status == RefreshStatusView.Status.Idle
                || statusView.status == RefreshStatusView.Status.Drag) {
                statusView.setStatus(RefreshStatusView.Status.Drag);
                statusView.progress = progress;
                statusView.postInvalidate();
            }
        }
    }
}
