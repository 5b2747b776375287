/*
 * Sets up the app on each launch, but only in its main process. It creates the push notification
 * channel, loads the saved cities and migrates stored config when the install is new or the stored
 * version or pid differs. It then opens the database for the location repository and hands push,
 * analytics and weather SDK setup to the network executor. attachBaseContext stores the instance
 * in a static field first, and getAppContext and the static init helpers rely on that. A
 * process-lifecycle observer logs a stat event and starts a StatsReporter on disk IO each time the
 * app comes to the foreground.
 */
package com.weibo.sinaweather;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.igexin.sdk.PushManager;
import com.umeng.commonsdk.UMConfigure;
import com.weibo.sinaweather.assets.PidReader;
import com.weibo.sinaweather.data.AppDatabase;
import com.weibo.sinaweather.data.location.LocationRepository;
import com.weibo.sinaweather.prefs.CityPrefs;
import com.weibo.sinaweather.prefs.ConfigPrefs;
import com.weibo.sinaweather.service.city.CityStore;
import com.weibo.sinaweather.service.exec.AppExecutors;
import com.weibo.sinaweather.service.push.GetuiIntentService;
import com.weibo.sinaweather.service.push.GetuiService;
import com.weibo.sinaweather.service.stat.StatsReporter;
import com.weibo.sinaweather.service.stat.UmengTracker;
import com.weibo.sinaweather.util.DeviceInfo;
import com.weibo.tqt.sdk.crypto.DataUtils;
import com.weibo.tqt.sdk.SdkKeys;
import com.weibo.tqt.sdk.TqtSdk;
import com.weibo.tqt.sdk.TqtSdk.SdkInitCallback;
import com.weibo.tqt.sdk.TqtSdk.SdkLoadCallback;
import com.weibo.tqt.sdk.api.ApiClient;
import com.weibo.tqt.sdk.api.ResponseParser;
import com.weibo.tqt.sdk.crypto.AesDecryptor;
import com.weibo.tqt.sdk.crypto.DataEncoder;
import com.weibo.tqt.sdk.model.ad.TaskScheduler;
import com.weibo.tqt.sdk.net.HttpFetcher;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SWApp extends Application {

    /**
     * Set in attachBaseContext, which runs before onCreate. Calling getAppContext before then
     * throws a NullPointerException.
     */
    private static SWApp app;
    
    private AppDatabase database;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        app = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes of the app report a different name and return here, so they skip all
        // setup. A failed lookup gives an empty string and is skipped the same way.
        String processName = getProcessName(this);
        if (!"com.weibo.sinaweather".equals(processName)) {
            return;
        }
        // Notification channels exist only from Android O on. IMPORTANCE_LOW lets this channel's
        // notifications show without making a sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_channel_push);
            String description = getString(R.string.notification_channel_push_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("com.weibo.sinaweather.channel_push", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        CityStore.getInstance().load();
        SharedPreferences sp = getSharedPreferences("com.weibo.sinaweather.config", Context.MODE_PRIVATE);
        // A missing key reads as 0, which the next check treats as a fresh install.
        float lastVersion = sp.getFloat("version_code", 0);
        float nowVersion = Float.parseFloat("1.059");
        if (lastVersion <= 0){
            // fresh
            SharedPreferences.Editor editor = getSharedPreferences("com.weibo.sinaweather.config", Context.MODE_PRIVATE).edit();
            // Wipes everything in the config file before the first values are written.
            editor.clear();
            editor.apply();
            ConfigPrefs.ConfigPrefsEditor configEditor = ConfigPrefs.edit(this);
            String pid = PidReader.readPid(this);
            configEditor.editor.putFloat("version_code", nowVersion);
            configEditor.putString("SPKEY_STR_PID", pid)
                    .putBoolean("show_guide", true)
                    .apply();
        } else if (lastVersion < nowVersion || !ConfigPrefs.getString(this, "SPKEY_STR_PID", "free").equals(PidReader.readPid(this))){
            // This path runs when the stored version is older, or when the stored pid differs from
            // the bundled one. A missing stored pid counts as "free". The current version is
            // stored at its end.
            ConfigPrefs.ConfigPrefsEditor editor = ConfigPrefs.edit(this);
            String currPid = PidReader.readPid(this);
            String prefPid = ConfigPrefs.getString(this, "SPKEY_STR_PID", "free");
            // A pid is written here only when the current pid starts with T in any case and the
            // stored one does not. For example, current t12 over stored free gets stored, while
            // current A5 over stored T9 leaves T9 in place.
            if (currPid.toUpperCase(Locale.US).startsWith("T")) {
                // 当tpid存在时
                if (!prefPid.toUpperCase(Locale.US).startsWith("T")) {
                    // 先前不存在时，直接添加
                    editor.putString("SPKEY_STR_PID", currPid);
                }
            }
            // Stores older than 1.04, such as 1.03, copy the first saved city into noti_citycode.
            // An empty city list leaves that key unset.
            if (lastVersion < 1.04f) {
                List<String> cities = CityStore.getInstance().getCities();
                if (cities.size() > 0) {
                    CityPrefs.putString(this, "noti_citycode", cities.get(0));
                }
            }
            editor.editor.putFloat("version_code", nowVersion);
            editor.apply();
        }
        database = AppDatabase.getInstance(this);
        LocationRepository.getInstance().setDatabase(database);
        LocationRepository.getInstance().refreshCities();
        // All three setups run on the network executor, so onCreate does not wait for them. They
        // read the static app field that attachBaseContext set.
        AppExecutors.getInstance().networkIO.execute(SWApp::initPush);
        AppExecutors.getInstance().networkIO.execute(SWApp::initUmeng);
        AppExecutors.getInstance().networkIO.execute(this::initTqtSdk);
        // ProcessLifecycleOwner sends ON_START when the first activity starts after none were
        // started, so this fires once per return to the foreground, not once per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onForeground() {
                UmengTracker.trackEvent("S110024", "DEFAULT");
                AppExecutors.getInstance().diskIO.execute(new StatsReporter());
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            void onBackground() {

            }
        });
    }

    public static Context getAppContext() {
        return app.getApplicationContext();
    }

    private static void initUmeng() {
        UMConfigure.init(app.getApplicationContext(), "YOUR_UMENG_APP_KEY", DeviceInfo.getPid(app.getApplicationContext()), UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(false);
        UMConfigure.setEncryptEnabled(true);
    }

    private static void initPush() {
        PushManager.getInstance().initialize(app.getApplicationContext(), GetuiService.class);
        PushManager.getInstance().registerPushIntentService(app.getApplicationContext(), GetuiIntentService.class);
    }

    /**
     * Runs the SDK setup only when today differs from the stored day. The stored init time and the
     * current time are both moved to noon of their own day. So 09:15 and 22:40 on the same day
     * give the same value, and the method does nothing.
     */
    private void initTqtSdk() {
        long initTime = ConfigPrefs.getLong(this, "SPKEY_LONG_ZEUS_SDK_INIT_TIME");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(initTime);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long initTimeDay = c.getTimeInMillis();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long nowDay = c.getTimeInMillis();
        if (nowDay != initTimeDay) {
            // The day is saved before setup begins. If a later step throws, the setup is not
            // retried until a different day.
            ConfigPrefs.putLong(this, "SPKEY_LONG_ZEUS_SDK_INIT_TIME", nowDay);
            TqtSdk sdk = TqtSdk.getInstance();
            sdk.contextRef = new WeakReference<>(this);
            sdk.appKey = "YOUR_TQT_APP_KEY";
            // A worker thread left from an earlier run is stopped before its replacement starts,
            // so only one stays alive.
            if (sdk.workerThread != null) {
                sdk.workerThread.quit();
            }
            sdk.workerThread = new HandlerThread("TQT.workerThread");
            sdk.workerThread.start();
            sdk.workerHandler = new Handler(sdk.workerThread.getLooper());
            sdk.mode = DataUtils.Mode.DEFAULT;
            sdk.encoder = new DataEncoder();
            try {
                sdk.decryptor = new AesDecryptor(SdkKeys.KEY, SdkKeys.IV);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            sdk.parser = new ResponseParser();
            sdk.fetcher = new HttpFetcher();
            String macAddress;
            // A null MAC address from the Wi-Fi connection info is passed as an empty string.
            sdk.apiClient = new ApiClient(sdk.contextRef, DataUtils.getDeviceId(this), "YOUR_TQT_APP_KEY", getPackageName(),
                    DataUtils.getVersionName(this), "2.32", "zeus", Build.MODEL,
                    (macAddress = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                    .getMacAddress()) == null ? "" : macAddress, Build.VERSION.SDK + " " + Build.VERSION.RELEASE, sdk.decryptor,
                    sdk.encoder, sdk.parser, sdk.fetcher);
            // When canLoad is false, the method returns before initialized is set, so a run on a
            // later day tries again. If submitting throws, the exception is swallowed and
            // initialized is still set.
            if (!TqtSdk.initialized) {
                TaskScheduler scheduler = new TaskScheduler(sdk.fetcher, sdk.apiClient, sdk.settings);
                try {
                    if (!sdk.canLoad()) {
                        return;
                    }
                    scheduler.submit(new SdkInitCallback(sdk, this));
                    scheduler.submit(new SdkLoadCallback(sdk, this, scheduler));
                } catch (Exception e) {
                    // scheduling failures are ignored
                }
            }
            TqtSdk.initialized = true;
        }
    }

    /**
     * Finds this process by matching its pid against the list of running app processes.
     */
    private static String getProcessName(Context cxt) {
        try {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo procInfo : ((ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningAppProcesses()) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        } catch (Throwable e) {
            // any lookup failure falls back to an empty name
        }
        return "";
    }
}
