/*
 * Asks for a password in a dialog that cannot be cancelled by the back key or an outside touch. It
 * passes the typed text, or a cancel, to the callback. Neither button closes the dialog itself;
 * the callback's owner must dismiss it.
 */
package com.weibo.sinaweather.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.weibo.sinaweather.R;

public final class PasswordDialog extends AlertDialog {
    private EditText passwordInput;
    private View confirmButton;
    private View cancelButton;
    public PasswordCallback callback;

    public PasswordDialog(Context context) {
        super(context, R.style.AppDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.dialog_input_password);
        // With back and outside touches blocked, the two buttons are the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        passwordInput = findViewById(R.id.password_input_et);
        confirmButton = findViewById(R.id.password_confirm_bt);
        cancelButton = findViewById(R.id.password_cancel_bt);
        confirmButton.setOnClickListener(this::onConfirmClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }


    private void onConfirmClick(View v) {
        PasswordCallback cb = callback;
        if (cb != null) {
            // This passes the field's Editable. A callback that keeps the value should copy it
            // with toString().
            cb.onConfirm(passwordInput.getText());
        }
    }

    private void onCancelClick(View v) {
        PasswordCallback cb = callback;
        // Without a callback, the cancel button has no effect.
        if (cb != null) {
            cb.onCancel();
        }
    }

    public interface PasswordCallback {
        void onConfirm(CharSequence password);
        void onCancel();
    }
}
