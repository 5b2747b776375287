/*
 * Runs a launch screen that holds the user until phone-state and storage permissions are both
 * granted, then forwards the launching intent to the guide, main or locate screen.
 * checkPermissions picks one of four NoticeDialog variants. Their positive buttons either request
 * permissions with codes 501–503 or open the app settings. onRequestPermissionsResult navigates on
 * a grant or sets permissionDenied. onResumeFragments re-runs the check while that flag is set, so
 * the user keeps being prompted until both permissions are granted or they leave. Navigation waits
 * until at least minSplashDuration has passed since startTime.
 */
package com.weibo.sinaweather.activity;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.weibo.sinaweather.R;
import com.weibo.sinaweather.SWApp;
import com.weibo.sinaweather.prefs.ConfigPrefs;
import com.weibo.sinaweather.service.city.CityStore;
import com.weibo.sinaweather.ui.dialog.NoticeDialog;
import com.weibo.sinaweather.util.Navigator;
import com.weibo.sinaweather.data.model.DefaultState;
import com.weibo.sinaweather.viewModel.SplashAdViewModel;

public class StarterActivity extends BaseActivity {

    private SplashAdViewModel viewModel;
    /**
     * Set by a denied permission request or a result for request code 504. It is consumed and
     * cleared in onResumeFragments.
     */
    private boolean permissionDenied = false;
    /**
     * Reset in onCreate and onNewIntent, so the minimum splash time counts from the latest launch.
     */
    private long startTime = 0;
    /**
     * Milliseconds.
     */
    private long minSplashDuration = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        checkIntentAction();
        // If both permissions are already granted, this posts the navigation right away, before
        // the view model is wired up.
        checkPermissions();
        viewModel = ViewModelProviders.of(this).get(SplashAdViewModel.class);
        viewModel.splashAd.observe(this, this::onSplashAdChanged);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // The check is re-run here, when fragments are resumed, rather than inside the permission
        // callback, so the dialog is shown while the fragment manager is active. The flag is
        // cleared afterwards so the check runs once per denial.
        if (permissionDenied) {
            checkPermissions();
            permissionDenied = false;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startTime = System.currentTimeMillis();
        // The start methods clone getIntent(), so storing the new intent makes the next screen
        // receive the latest launch data.
        setIntent(intent);
        checkIntentAction();
    }

