/*
 * Exercises ShareActivity with native graphics. The screen reached from the main share button
 * lists five targets. A target whose app is missing answers with a failure dialog. Once a matching
 * app is registered with the package manager, the saved picture is passed to it by file path. The
 * saved JPEG must be the preview bitmap plus a 66 dp footer. Answers delivered through onNewIntent
 * or as activity results become a success dialog, a cancel toast or a failure dialog. Logged
 * analytics events are read back, and a bitmap delivered by onNewIntent replaces the previous one,
 * which gets recycled.
 */
package com.weibo.sinaweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.util.BitmapCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @Test
    public void sharePictureWithFooterThroughWeiboQqAndQzone() throws Exception {
        AppRun run = AppRun.start("CN11010000000000");
        run.current().findViewById(R.id.shareBt).performClick();
        Activity share = run.followNext();
        // Follows up to twenty more started screens until ShareActivity comes up.
        for (int i = 0; i < 20 && !(share instanceof ShareActivity); i++) {
            share = run.followNext();
        }
        assertEquals(ShareActivity.class, share.getClass());
        assertEquals("[分享, 微博, 微信, 朋友圈, QQ, QQ空间]", AppRun.texts(share.getWindow().getDecorView()).toString());
        Bitmap picture = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.share_preview)).getDrawable()).getBitmap();

        // No app is registered yet, so share_qq_bt gives the failure dialog. Advancing the looper
        // 1100 ms between checks lets each feedback dialog close, as the check after the success
        // answer shows.
        share.findViewById(R.id.share_qq_bt).performClick();
        assertEquals(share.getString(R.string.share_failure), feedback(share));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        install(run, "com.sina.weibo");
        share.findViewById(R.id.share_weibo_bt).performClick();
        Intent toWeibo = shadowOf(share).getNextStartedActivity();
        assertEquals("com.sina.weibo", toWeibo.getPackage());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        byte[] jpeg = Files.readAllBytes(new File(toWeibo.getStringExtra("imagePath")).toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        assertEquals(picture.getWidth(), bounds.outWidth);
        // inJustDecodeBounds reads only the JPEG's size. The width must equal the preview's, and
        // the height must add round(66 × density). At density 2.0 a 720×1000 preview gives
        // 720×1132.
        assertEquals(picture.getHeight() + Math.round(66 * share.getResources().getDisplayMetrics().density), bounds.outHeight);

        // errCode 0 must give the success dialog, 1 the 取消分享 toast, and 2 the failure dialog.
        weiboAnswers(share, 0);
        assertEquals(share.getString(R.string.share_success), feedback(share));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        DialogFragment hidden = dialog(share);
        assertTrue(hidden == null || hidden.getDialog() == null || !hidden.getDialog().isShowing());
        weiboAnswers(share, 1);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        weiboAnswers(share, 2);
        assertEquals(share.getString(R.string.share_failure), feedback(share));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        install(run, "com.tencent.mobileqq");
        share.findViewById(R.id.share_qzone_bt).performClick();
        // share_qzone_bt must start for result with an imageUrl list whose first entry is the same
        // saved file path, and RESULT_OK gives success. share_qq_bt passes that path as
        // imageLocalUrl, and RESULT_CANCELED gives the cancel toast.
        Intent toQzone = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(toWeibo.getStringExtra("imagePath"), toQzone.getStringArrayListExtra("imageUrl").get(0));
        shadowOf(share).receiveResult(toQzone, Activity.RESULT_OK, new Intent());
        assertEquals(share.getString(R.string.share_success), feedback(share));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        share.findViewById(R.id.share_qq_bt).performClick();
        Intent toQq = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(toWeibo.getStringExtra("imagePath"), toQq.getStringExtra("imageLocalUrl"));
        shadowOf(share).receiveResult(toQq, Activity.RESULT_CANCELED, null);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        // Exactly these four codes with the S1100 prefix must have been logged so far, in this
        // order.
        assertEquals("[S110024, S110001, S110002, S110006]", events().toString());

        // A 100×200 bitmap stored under the key "second" and delivered by onNewIntent must become
        // the next shared JPEG, 100 wide, and the first preview bitmap must be recycled by then.
        BitmapCache.getInstance().memoryCache.put("second", Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        ((ShareActivity) share).onNewIntent(new Intent(share, ShareActivity.class).putExtra("share_bitmap", "second"));
        share.findViewById(R.id.share_weibo_bt).performClick();
        jpeg = Files.readAllBytes(new File(shadowOf(share).getNextStartedActivity().getStringExtra("imagePath")).toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        assertEquals(100, bounds.outWidth);
        assertTrue(picture.isRecycled());
    }

    private static void install(AppRun run, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".ShareActivity";
        shadowOf(run.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setPackage(pkg).setType("image/*"), info);
    }

    /**
     * Delivers the SDK request action with errCode to ShareActivity through onNewIntent, then
     * idles the main looper so its reaction runs before callers assert.
     */
    private static void weiboAnswers(Activity share, int errCode) {
        ((ShareActivity) share).onNewIntent(new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")
                .setClass(share, ShareActivity.class).putExtra("errCode", errCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment dialog(Activity share) {
        return (DialogFragment) ((FragmentActivity) share).getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /**
     * Idles the looper, then requires the dialog tagged dialog to be showing with a result icon
     * set. It returns the dialog's texts joined with no separator.
     */
    private static String feedback(Activity share) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = dialog(share);
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        List<String> texts = AppRun.texts(dialog.getDialog().getWindow().getDecorView());
        assertNotNull(((ImageView) dialog.getDialog().findViewById(R.id.share_feedback_result_iv)).getDrawable());
        return String.join("", texts);
    }

    /**
     * Keeps the UMConfigure log messages that start with "event S1100" and takes the second
     * space-separated word, the event code.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMConfigure")) {
            if (item.msg.startsWith("event S1100")) {
                events.add(item.msg.split(" ")[1]);
            }
        }
        return events;
    }
}
