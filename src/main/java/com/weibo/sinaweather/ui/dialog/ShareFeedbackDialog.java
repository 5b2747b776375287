/*
 * Shows a share result as an icon and a line of text. onResume reads the boolean
 * "share_dialog_result" from the arguments and picks the matching success or failure icon and
 * string. create() makes a fragment with no arguments, so the views keep whatever the layout
 * defines unless a bundle carrying that flag is supplied.
 */
package com.weibo.sinaweather.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.sinaweather.R;

/**
 * 分享结果反馈Dialog
 */
public final class ShareFeedbackDialog extends BaseDialogFragment {
    //结果Icon
    ImageView resultIcon;
    //结果文字
    TextView resultText;

    /**
     * 创建一个分享结果反馈Dialog{@link ShareFeedbackDialog}
     * @return 生成的对话框实例
     */
    public static ShareFeedbackDialog create() {
        ShareFeedbackDialog dialogFragment = new ShareFeedbackDialog();
        // Null arguments make getArguments() return null in onResume, which skips the result
        // setup.
        dialogFragment.setArguments(null);
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_share_feedback_layout, container);
        resultIcon = rootView.findViewById(R.id.share_feedback_result_iv);
        resultText = rootView.findViewById(R.id.share_feedback_result_tv);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as false, so any bundle without it shows the failure state.
            boolean isSuccess = bundle.getBoolean("share_dialog_result");
            if (isSuccess) {
                //成功
                resultIcon.setImageResource(R.drawable.ic_share_success);
                resultText.setText(getString(R.string.share_success));
            } else {
                //失败
                resultIcon.setImageResource(R.drawable.ic_share_failure);
                resultText.setText(getString(R.string.share_failure));
            }
        }
    }
}
