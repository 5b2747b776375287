/*
 * Stand-in for com.sina.weibo.sdk.api.share.WeiboShareSDK of the Weibo share SDK (the maker's own, not
 * fetched). The Weibo client is another app: sendRequest hands the request's image to it as an
 * ACTION_SEND with the file's path (package com.sina.weibo) when the device has it, and returns false when not.
 * The client answers by starting the sharing activity again with action
 * com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY and the int extra EXTRA_ERR_CODE (0 success, 1 cancel,
 * 2 failure); handleWeiboResponse passes that code to the handler.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class WeiboShareSDK {
    public static final String ACTION_RESPONSE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    public static final String EXTRA_ERR_CODE = "errCode";
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPI(context.getApplicationContext());
    }

    private static final class WeiboShareAPI implements IWeiboShareAPI {
        private final Context context;

        WeiboShareAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp() {
            return context.getPackageManager().getLaunchIntentForPackage(WEIBO_PACKAGE) != null;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !ACTION_RESPONSE.equals(intent.getAction())
                    || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
            handler.onResponse(response);
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            if (request == null || request.multiMessage == null || request.multiMessage.imageObject == null) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setPackage(WEIBO_PACKAGE)
                    .setType("image/*")
                    .putExtra("imagePath", request.multiMessage.imageObject.imagePath)
                    .putExtra("transaction", request.transaction);
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                return false;
            }
            activity.startActivity(intent);
            return true;
        }
    }
}
