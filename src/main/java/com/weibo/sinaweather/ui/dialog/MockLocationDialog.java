/*
 * Lets the user type a latitude and longitude, checks them, and hands a valid pair to a callback.
 * On creation it fills the fields from the location helper's saved mock values when mocking is
 * enabled. Commit parses both fields and closes the dialog only for a valid pair. Cancel notifies
 * the callback, clears both fields and closes.
 */
package com.weibo.sinaweather.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sinaweather.R;
import com.weibo.sinaweather.service.location.LocationHelper;

public final class MockLocationDialog extends AlertDialog {
    private EditText latitudeInput;
    private EditText longitudeInput;
    private TextView cancelButton;
    private TextView commitButton;
    /**
     * This is optional; both buttons skip the notification when it is null.
     */
    public MockLocationCallback callback;

    public MockLocationDialog(Context context) {
        super(context, R.style.AppDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing this flag allows the soft keyboard to appear for the text fields inside an
        // AlertDialog.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.dialog_mock_location);
        this.latitudeInput = findViewById(R.id.latitude_value);
        this.longitudeInput = findViewById(R.id.longitude_value);
        this.cancelButton = findViewById(R.id.cancel_mock_location_bt);
        this.commitButton = findViewById(R.id.commit_mock_location_bt);
        this.cancelButton.setOnClickListener(this::onCancelClick);
        this.commitButton.setOnClickListener(this::onCommitClick);
        if (LocationHelper.getInstance(this.getContext()).mockEnabled) {
            double savedMockLatitude = LocationHelper.getInstance(this.getContext()).mockLatitude;
            double savedMockLongitude = LocationHelper.getInstance(this.getContext()).mockLongitude;
            // Saved values are shown only when both are in range. For example, a saved latitude of
            // 95 leaves both fields empty.
            if (Math.abs(savedMockLatitude) <= 90 && Math.abs(savedMockLongitude) <= 180) {
                this.latitudeInput.setText(String.valueOf(savedMockLatitude));
                this.longitudeInput.setText(String.valueOf(savedMockLongitude));
            }
        }
    }


    private void onCancelClick(View v) {
        MockLocationCallback cb = this.callback;
        if (cb != null) {
            cb.onCancel();
        }
        this.latitudeInput.setText("");
        this.longitudeInput.setText("");
        this.dismiss();
    }

    private void onCommitClick(View v) {
        String latitudeText = this.latitudeInput.getText().toString();
        String longitudeText = this.longitudeInput.getText().toString();
        try {
            // Empty or non-numeric text throws NumberFormatException. That is handled below with
            // the same message as an out-of-range value.
            double latitude = Double.valueOf(latitudeText);
            double longitude = Double.valueOf(longitudeText);
            // The bounds are inclusive: 90 and -180 pass, while 90.5 fails and the dialog stays
            // open.
            if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {//纬度或经度超出范围
                Toast.makeText(getContext(), "输入格式有误", Toast.LENGTH_SHORT).show();
            } else {
                MockLocationCallback cb = this.callback;
                if (cb != null) {
                    cb.onCommit(latitude, longitude);
                }
                // The dialog closes even when no callback is set.
                this.dismiss();
            }
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "输入格式有误", Toast.LENGTH_SHORT).show();
        }
    }

    public interface MockLocationCallback {
        void onCommit(double latitude, double longitude);
        void onCancel();
    }
}
