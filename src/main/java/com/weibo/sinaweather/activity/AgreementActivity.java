package com.weibo.sinaweather.activity;

import android.os.Bundle;

import com.weibo.sinaweather.R;

/**
 * Shows the user agreement and privacy policy.
 */
public class AgreementActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
    }
}
