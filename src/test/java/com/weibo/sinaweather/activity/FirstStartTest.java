/*
 * Walks through the first start with nothing stored. On the guide's last page, a tap on the
 * agreement text opens the agreement screen only when the tap hits the link. Fresh StarterActivity
 * instances then run with permissions denied, and the test checks the dialog's texts and buttons
 * through a request, a denial, the settings screen and a dismissal. Finally, with only phone state
 * missing, granting it leads on to the guide.
 */
package com.weibo.sinaweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FirstStartTest {

    /**
     * BOTH and DENIED are parallel arrays: each result answers the permission at the same index.
     */
    private static final String[] BOTH = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    @Test
    public void guideLinkOpensTheAgreementAndDeniedPermissionsBringTheDialogBack() throws Exception {
        AppRun run = AppRun.start(null);
        Activity guide = run.current();
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        // The pager keeps neighbouring pages as children, so the loop takes the policy text from
        // the child whose button group is visible.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        run.settle(guide);
        TextView policy = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.bt_group).getVisibility() == View.VISIBLE) {
                policy = pager.getChildAt(i).findViewById(R.id.user_agreement_policy_text);
            }
        }
        // A tap on character 2 starts nothing, while a tap on character 10 opens
        // AgreementActivity.
        tapCharacter(policy, 2);
        run.settle(guide);
        assertNull(shadowOf(guide).getNextStartedActivity());
        tapCharacter(policy, 10);
        Activity agreement = run.followNext();
        assertEquals(AgreementActivity.class, agreement.getClass());
        assertTrue(AppRun.texts(agreement.getWindow().getDecorView()).contains("用户协议与隐私政策"));

        Intent launch = run.app.getPackageManager().getLaunchIntentForPackage(run.app.getPackageName());
        shadowOf(run.app).denyPermissions(BOTH);
        // The starters here are built straight from the launch intent rather than followed through
        // AppRun, so their permission requests are answered by hand.
        ActivityController<StarterActivity> starter = Robolectric.buildActivity(StarterActivity.class, launch).setup();
        StarterActivity activity = starter.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(activity.getString(R.string.app_permission_description), "去开启"), dialogTexts(activity));
        dialogButton(activity, R.id.dialog_positive_bt).performClick();
        assertEquals(503, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Pausing before the result and resuming after it mirrors the system prompt covering the
        // screen, and the denial adds the 稍后再说 button.
        starter.pause();
        activity.onRequestPermissionsResult(503, BOTH, DENIED);
        starter.resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(activity.getString(R.string.app_permission_description), "稍后再说", "去开启"), dialogTexts(activity));
        dialogButton(activity, R.id.dialog_positive_bt).performClick();
        // After the denial, the positive button opens the app's settings page for a result with
        // code 504.
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(504, settings.requestCode);

        // Coming back cancelled leaves the dialog up, and its negative button then finishes the
        // starter.
        starter.pause();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        starter.resume();
        shadowOf(Looper.getMainLooper()).idle();
        dialogButton(activity, R.id.dialog_negative_bt).performClick();
        assertTrue(activity.isFinishing());

        // With storage granted, only phone state is asked for, with its own description and both
        // buttons.
        shadowOf(run.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        starter = Robolectric.buildActivity(StarterActivity.class, launch).setup();
        activity = starter.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(activity.getString(R.string.phone_permission_description), "稍后再说", "去开启"), dialogTexts(activity));
        // Reports that a rationale is due for phone state, as a device does after a denial, before
        // the positive button requests it with code 501.
        shadowOf(run.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        dialogButton(activity, R.id.dialog_positive_bt).performClick();
        assertEquals(501, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(run.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(501, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        run.settle(activity);
        assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Taps the middle of a character's box: x is halfway between its start and the next
     * character's start, y is halfway down its line, both shifted by the padding, and the up comes
     * 50 ms after the down.
     */
    private static void tapCharacter(TextView text, int index) {
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(index);
        float x = text.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(index) + layout.getPrimaryHorizontal(index + 1)) / 2;
        float y = text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Fails with a NullPointerException when no fragment is tagged "dialog".
     */
    private static View dialog(StarterActivity activity) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    private static View dialogButton(StarterActivity activity, int id) {
        return dialog(activity).findViewById(id);
    }

    private static List<String> dialogTexts(StarterActivity activity) {
        return AppRun.texts(dialog(activity));
    }
}
