/*
 * Debug portal screen behind a password dialog. Each resume shows the dialog until the MD5 digest
 * of the typed password matches a fixed value, and cancelling the dialog closes the activity. Taps
 * on the mock-location row, throttled to one every two seconds, open a dialog. Committing it turns
 * on the location helper's mock mode, stores the coordinates on the helper and saves them to
 * config prefs; cancelling turns mock mode off.
 */
package com.weibo.sinaweather.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jakewharton.rxbinding2.view.RxView;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.SWApp;
import com.weibo.sinaweather.prefs.ConfigPrefs;
import com.weibo.sinaweather.service.location.LocationHelper;
import com.weibo.sinaweather.ui.SimpleToolbarContentView;
import com.weibo.sinaweather.ui.dialog.MockLocationDialog;
import com.weibo.sinaweather.ui.dialog.PasswordDialog;
import com.weibo.sinaweather.util.Md5Utils;
import com.weibo.sinaweather.util.StatusBarUtil;

import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

public class TestPortalActivity extends BaseActivity {
    private View mockLocationView;
    private MockLocationDialog locationDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_portal);
        StatusBarUtil.setStatusBarColor(this, getColor(R.color.main_bg_color));
        SimpleToolbarContentView toolbar = findViewById(R.id.tool_bar_content);
        toolbar.setTitle("传送门");
        toolbar.getLeftView().setOnClickListener(this::onBackClick);
        mockLocationView = findViewById(R.id.portal_mock_location);
        // throttleFirst drops taps that come within two seconds of a handled one, and the
        // subscription is tracked so it is disposed with the activity.
        addDisposable(RxView.clicks(mockLocationView)
                .throttleFirst(2L, TimeUnit.SECONDS)
                .subscribe((Consumer<Object>) this::showLocationDialog));
        passwordDialog = new PasswordDialog(this);
        passwordDialog.callback = new PasswordDialog.PasswordCallback() {
            @Override
            public void onConfirm(CharSequence password) {
                // Only the hex digests are compared. A match unlocks the portal for the life of
                // this activity instance; otherwise a toast reports a wrong password and the
                // dialog stays open.
                String md5 = Md5Utils.md5(password.toString());
                if (md5.equals("8eacf8e43df38b4af6060415451e25aa")) {
                    unlocked = true;
                    passwordDialog.dismiss();
                } else {
                    Toast.makeText(TestPortalActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {
                passwordDialog.dismiss();
                finish();
            }
        };
    }

    private void onBackClick(View v) {
        finish();
    }

    private void showLocationDialog(Object obj) throws Exception {
        // The dialog and its callback are built on the first tap and reused afterwards.
        if (locationDialog == null) {
            locationDialog = new MockLocationDialog(this);
            locationDialog.callback = new MockLocationDialog.MockLocationCallback() {
                @Override
                public void onCommit(double latitude, double longitude) {
                    LocationHelper.getInstance(TestPortalActivity.this).setMockEnabled(true);
                    LocationHelper locationSource = LocationHelper.getInstance(TestPortalActivity.this);
                    locationSource.mockLatitude = latitude;
                    locationSource.mockLongitude = longitude;
                    // The coordinates are also saved as strings under mock_lat and mock_lon.
                    ConfigPrefs.putString(SWApp.getAppContext(), "mock_lat", String.valueOf(latitude));
                    ConfigPrefs.putString(SWApp.getAppContext(), "mock_lon", String.valueOf(longitude));
                }

                @Override
                public void onCancel() {
                    LocationHelper locationSource = LocationHelper.getInstance(TestPortalActivity.this);
                    locationSource.setMockEnabled(false);
                }
            };
        }
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }

    boolean unlocked;
    PasswordDialog passwordDialog;

    @Override
    public void onResume() {
        super.onResume();
        // passwordDialog is created in onCreate, which runs before the first onResume.
        if (!unlocked) {
            passwordDialog.show();
        }


    }
}
