/*
 * Runs the location step before the app's main screens. onCreate checks network, then whether the
 * location service is on, then the coarse location permission; each failing check stops there, and
 * only when all three pass does startLocating begin a looping animation and ask LocateViewModel to
 * locate. The view model's locateState value then finishes either the success or the fail
 * animation, and each end handler sets the status text and calls openNextPage. After a short delay
 * openNextPage opens MainActivity on success and CityManageActivity otherwise. A declined
 * permission, a location service still off after the settings screen, or the dialog's negative
 * button skip the animation and go straight to the failure page.
 */
package com.weibo.sinaweather.activity;

import android.animation.Animator;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.ui.dialog.NoticeDialog;
import com.weibo.sinaweather.util.LocationChecker;
import com.weibo.sinaweather.util.Navigator;
import com.weibo.sinaweather.util.NetworkUtils;
import com.weibo.sinaweather.util.PermissionUtils;
import com.weibo.sinaweather.util.StatusBarUtil;
import com.weibo.sinaweather.viewModel.LocateViewModel;

public class LocateActivity extends BaseActivity implements NoticeDialog.NoticeListener{

    /**
     * Two stacked animation views: the success view loops while locating, and the fail view
     * replaces it when locating fails.
     */
    private LottieAnimationView successAnimView;
    private LottieAnimationView failAnimView;
    private TextView statusText;
    private LocateViewModel locateViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loacte);
        StatusBarUtil.setStatusBarColor(this, getColor(R.color.main_bg_color));

        successAnimView = findViewById(R.id.locate_success_anim_view);
        failAnimView = findViewById(R.id.locate_fail_anim_view);
        statusText = findViewById(R.id.locate_status_tv);

        // Tapping the status text finishes the loading animation as a success, the same as a true
        // locate result.
        statusText.setOnClickListener(v -> {
            playSuccessAnimation();
        });

        locateViewModel = ViewModelProviders.of(this).get(LocateViewModel.class);
        // Registered before the checks below so a result is handled whichever path starts
        // locating; a null value counts as failure.
        locateViewModel.locateState.observe(this, locateResult -> {
            if (locateResult != null && locateResult) {
                playSuccessAnimation();
            } else {
                playFailAnimation();
            }
        });

        // Each failing check returns, so startLocating runs here only when the network, the
        // location service and the permission are all available.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.network_down), Toast.LENGTH_LONG).show();
            playFailAnimation();
            return;
        }

        if (!LocationChecker.isLocationEnabled(this)) {
            // Any earlier dialog under the "dialog" tag is removed first so only one notice is on
            // screen.
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            Fragment prev = manager.findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            //显示弹窗
            Bundle bundle = new Bundle();
            bundle.putInt("alert_dialog_icon", R.drawable.dialog_locate_permission_notice_icon);
            bundle.putString("alert_dialog_title", getString(R.string.location_service_off));
            bundle.putString("alert_dialog_subtitle", getString(R.string.location_service_off_description));
            bundle.putString("alert_dialog_positive_text", getString(R.string.go_setting));
            bundle.putString("alert_dialog_negative_text", getString(R.string.do_later));
            // This activity is passed as the NoticeListener, so the dialog's buttons call
            // onPositiveClick or onNegativeClick below.
            NoticeDialog dialog = NoticeDialog.newInstance(bundle, this);
            dialog.show(ft, "dialog");
            return;
        }

        if (!PermissionUtils.hasLocationPermission(this)) {
            // The answer comes back to onRequestPermissionsResult with the same 601 code.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION"},
                    601);
            return;
        }

        startLocating();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pauses the 62% loop from startLocating and plays once from the current frame up to progress
     * 1.0, so the animation continues where it stopped instead of restarting.
     */
    private void playSuccessAnimation() {
        successAnimView.pauseAnimation();

        int frame = successAnimView.getFrame();
        successAnimView.setMinFrame(frame);
        successAnimView.setMaxProgress(1.0f);
        successAnimView.setRepeatCount(0);
        successAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                statusText.setText(getString(R.string.locate_success));
                statusText.setTextColor(getColor(R.color.main_highlight_color));
                // Each call adds a new listener, so it is removed on the first end; otherwise a
                // later animation end would also run this handler and open the next page again.
                successAnimView.removeAllAnimatorListeners();
                openNextPage(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        successAnimView.playAnimation();
    }

    private void playFailAnimation() {
        // The frame is read before cancelling so the fail animation can start at the same point
        // the success view had reached.
        int frame = successAnimView.getFrame();
        successAnimView.cancelAnimation();
        successAnimView.setVisibility(View.INVISIBLE);
        failAnimView.setVisibility(View.VISIBLE);
        failAnimView.setMinFrame(frame);
        failAnimView.setRepeatCount(0);
        failAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                statusText.setText(getString(R.string.locate_failure));
                statusText.setTextColor(Color.parseColor("#A1A1A5"));
                failAnimView.removeAllAnimatorListeners();
                openNextPage(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        failAnimView.playAnimation();
    }

    private void startLocating() {
        // Sets up the "running" look: success view visible, fail view hidden, and highlighted
        // status text.
        successAnimView.setVisibility(View.VISIBLE);
        failAnimView.setVisibility(View.INVISIBLE);
        statusText.setText(getString(R.string.locate_running));
        statusText.setTextColor(getColor(R.color.main_highlight_color));
        // Only the first 62% of the animation loops here, without end, and playSuccessAnimation
        // plays the rest.
        successAnimView.setRepeatCount(LottieDrawable.INFINITE);
        successAnimView.setMaxProgress(0.62f);
        successAnimView.playAnimation();

        locateViewModel.locate();
    }

    /**
     * Shows the failed end state at once, with the fail view jumped to its last frame and no
     * animation played, then leaves for the failure page.
     */
    private void showLocateFailure() {
        successAnimView.setVisibility(View.INVISIBLE);
        failAnimView.setProgress(1.0f);
        failAnimView.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.locate_failure));
        statusText.setTextColor(Color.parseColor("#A1A1A5"));

        openNextPage(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 601) {
            // Granted only for exactly one result equal to PERMISSION_GRANTED; an empty array, such
            // as from an interrupted request, counts as denial.
            boolean granted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                startLocating();
            } else {
                showLocateFailure();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the current service state decides, not resultCode, so leaving the settings screen
        // in any way gives the same outcome.
        if (requestCode == 602) {
            if (LocationChecker.isLocationEnabled(this)) {
                startLocating();
            } else {
                showLocateFailure();
            }
        }
    }

    @Override
    public final void onNegativeClick(DialogFragment dialog) {
        // Dismissing the dialog skips locating entirely and goes to the failure page.
        dialog.dismiss();
        openNextPage(false);
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        dialog.dismiss();
        // The location service is checked again when the result comes back to onActivityResult.
        Navigator.openLocationSettings(this);
    }

    public final void openNextPage(final boolean isFromLocate) {
        // Uses a Handler on the calling thread's looper and waits 300 ms so the final status text
        // stays visible briefly before leaving.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isFromLocate) {
                    Intent intent = new Intent(LocateActivity.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK replaces the whole task, so this activity is
                    // removed without calling finish.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(LocateActivity.this, CityManageActivity.class));
                    // On failure, finish is called so going back from CityManageActivity does not
                    // return to this screen.
                    finish();
                }
            }
        }, 300);
    }
}
