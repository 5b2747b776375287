package com.weibo.sinaweather.activity;

/**
 * Declares no members of its own; all behavior comes from BaseActivity.
 */
public class SplashAdActivity extends BaseActivity {
}
