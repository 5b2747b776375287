package com.weibo.sinaweather.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.b.b_2;

/**
 * Refresh header that feeds pull progress to a RefreshStatusView set through setupStatusView.
 */
public class MainRefreshHeader extends com.scwang.smartrefresh.layout.d.b_2 {

    private RefreshStatusView statusView;

    public MainRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupStatusView(RefreshStatusView statusView) {
        this.statusView = statusView;
    }

    @Override
    public final void a(i refreshLayout, b_2 oldState, b_2 newState) {
        switch (newState) {
            // The status view is reset only when the state returns to None from a pull or a
            // cancelled pull. Other transitions into None leave it as it is.
            case None:
                if (statusView != null &&
                   (oldState == b_2.PullDownToRefresh || oldState == b_2.PullDownCanceled)) {
                    statusView.reset();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void a(i refreshLayout, int height, int maxDragHeight) {
        a.a(0);
    }

    @Override
    public final void a(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (statusView != null) {
            // The pull fraction is turned into degrees. For example, 0.5 becomes 180; an over-pull
            // goes past 360.
            int progress = (int) (percent * 360f);
            // Drag progress is applied only in Idle or Drag, so drag events never overwrite any
            // later status.
            if (statusView.status == RefreshStatusView.Status.Idle
                || statusView.status == RefreshStatusView.Status.Drag) {
                statusView.setStatus(RefreshStatusView.Status.Drag);
                statusView.progress = progress;
                statusView.postInvalidate();
            }
        }
    }
}
