/*
 * Opens the portal screen on a started app and drives its password dialog. A wrong password shows
 * the error toast and leaves the dialog open, and cancel dismisses the dialog and finishes the
 * screen.
 */
package com.weibo.sinaweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TestPortalActivityTest {

    @Test
    public void portalAsksPasswordRejectsWrongOneAndCancelCloses() throws Exception {
        AppRun run = AppRun.start("CN11010000000000");
        Activity portal = run.follow(new Intent(run.app, TestPortalActivity.class));
        assertTrue(AppRun.texts(portal.getWindow().getDecorView()).contains("传送门"));
        // No click opens the dialog, so it must already be showing when the portal comes up.
        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password.isShowing());

        ((EditText) password.findViewById(R.id.password_input_et)).setText("123456");
        password.findViewById(R.id.password_confirm_bt).performClick();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the dialog up so that another can be typed.
        assertTrue(password.isShowing());

        password.findViewById(R.id.password_cancel_bt).performClick();
        assertEquals(false, password.isShowing());
        // Cancel closes the dialog and also finishes the portal, so the screen cannot be used
        // without the password.
        assertTrue(portal.isFinishing());
    }
}
