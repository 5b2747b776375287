package com.weibo.sinaweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import weatherserver.WeatherServer;

/**
 * The program's start in its host, as Android would run it: the weather server stand-in on a loopback port with
 * the app pointed at it (system property sw.server), SWApp created from the manifest with its manifest provider,
 * the device's id set, the LAUNCHER activity started with the launcher intent, each activity the app starts followed, and the
 * permissions the app asks for granted as a user tapping Allow would. Frames come every 16 ms of the looper's clock.
 * Used by the start (AppStart) and the tests, which run it under @LazyApplication(ON) so that the server and a
 * stored city come before SWApp.onCreate.
 */
public final class AppRun {
    public final Application app;
    public final List<Activity> screens = new ArrayList<>();
    private Object answered;

    private AppRun(Application app) {
        this.app = app;
    }

    /** Starts the program; with a city code, first stores what the guide and the locate screen leave behind. */
    public static AppRun start(String cityCode) throws Exception {
        if (System.getProperty("sw.server") == null) {
            System.setProperty("sw.server", "http://127.0.0.1:" + WeatherServer.start(0).port());
        }
        if (cityCode != null) {
            writePrefs("com.weibo.sinaweather.config", "<float name=\"version_code\" value=\"1.059\" />"
                    + "<boolean name=\"show_guide\" value=\"false\" /><boolean name=\"accepted_user_agreement\" value=\"true\" />"
                    + "<boolean name=\"first_request_permission\" value=\"false\" />");
            writePrefs("com.weibo.sinaweather.city", "<string name=\"cached_cities\">" + cityCode + ",</string>"
                    + "<string name=\"noti_citycode\">" + cityCode.split(",")[0] + "</string>");
        }
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5e1f0c2a9d3b4e67");
        // A device answers Settings.System's "android_id" from Settings.Secure.
        Settings.System.putString(null, Settings.Secure.ANDROID_ID, "5e1f0c2a9d3b4e67");
        AppRun run = new AppRun(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.weibo.sinaweather.lifecycle-trojan");
        PackageInfo info = run.app.getPackageManager().getPackageInfo(run.app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(run.app).grantPermissions(info.requestedPermissions);
        run.follow(run.app.getPackageManager().getLaunchIntentForPackage(run.app.getPackageName()));
        return run;
    }

    /** Stores a prefs file of the app, as the app would have left it, before the start. */
    public static void writePrefs(String name, String entries) throws Exception {
        File prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.weibo.sinaweather-dataDir")
                .resolve("shared_prefs").toFile();
        prefs.mkdirs();
        Files.write(new File(prefs, name + ".xml").toPath(), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><map>" + entries + "</map>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the activity of the intent and each one started after it; returns the last. */
    public Activity follow(Intent intent) throws Exception {
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            screens.add(activity);
            settle(activity);
            intent = next(activity);
        }
        return current();
    }

    /** Follows what the current screen started, if anything. */
    public Activity followNext() throws Exception {
        settle(current());
        Intent intent = next(current());
        return intent == null ? current() : follow(intent);
    }

    public Activity current() {
        return screens.get(screens.size() - 1);
    }

    /**
     * Runs the host as a device does: the main looper's clock moves on a frame at a time and each shown window is
     * drawn, so that scrolls and animations end. Goes on for at least two seconds of clock, while the background
     * work that the app started runs, and while frames or tasks due within a second are pending, up to five seconds
     * of clock after that work (endless animations); a minute of wall time at the most.
     */
    public void settle(Activity activity) throws InterruptedException {
        long start = SystemClock.uptimeMillis(), work = start, wall = System.currentTimeMillis();
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < wall + 60_000; ) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            looper.idleFor(Duration.ofMillis(16));
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (window.isShown() && window.getWidth() > 0) {
                    Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                    window.draw(new Canvas(frame));
                    frame.recycle();
                }
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            long now = SystemClock.uptimeMillis(), next = looper.getNextScheduledTaskTime().toMillis();
            // frames come in real time, as Lottie times its animations by the wall clock
            Thread.sleep(Math.max(1, now - start - (System.currentTimeMillis() - wall)));
            if (working() || !looper.isIdle()) {
                work = now;
                quiet = 0;
                continue;
            }
            boolean pending = ShadowChoreographer.getNextVsyncTime() > now || (next > now && next <= now + 1000);
            quiet = now >= start + 2000 && (!pending || now >= work + 5000) ? quiet + 1 : 0;
        }
    }

    /** Whether a thread runs the app's work: app, Rx, HTTP or image-loading code that is not a pool waiting for a task. */
    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean app = false;
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.equals(ThreadPoolExecutor.class.getName()) && frame.getMethodName().equals("getTask")) {
                    app = false;
                    break;
                }
                app |= name.startsWith("com.weibo.") || name.startsWith("io.reactivex.") || name.startsWith("retrofit2.")
                        || name.startsWith("com.bumptech.glide.");
            }
            if (app && thread.getKey() != Thread.currentThread()) {
                return true;
            }
        }
        return false;
    }

    private Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(app).getNextStartedActivity();
    }

    /** The texts the screen shows, in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
