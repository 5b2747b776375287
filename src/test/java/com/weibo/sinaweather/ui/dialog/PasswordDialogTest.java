/*
 * Shows a PasswordDialog on a Robolectric activity, types a password, and clicks confirm and then
 * cancel. It expects the callback to receive the typed text and then a cancel, in that order.
 */
package com.weibo.sinaweather.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.weibo.sinaweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordDialogTest {

    @Test
    public void confirmHandsOnTypedPasswordAndCancelCallsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // The callback is a public field assigned after construction and before show(); the list
        // records the calls in the order they arrive.
        PasswordDialog dialog = new PasswordDialog(activity);
        dialog.callback = new PasswordDialog.PasswordCallback() {
            @Override
            public void onConfirm(CharSequence password) {
                calls.add("confirm:" + password);
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        dialog.show();
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.password_input_et)).setText("sw2019");
        // Confirm is clicked before cancel, which fixes the expected order; the CharSequence
        // passed to onConfirm is turned into text by the string concatenation in the callback.
        dialog.findViewById(R.id.password_confirm_bt).performClick();
        dialog.findViewById(R.id.password_cancel_bt).performClick();

        assertEquals("[confirm:sw2019, cancel]", calls.toString());
        // The buttons only report: dismissing is the callback's choice.
        assertTrue(dialog.isShowing());
    }
}
