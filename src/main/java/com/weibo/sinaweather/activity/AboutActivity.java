/*
 * Shows the about layout and fills its version text by formatting a version string into the
 * about_version resource.
 */
package com.weibo.sinaweather.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.weibo.sinaweather.R;

/**
 * The about page: app name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = findViewById(R.id.about_version);
        // The version is written into the code here, not read from the installed package.
        version.setText(getString(R.string.about_version, "1.059"));
    }
}
