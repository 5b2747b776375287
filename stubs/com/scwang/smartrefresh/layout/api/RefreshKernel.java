/*
 * Stand-in for com.scwang.smartrefresh.layout.api.RefreshKernel of SmartRefreshLayout 1.1.0
 * (not served by the registries here): what a header may ask of the layout that holds it.
 */
package com.scwang.smartrefresh.layout.api;

import android.animation.ValueAnimator;

public interface RefreshKernel {

    /**
     * Animates the pull offset (the spinner) to endSpinner px, replacing any running animation.
     */
    ValueAnimator animSpinner(int endSpinner);
}
