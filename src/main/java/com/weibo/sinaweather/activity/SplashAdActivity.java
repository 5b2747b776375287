package com.weibo.sinaweather.activity;

/**
 * Declares no members of its own; all behavior comes from a_2.
 */
public class SplashAdActivity extends a_2 {
}
