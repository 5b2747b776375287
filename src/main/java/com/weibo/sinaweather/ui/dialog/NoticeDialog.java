/*
 * Generic notice dialog built on the base fragment. The caller passes an argument bundle and a
 * listener to newInstance. onCreateView inflates the layout and wires both buttons to the
 * listener, and onStart stretches the window to full width. onResume reads the icon, title,
 * subtitle and button texts from the bundle, hiding each view whose value is missing or empty.
 * Button clicks only call the listener; closing the dialog is left to it.
 */
package com.weibo.sinaweather.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.sinaweather.R;

/**
 * 统一提示Dialog，可自定义图标、Title、副标题、确定按钮、取消按钮
 */
public final class NoticeDialog extends BaseDialogFragment {
    /**
     * Set only by newInstance and not stored in the bundle. When it is null, button clicks do
     * nothing.
     */
    public NoticeListener listener;
    ImageView iconView;
    TextView titleView;
    TextView subtitleView;
    TextView positiveButton;
    TextView negativeButton;

    /**
     * 创建对话框
     * @param bundle      参数
     * @param listener    按钮监听器
     * @return 生成的对话框实例
     */
    public static NoticeDialog newInstance(Bundle bundle, NoticeListener listener) {
        NoticeDialog dialogFragment = new NoticeDialog();
        dialogFragment.listener = listener;
        // The same bundle also supplies the base class's outside-touch flag.
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This only calls the base, which applies the shared dialog style.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_notice_layout, container, false);
        iconView = rootView.findViewById(R.id.dialog_icon);
        titleView = rootView.findViewById(R.id.dialog_title);
        subtitleView = rootView.findViewById(R.id.dialog_subtitle);
        positiveButton = rootView.findViewById(R.id.dialog_positive_bt);
        negativeButton = rootView.findViewById(R.id.dialog_negative_bt);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    // The listener receives this fragment so it can dismiss it.
                    listener.onPositiveClick(NoticeDialog.this);
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNegativeClick(NoticeDialog.this);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Width fills the screen and height wraps the content. This is done in onStart because
            // the dialog window is available by then.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Runs on every resume, so the views are refilled from the current arguments each time the
     * dialog returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // These start values mean that without a bundle every view is hidden.
        int icon = 0;
        String title = "";
        String subtitle = "";
        String positiveButtonText = "";
        String negativeButtonText = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 for a missing key, and 0 is treated below as no icon.
            icon = bundle.getInt(BaseDialogFragment.DIALOG_ICON);
            title = bundle.getString(BaseDialogFragment.DIALOG_TITLE, "");
            subtitle = bundle.getString(BaseDialogFragment.DIALOG_SUBTITLE, "");
            positiveButtonText = bundle.getString(BaseDialogFragment.DIALOG_POSITIVE_TEXT, "");
            negativeButtonText = bundle.getString(BaseDialogFragment.DIALOG_NEGATIVE_TEXT,"");
        }

        if (icon != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(icon);
        } else {
            iconView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        // A button with empty text is hidden. For example, a bundle holding only positive text
        // gives a one-button dialog.
        if (!TextUtils.isEmpty(positiveButtonText)) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveButtonText);
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeButtonText);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

    }

    public interface NoticeListener {
        void onPositiveClick(DialogFragment dialog);
        void onNegativeClick(DialogFragment dialog);
    }

}
