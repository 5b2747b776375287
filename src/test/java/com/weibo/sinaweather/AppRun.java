package com.weibo.sinaweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import weatherserver.WeatherServer;

/**
 * The program's start in its host, as Android would run it: the weather server stand-in on a loopback port with
 * the app pointed at it (system property sw.server), SWApp created from the manifest with its manifest provider,
 * the device's id set, the LAUNCHER activity started with the launcher intent, each activity the app starts followed, and the
 * permissions the app asks for granted as a user tapping Allow would. Used by the start (AppStart) and the tests,
 * which run it under @LazyApplication(ON) so that the server and a stored city come before SWApp.onCreate.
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
            File prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.weibo.sinaweather-dataDir")
                    .resolve("shared_prefs").toFile();
            prefs.mkdirs();
            writePrefs(new File(prefs, "com.weibo.sinaweather.config.xml"), "<float name=\"version_code\" value=\"1.059\" />"
                    + "<boolean name=\"show_guide\" value=\"false\" /><boolean name=\"accepted_user_agreement\" value=\"true\" />"
                    + "<boolean name=\"first_request_permission\" value=\"false\" />");
            writePrefs(new File(prefs, "com.weibo.sinaweather.city.xml"), "<string name=\"cached_cities\">" + cityCode + ",</string>");
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5e1f0c2a9d3b4e67");
        AppRun run = new AppRun(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.weibo.sinaweather.lifecycle-trojan");
        PackageInfo info = run.app.getPackageManager().getPackageInfo(run.app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(run.app).grantPermissions(info.requestedPermissions);
        run.follow(run.app.getPackageManager().getLaunchIntentForPackage(run.app.getPackageName()));
        return run;
    }

    private static void writePrefs(File file, String entries) throws Exception {
        Files.write(file.toPath(), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><map>" + entries + "</map>")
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

    /** Lets the main looper and the app's background work run for about two seconds of clock time. */
    public void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            Thread.sleep(30);
        }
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