    private void checkIntentAction() {
        String action = getIntent().getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Marks the first request as done before any branch, so checkPermissions never shows the
        // first-launch dialog again.
        ConfigPrefs.putBoolean(SWApp.getAppContext(), "first_request_permission", false);
        switch (requestCode) {
            // 501 is the phone-state request and 502 the storage request, and each looks only at
            // the first result. An empty array from a cancelled request counts as a denial.
            case 501:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    navigateToNextScreen();
                } else {
                    permissionDenied = true;
                }
                return;
            case 502:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    navigateToNextScreen();
                } else {
                    permissionDenied = true;
                }
                return;
            case 503:
                // Both permissions must come back granted. For example, [GRANTED, DENIED] sets
                // permissionDenied, and so does any array whose length is not 2.
                if ((grantResults.length == 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    navigateToNextScreen();
                } else {
                    permissionDenied = true;
                }
                return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for this code only sets the flag, so permissions are checked again on the next
        // onResumeFragments.
        if (requestCode == 504) {
            permissionDenied = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the user cannot leave the launch screen with it. Other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void onSplashAdChanged(DefaultState defaultState) {
    }

    private void checkPermissions() {
        // Branches in order: both missing on the first request, both missing later, only phone
        // missing, only storage missing, or both granted. For example, granted phone state with
        // missing storage opens the storage dialog.
        boolean hasPhoneState = com.weibo.sinaweather.util.PermissionUtils.hasPhoneStatePermission(this);
        boolean hasStorage = com.weibo.sinaweather.util.PermissionUtils.hasStoragePermission(this);
        boolean isFirstRequest = ConfigPrefs.getBoolean(this, "first_request_permission", true);
        if (!hasPhoneState && !hasStorage && isFirstRequest) {
            showStoragePhonePermissionDialog();
        } else if (!hasPhoneState && !hasStorage) {
            showBothPermissionsDialog();
        } else if (!hasPhoneState) {
            showPhonePermissionDialog();
        } else if (!hasStorage) {
            showStoragePermissionDialog();
        } else {
            navigateToNextScreen();
        }
    }

    /**
     * First-launch dialog with an icon and no negative text. Its positive button requests both
     * permissions directly with code 503, without a rationale check.
     */
    private void showStoragePhonePermissionDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        // Removing an existing "dialog" fragment in the same transaction keeps at most one
        // permission dialog shown.
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        NoticeDialog dialog = NoticeDialog.newInstance(null, null);
        Bundle args = new Bundle();
        args.putInt("alert_dialog_icon", R.drawable.dialog_app_permission_notice_icon);
        args.putString("alert_dialog_title", getString(R.string.app_permission_description));
        args.putString("alert_dialog_positive_text", getString(R.string.go_enable));
        dialog.setArguments(args);
        dialog.listener = new NoticeDialog.NoticeListener() {
            @Override
            public final void onPositiveClick(DialogFragment dialog) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(StarterActivity.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                }, 503);
            }

            @Override
            public final void onNegativeClick(DialogFragment dialog) {
                // Only closes the dialog and leaves the activity open. Unlike the other three
                // dialogs, it does not finish the activity.
                dialog.dismiss();
            }
        };
        dialog.show(transaction, "dialog");
    }

    private void showBothPermissionsDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        NoticeDialog dialog = NoticeDialog.newInstance(null, null);
        Bundle args = new Bundle();
        args.putString("alert_dialog_title", getString(R.string.app_permission_description));
        args.putString("alert_dialog_positive_text", getString(R.string.go_enable));
        args.putString("alert_dialog_negative_text", getString(R.string.do_later));
        dialog.setArguments(args);
        dialog.listener = new NoticeDialog.NoticeListener() {
            @Override
            public final void onPositiveClick(DialogFragment dialog) {
                dialog.dismiss();
                boolean showPhoneRationale = ActivityCompat.shouldShowRequestPermissionRationale(StarterActivity.this, Manifest.permission.READ_PHONE_STATE);
                boolean showStorageRationale = ActivityCompat.shouldShowRequestPermissionRationale(StarterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // After the first request, a false rationale result for either permission means
                // the system would not show its prompt, so the user is sent to the app settings
                // instead.
                if (!showPhoneRationale || !showStorageRationale) {
                    Navigator.openAppSettings(StarterActivity.this);
                } else {
                    ActivityCompat.requestPermissions(StarterActivity.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE
                    }, 503);
                }
            }

            @Override
            public final void onNegativeClick(DialogFragment dialog) {
                dialog.dismiss();
                // Choosing to do it later closes the launch screen.
                StarterActivity.this.finish();
            }
        };
        dialog.show(transaction, "dialog");
    }

    private void showPhonePermissionDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        NoticeDialog dialog = NoticeDialog.newInstance(null, null);
        Bundle args = new Bundle();
        args.putString("alert_dialog_title", getString(R.string.phone_permission_description));
        args.putString("alert_dialog_positive_text", getString(R.string.go_enable));
        args.putString("alert_dialog_negative_text", getString(R.string.do_later));
        dialog.setArguments(args);
        dialog.listener = new NoticeDialog.NoticeListener() {
            @Override
            public final void onPositiveClick(DialogFragment dialog) {
                dialog.dismiss();
                boolean showPhoneRationale = ActivityCompat.shouldShowRequestPermissionRationale(StarterActivity.this, Manifest.permission.READ_PHONE_STATE);
                // Same rule as the two-permission dialog, applied to phone state alone with
                // request code 501.
                if (!showPhoneRationale) {
                    Navigator.openAppSettings(StarterActivity.this);
                } else {
                    ActivityCompat.requestPermissions(StarterActivity.this, new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                    }, 501);
                }
            }

            @Override
            public final void onNegativeClick(DialogFragment dialog) {
                dialog.dismiss();
                StarterActivity.this.finish();
            }
        };
        dialog.show(transaction, "dialog");
    }

    private void showStoragePermissionDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        NoticeDialog dialog = NoticeDialog.newInstance(null, null);
        Bundle args = new Bundle();
        args.putString("alert_dialog_title", getString(R.string.storage_permission_description));
        args.putString("alert_dialog_positive_text", getString(R.string.go_enable));
        args.putString("alert_dialog_negative_text", getString(R.string.do_later));
        dialog.setArguments(args);
        dialog.listener = new NoticeDialog.NoticeListener() {
            @Override
            public final void onPositiveClick(DialogFragment dialog) {
                dialog.dismiss();
                boolean showStorageRationale = ActivityCompat.shouldShowRequestPermissionRationale(StarterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Same rule applied to storage alone with request code 502.
                if (!showStorageRationale) {
                    Navigator.openAppSettings(StarterActivity.this);
                } else {
                    ActivityCompat.requestPermissions(StarterActivity.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    }, 502);
                }
            }

            @Override
            public final void onNegativeClick(DialogFragment dialog) {
                dialog.dismiss();
                StarterActivity.this.finish();
            }
        };
        dialog.show(transaction, "dialog");
    }

    private void navigateToNextScreen() {
        long diff = System.currentTimeMillis() - startTime;
        // Keep the splash visible for at least minSplashDuration
        long delay = (diff > minSplashDuration) ? 0 : minSplashDuration - Math.abs(diff);
        // The guide wins while show_guide is unset or true. Otherwise main opens if cities are
        // stored, and locate opens if none are.
        if (ConfigPrefs.getBoolean(this, "show_guide", true)) {
            new Handler().postDelayed(this::startGuideActivity, delay);
        } else if (CityStore.getInstance().hasCities()) {
            new Handler().postDelayed(this::startMainActivity, delay);
        } else {
            new Handler().postDelayed(this::startLocateActivity, delay);
        }
    }

    private void startGuideActivity() {
        // Cloning keeps the launch intent's action, data and extras for the next screen. setFlags
        // replaces all of its flags with NEW_TASK.
        Intent intent = (Intent) getIntent().clone();
        intent.setClass(this, GuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing takes the launch screen off the back stack. Together with the swallowed back
        // key, this means the user never returns to it.
        finish();
    }


    private void startLocateActivity() {
        Intent intent = (Intent) getIntent().clone();
        intent.setClass(this, LocateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void startMainActivity() {
        Intent intent = (Intent) getIntent().clone();
        intent.setClass(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        // Called right after finish, so the closing launch screen fades out instead of using the
        // default exit animation.
        overridePendingTransition(0, R.anim.fade_out);
    }
}
