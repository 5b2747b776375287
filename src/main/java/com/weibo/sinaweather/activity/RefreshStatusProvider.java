/*
 * Lets a host hand out its RefreshStatusView to code that shows refresh status.
 */
package com.weibo.sinaweather.activity;

import com.weibo.sinaweather.ui.RefreshStatusView;

public interface RefreshStatusProvider {

     public RefreshStatusView getRefreshStatusView();

}
