/*
 * Shows an image handed over by id through BitmapCache and shares it to Weibo, QQ, Qzone, WeChat
 * chat or WeChat Moments. onCreate wires the five share buttons and sets up the three SDK clients,
 * each inside a try block whose Throwable is ignored. handleIntent then handles either a Weibo SDK
 * callback or a newly delivered bitmap. The first click after a bitmap arrives composes that
 * bitmap with a footer view into a taller image and saves it, and later clicks reuse the saved
 * file. Results come back through IUiListener callbacks, onActivityResult and onResponse, and each
 * ends in onShareSuccess, onShareFailure or onShareCancel.
 */
package com.weibo.sinaweather.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.service.stat.UmengTracker;
import com.weibo.sinaweather.ui.SharePreviewView;
import com.weibo.sinaweather.util.BitmapCache;
import com.weibo.sinaweather.util.FileStorage;
import com.weibo.sinaweather.util.StatusBarUtil;
import com.weibo.sinaweather.ui.SimpleToolbarContentView;
import com.weibo.sinaweather.ui.dialog.ShareFeedbackDialog;

import java.io.File;
import java.util.ArrayList;

public class ShareActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {
    /**
     * Receives shareBitmap again on every onResume.
     */
    private ImageView previewView;
    /**
     * Owned by this activity. It is recycled when a different bitmap replaces it, or in onDestroy.
     */
    private Bitmap shareBitmap;
    /**
     * The composed image on disk. It is null until the first click after a bitmap arrives.
     */
    private File shareImageFile;
    private View weiboButton;
    private View qqButton;
    private View qzoneButton;
    private View wechatButton;
    private View wechatMomentsButton;
    /**
     * Any of these three SDK clients can stay null if its setup in onCreate threw, because those
     * throws are caught and ignored.
     */
    private IWeiboShareAPI weiboApi;
    private Tencent tencentApi;
    private IWXAPI wxApi;

