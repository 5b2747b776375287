/*
 * Base activity that reports each resume and pause to the analytics agent and owns one
 * CompositeDisposable per activity. Subclasses fill it through addDisposable, and onDestroy
 * disposes it.
 */
package com.weibo.sinaweather.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseActivity extends AppCompatActivity {

    public CompositeDisposable disposables;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception from the analytics call is swallowed so it cannot interrupt resuming;
        // onPause does the same.
        try {
            MobclickAgent.onResume(this);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            MobclickAgent.onPause(this);
        } catch (Exception ignored) {

        }
    }

    public final void addDisposable(Disposable disposable) {
        // Creates the container if onCreate has not run yet, so a subscription added early is
        // still tracked and disposed in onDestroy.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release the held subscriptions
        CompositeDisposable disposables = this.disposables;
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
