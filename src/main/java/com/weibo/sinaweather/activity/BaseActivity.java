package com.weibo.sinaweather.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

import io.a.b.a_2;
import io.a.b.b_2;
import io.a.e.h.f;

public abstract class BaseActivity extends AppCompatActivity {

    public a_2 disposables;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new a_2();
    }

    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Creates the container if it is missing, so subscriptions can be added even before onCreate
     * has run.
     */
    public final void addDisposable(b_2 disposable) {
        if (disposables == null) {
            disposables = new a_2();
        }
        disposables.a(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detach the held subscriptions under the container's lock, then release them
        a_2 disposables = this.disposables;
        if (disposables != null && !disposables.b) {
            f<b_2> resources;
            synchronized (disposables) {
                // Checked again under the lock because the earlier unlocked check may already be
                // stale.
                if (disposables.b) {
                    return;
                }
                resources = disposables.a;
                disposables.a = null;
            }
            // Called outside the synchronized block, so the lock is held only while the field is
            // swapped.
            a_2.a(resources);
        }
    }
}