    /**
     * Created lazily and shared by the success and failure paths. Its arguments are rewritten
     * before each show.
     */
    private ShareFeedbackDialog resultDialog;
    /**
     * Created with the activity, so it posts to the main looper. It is used for the 1000 ms
     * delayed dismissal of the result dialog.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_share);
        StatusBarUtil.setStatusBarColor(this, getColor(R.color.main_bg_color));
        SimpleToolbarContentView toolbarView = findViewById(R.id.tool_bar_content);
        toolbarView.setTitle(getString(R.string.app_share));
        toolbarView.getLeftView().setOnClickListener(this::onBackClicked);
        previewView = findViewById(R.id.share_preview);
        weiboButton = findViewById(R.id.share_weibo_bt);
        wechatButton = findViewById(R.id.share_wechat_bt);
        wechatMomentsButton = findViewById(R.id.share_wechat_moments_bt);
        qqButton = findViewById(R.id.share_qq_bt);
        qzoneButton = findViewById(R.id.share_qzone_bt);
        weiboButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        wechatMomentsButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);

        String appId = "YOUR_QQ_APP_ID";

        try {
            // If this throws, tencentApi stays null and the activity still starts.
            tencentApi = Tencent.createInstance(appId, getApplicationContext());
        } catch (Throwable trc) {

        }
        String appKey = "YOUR_WECHAT_APP_ID";
        // If registerApp throws after createWXAPI succeeded, wxApi stays assigned but
        // unregistered.
        try {
            // IWXAPI 是第三方app和微信通信的openApi接口
            wxApi = WXAPIFactory.createWXAPI(this, appKey, true);
            // 将该app注册到微信
            wxApi.registerApp(appKey);
        } catch (Throwable trc) {

        }

        // init weibo api
        try {
            weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
            weiboApi.registerApp();
            weiboApi.registerApp();
        } catch (Throwable trc) {

        }
        // Runs after SDK setup because an incoming Weibo callback intent is passed to weiboApi.
        handleIntent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent(), so the new intent must be stored first. Without this,
        // the old intent would be handled again.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Tencent SDK only when the last clicked button was QQ or
        // Qzone. pendingShareViewId is still 0 before any click.
        if (pendingShareViewId == qqButton.getId() || pendingShareViewId == qzoneButton.getId()) {
            IUiListener listener = new IUiListener() {

                @Override
                public final void onComplete(Object response) {
                    // The event name is picked from the button that started the share, the same
                    // names the QQ and Qzone listeners in onClick use.
                    UmengTracker.trackEvent(pendingShareViewId == qqButton.getId() ? "S110005" : "S110006", "DEFAULT");
                    onShareSuccess();
                }

                @Override
                public final void onError(UiError error) {
                    onShareFailure();
                }

                @Override
                public final void onCancel() {
                    onShareCancel();
                }
            };

            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    /**
     * Checks three kinds of intent in order and stops at the first match: a Weibo SDK callback
     * action, a WeChat result extra, then a bitmap id extra.
     */
    private void handleIntent() {
        Intent intent = getIntent();

        if ("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY".equals(intent.getAction())) {
            weiboApi.handleWeiboResponse(intent, this);
            return;
        }

        // An intent with this extra ends handling here, so the current bitmap and share file stay
        // unchanged.
        if (intent.hasExtra("share_wechat_result")) {
            intent.getIntExtra("share_wechat_result", 0);
            return;
        }


        if (intent.hasExtra("share_bitmap")) {
            String bitmapId = intent.getStringExtra("share_bitmap");
            if (TextUtils.isEmpty(bitmapId)) {
                finish();
            }
            Bitmap bitmap = BitmapCache.getInstance().get(bitmapId);
            // An id with no cache entry closes the activity, and nothing is previewed or shared.
            if (bitmap == null) {
                finish();
                return;
            }
            // From here on this activity owns the bitmap and recycles it in onDestroy. A bitmap it
            // replaces is recycled now, and the next share composes a new image from this one.
            if (shareBitmap != null && shareBitmap != bitmap) {
                shareBitmap.recycle();
            }
            shareBitmap = bitmap;
            shareImageFile = null;
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shareBitmap != null) {
            // Rebinding on each resume also shows a bitmap that arrived through onNewIntent while
            // the activity was in the background.
            previewView.setImageBitmap(shareBitmap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRecycled check skips a bitmap that was already recycled.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
    }

    /**
     * Set on every click and read later in onActivityResult to tell a QQ result from a Qzone
     * result.
     */
    private int pendingShareViewId;

    @Override
    public void onClick(View v) {
        // Stored before any composing or SDK call, so a result that comes back through
        // onActivityResult can be matched to this button.
        pendingShareViewId = v.getId();
        Bitmap bitmap = shareBitmap;
        // Build the share image once: the original bitmap with a footer view drawn below it
        if (bitmap != null && !bitmap.isRecycled() && !FileStorage.fileExists(shareImageFile)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int h = bitmap.getHeight();
            int w = bitmap.getWidth();
            Bitmap.Config config = bitmap.getConfig();
            // getConfig can return null for some bitmap formats. ARGB_8888 is then used so
            // createBitmap gets a valid config.
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            // The canvas is 66 dp taller than the source. For example, if dpToPx returns 198, a
            // 1080×1920 bitmap becomes 1080×2118.
            Bitmap combined = Bitmap.createBitmap(w, h + StatusBarUtil.dpToPx(this, 66.0f), config);
            final Canvas canvas = new Canvas(combined);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            SharePreviewView footerView = new SharePreviewView(this);
            // Moves the origin to the bottom edge of the source image, so the footer, laid out at
            // (0,0), draws into the added strip.
            canvas.translate(0, h);
            // The footer is never attached to a window, so it has to be measured and laid out by
            // hand to exactly w by 66 dp. Without layout it would have zero size and draw nothing.
            footerView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(StatusBarUtil.dpToPx(this, 66.0f), View.MeasureSpec.EXACTLY));
            footerView.layout(0, 0, footerView.getMeasuredWidth(), footerView.getMeasuredHeight());
            footerView.draw(canvas);
            // shareImageFile is assigned only here, and cleared when a new bitmap arrives. Because
            // of the fileExists check above, later clicks reuse this file instead of composing
            // again. If no file results, every share branch below does nothing.
            shareImageFile = BitmapCache.saveBitmap(combined);
        }

        // Each branch below sends only when the composed file exists. Otherwise the click does
        // nothing beyond setting pendingShareViewId.
        if (v == weiboButton) {
            if (FileStorage.fileExists(shareImageFile)) {
                WeiboMultiMessage multiMessage = new WeiboMultiMessage();
                ImageObject imageObject = new ImageObject();
                imageObject.imagePath = shareImageFile.getAbsolutePath();
                multiMessage.imageObject = imageObject;
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // The current time in milliseconds serves as the request's transaction id. The
                // result comes back through onResponse via handleIntent.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = multiMessage;
                weiboApi.sendRequest(this, request);
            }
        } else if (v == qqButton) {
            if (FileStorage.fileExists(shareImageFile)) {
                Bundle params = new Bundle();
                params.putString("imageLocalUrl", shareImageFile.getAbsolutePath());
                params.putString("appName", getString(R.string.app_name));
                params.putInt("req_type", 5);
                params.putInt("cflag", 2);
                // On completion this tracks the QQ event and shows the success dialog. Errors and
                // cancels go to the shared failure and cancel handlers.
                IUiListener listener = new IUiListener() {
                    @Override
                    public final void onComplete(Object response) {
                        UmengTracker.trackEvent("S110005", "DEFAULT");
                        onShareSuccess();
                    }

                    @Override
                    public final void onError(UiError error) {
                        onShareFailure();
                    }

                    @Override
                    public final void onCancel() {
                        onShareCancel();
                    }
                };
                tencentApi.shareToQQ(this, params, listener);
            }
        } else if (v == qzoneButton) {
            if (FileStorage.fileExists(shareImageFile)) {
                // Qzone takes a list of local image paths. Here it holds only the composed file.
                ArrayList<String> files = new ArrayList<>();
                files.add(shareImageFile.getAbsolutePath());
                Bundle params = new Bundle();
                params.putInt("req_type", 3);
                params.putStringArrayList("imageUrl", files);
                IUiListener listener = new IUiListener() {
                    @Override
                    public final void onComplete(Object response) {
                        UmengTracker.trackEvent("S110006", "DEFAULT");
                        onShareSuccess();
                    }

                    @Override
                    public final void onError(UiError error) {
                        onShareFailure();
                    }

                    @Override
                    public final void onCancel() {
                        onShareCancel();
                    }
                };
                tencentApi.publishToQzone(this, params, listener);
            }
        } else if (v == wechatButton) {
            if (FileStorage.fileExists(shareImageFile)) {
                WXImageObject imgObj = new WXImageObject();
                imgObj.setImagePath(shareImageFile.getAbsolutePath());

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                //构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                //transaction用于唯一标志一个请求
                req.transaction = System.currentTimeMillis() + "img";
                req.message = msg;
                // Session scene sends to a WeChat chat. The Moments branch below is identical
                // except that it uses WXSceneTimeline.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(req);
            }
        } else if (v == wechatMomentsButton) {
            if (FileStorage.fileExists(shareImageFile)) {
                //初始化一个 WXImageObject 对象，填充图片路径
                WXImageObject imgObj = new WXImageObject();
                imgObj.setImagePath(shareImageFile.getAbsolutePath());

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                //构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                //transaction用于唯一标志一个请求
                req.transaction = System.currentTimeMillis() + "img";
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(req);
            }
        }
    }

    /**
     * Sets the result argument to true on the reused dialog and shows it only if it is not already
     * showing. In either case, a dismissal is scheduled 1000 ms later.
     */
    final void onShareSuccess() {
        if (resultDialog == null) {
            resultDialog = ShareFeedbackDialog.create();
        }
        Bundle dialogArgs = new Bundle();
        dialogArgs.putBoolean("share_dialog_result", true);
        resultDialog.setArguments(dialogArgs);
        if (!resultDialog.isDialogShowing()) {
            resultDialog.show(getSupportFragmentManager(), "dialog");
        }
        handler.postDelayed(this::dismissSuccessDialog, 1000);
    }

    private void dismissSuccessDialog() {
        // Does nothing if the dialog was never created or is no longer showing. Otherwise it
        // clears the dialog's showing state through setDialogShowing(false).
        if (resultDialog != null && resultDialog.isDialogShowing()) {
            resultDialog.setDialogShowing(false);
        }
    }

    /**
     * Same flow as onShareSuccess, but with the result argument set to false and no tracking
     * event.
     */
    final void onShareFailure() {
        if (resultDialog == null) {
            resultDialog = ShareFeedbackDialog.create();
        }
        Bundle dialogArgs = new Bundle();
        dialogArgs.putBoolean("share_dialog_result", false);
        resultDialog.setArguments(dialogArgs);
        if (!resultDialog.isDialogShowing()) {
            resultDialog.show(getSupportFragmentManager(), "dialog");
        }
        handler.postDelayed(this::dismissFailureDialog, 1000);
    }

    private void dismissFailureDialog() {
        if (resultDialog != null && resultDialog.isDialogShowing()) {
            resultDialog.setDialogShowing(false);
        }
    }

    /**
     * A cancelled share shows only a short toast. No dialog is shown and nothing is tracked.
     */
    final void onShareCancel() {
        Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(BaseResponse resp) {
        // Weibo result codes map as follows: 0 tracks an event and shows success, 1 is a cancel
        // and 2 is a failure. Any other code is ignored.
        switch (resp.errCode) {
            case 0:
                UmengTracker.trackEvent("S110002", "DEFAULT");
                onShareSuccess();
                break;
            case 1:
                onShareCancel();
                break;
            case 2:
                onShareFailure();
                break;
        }
    }
}
