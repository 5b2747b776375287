/*
 * Drives two dialogs in a Robolectric FragmentActivity. The mock-location test seeds
 * LocationHelper's mock point and expects MockLocationDialog to show that point. It must reject an
 * out-of-range or empty latitude with a toast while staying open, and commit a valid point and
 * close. On cancel it must call back, clear the latitude field and close. The share-feedback test
 * passes the result as a fragment argument and checks the text and icon for success. It then shows
 * the same dialog again with the argument set to false and expects the failure text.
 */
package com.weibo.sinaweather.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.sinaweather.R;
import com.weibo.sinaweather.service.location.LocationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own set-up
     * activity.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void mockLocationDialogShowsTheSavedPointAndCommitsOnlyValidCoordinates() {
        // The mock fields are set before show(), so the coordinates shown below are expected to
        // come from them.
        LocationHelper helper = LocationHelper.getInstance(activity);
        helper.mockEnabled = true;
        helper.mockLatitude = 31.2;
        helper.mockLongitude = 121.5;
        List<String> calls = new ArrayList<>();
        MockLocationDialog dialog = new MockLocationDialog(activity);
        dialog.callback = new MockLocationDialog.MockLocationCallback() {
            @Override
            public void onCommit(double latitude, double longitude) {
                calls.add(latitude + "," + longitude);
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        dialog.show();
        EditText latitude = dialog.findViewById(R.id.latitude_value);
        assertEquals("31.2", latitude.getText().toString());
        assertEquals("121.5", ((EditText) dialog.findViewById(R.id.longitude_value)).getText().toString());

        // 90.5 lies past the ±90 latitude range and empty text cannot be parsed, so each click
        // must raise the same format toast and leave the dialog open, giving two toasts in all.
        latitude.setText("90.5");
        dialog.findViewById(R.id.commit_mock_location_bt).performClick();
        latitude.setText("");
        dialog.findViewById(R.id.commit_mock_location_bt).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("输入格式有误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // -90 sits on the edge of the range and is accepted; the callback gets it as the double
        // -90.0, together with the unchanged longitude 121.5.
        latitude.setText("-90");
        dialog.findViewById(R.id.commit_mock_location_bt).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        // After the dialog is shown again, cancel must add "cancel" to the log and leave the
        // latitude field empty.
        dialog.findViewById(R.id.cancel_mock_location_bt).performClick();
        assertEquals("[-90.0,121.5, cancel]", calls.toString());
        assertEquals("", latitude.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareFeedbackDialogShowsTheResultOfItsArguments() {
        ShareFeedbackDialog dialog = ShareFeedbackDialog.create();
        Bundle args = new Bundle();
        args.putBoolean("share_dialog_result", true);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // DialogFragment.show commits a fragment transaction, so the dialog exists only after the
        // main looper runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ((TextView) dialog.getDialog().findViewById(R.id.share_feedback_result_tv)).getText().toString());
        ImageView icon = dialog.getDialog().findViewById(R.id.share_feedback_result_iv);
        // The shadow drawable records the resource id it was created from, so the icon is checked
        // without comparing bitmaps.
        assertEquals(R.drawable.ic_share_success, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The dialog is hidden through its own setter and the looper settles. The test then
        // changes the Bundle already passed to setArguments, so the dialog is expected to read its
        // arguments again when shown again.
        dialog.setDialogShowing(false);
        shadowOf(Looper.getMainLooper()).idle();
        args.putBoolean("share_dialog_result", false);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isDialogShowing());
        assertEquals("分享失败", ((TextView) dialog.getDialog().findViewById(R.id.share_feedback_result_tv)).getText().toString());
    }
}
