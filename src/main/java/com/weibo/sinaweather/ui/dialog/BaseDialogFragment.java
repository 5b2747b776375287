/*
 * Base dialog fragment that applies the shared no-title dialog style. It also reads its argument
 * bundle to decide whether an outside touch, and with it the back key, may close the dialog. The
 * bundle keys declared here are shared with subclasses and callers. The show and hide helpers act
 * on the fragment's current dialog.
 */
package com.weibo.sinaweather.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

import com.weibo.sinaweather.R;

public class BaseDialogFragment extends DialogFragment {
    public static final String DIALOG_CANCELABLE_OUTSIDE = "dialog_cancelable_outside";

    public static final String DIALOG_ICON  = "alert_dialog_icon";
    public static final String DIALOG_TITLE  = "alert_dialog_title";
    public static final String DIALOG_SUBTITLE  = "alert_dialog_subtitle";
    public static final String DIALOG_POSITIVE_TEXT  = "alert_dialog_positive_text";
    public static final String DIALOG_NEGATIVE_TEXT  = "alert_dialog_negative_text";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Bundle bundle = getArguments();
        // Without arguments, the dialog keeps its default outside-touch and back-key behavior.
        if (bundle != null) {
            boolean touchOutside = bundle.getBoolean(DIALOG_CANCELABLE_OUTSIDE, false);
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(touchOutside);
                // This is set in onStart because the dialog exists by then. One flag governs both
                // exits: when outside touches may not cancel, back presses are swallowed too.
                dialog.setOnKeyListener((dialogInterface, keyCode, event) -> shouldBlockBackKey(touchOutside, dialogInterface, keyCode, event));
            }
        }
    }

    private static boolean shouldBlockBackKey(boolean touchOutside, DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Returning true consumes every back-key event, down and up, so the dialog's own cancel
        // handling never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK && !touchOutside) {
            return true;
        }
        return false;
    }

    public final boolean isDialogShowing() {
        if (getDialog() != null) {
            return getDialog().isShowing();
        }
        return false;
    }

    /**
     * false关闭对话框（连同Fragment一起移除），true重新显示已有的对话框。
     */
    public final void setDialogShowing(boolean showing) {
        if (showing) {
            // With showing true and no dialog created yet, this does nothing.
            if (getDialog() != null) {
                getDialog().show();
            }
        } else {
            dismiss();
        }
    }

}
