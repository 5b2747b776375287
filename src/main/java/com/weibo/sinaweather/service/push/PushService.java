/*
 * Handles push-related Intents one at a time on the IntentService worker thread, branching on the
 * action string. Two actions register the push client id with the backend through
 * DevApi.bindPushClient: one first saves a newly received id to preferences, the other resends the
 * stored id. The third action turns a received PushDataPacket into a notification. For that,
 * SWPushManager.shouldNotify must accept its time window and CityStore must hold cities, and the
 * packet's extras then supply the title, text and launch target. Network calls are subscribed on
 * the io scheduler, so onHandleIntent returns without waiting for them.
 */
package com.weibo.sinaweather.service.push;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.sinaweather.SWApp;
import com.weibo.sinaweather.activity.MainActivity;
import com.weibo.sinaweather.activity.StarterActivity;
import com.weibo.sinaweather.net.params.CommonParams;
import com.weibo.sinaweather.net.api.DevApi;
import com.weibo.sinaweather.prefs.PrefsWriter;
import com.weibo.sinaweather.prefs.PushPrefs;
import com.weibo.sinaweather.service.city.CityStore;
import com.weibo.sinaweather.service.net.ApiServiceFactory;
import com.weibo.sinaweather.service.net.RxStringAdapters;
import com.weibo.sinaweather.service.notify.NotificationHelper;
import com.weibo.sinaweather.service.notify.NotificationParams;

import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PushService extends IntentService {

    public PushService() {
        super("SWPushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null Intent carries no action and is ignored.
        if (intent == null) return;
        String action = intent.getAction();
        if ("intent.sw.action.BIND_GETUI".equals(action)) {
            String gtCid = intent.getStringExtra("intent.sw.extra.GETUI_CID");
            SWPushManager pushManager = SWPushManager.getInstance();
            // An empty or missing id skips both the preference write and the bind call.
            if (!TextUtils.isEmpty(gtCid)){
                // The previous id is read before the new one is stored, so the bind request can
                // carry both, the new id first and the old one second.
                String oldId = PushPrefs.getString(SWApp.getAppContext(), "getui_push_id","");
                SharedPreferences pushPref = SWApp.getAppContext().getSharedPreferences("com.weibo.sinaweather.push", Context.MODE_PRIVATE);
                PrefsWriter.setString(pushPref, "getui_push_id",gtCid);
                DevApi devApi =  ApiServiceFactory.create("https://weather-api.example/", null ,DevApi.class);

                            // The response is mapped to a string and subscribed on the io
                            // scheduler, and the observer takes no action on any event.
                            devApi.bindPushClient(CommonParams.buildCommonParams(gtCid,oldId))
                            .compose(RxStringAdapters.toStringAdapter())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object o) {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
            }
        } else if ("intent.sw.action.REBIND_PUSH".equals(action)) {
            SWPushManager pushManager = SWPushManager.getInstance();

            // If no id was ever stored, this is the empty default.
            String oldId = PushPrefs.getString(SWApp.getAppContext(), "getui_push_id","");
            DevApi devApi =    ApiServiceFactory.create("https://weather-api.example/", null ,DevApi.class);

            // Rebinding sends the stored id in both argument positions of buildCommonParams.
            devApi.bindPushClient(CommonParams.buildCommonParams(oldId,oldId))
                    .compose(RxStringAdapters.toStringAdapter())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object o) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        } else if ("intent.sw.action.RECEIVED_PUSH".equals(action)) {
            // The packet is rebuilt from the extra by PushDataPacket.CREATOR.
            PushDataPacket packet = intent.getParcelableExtra("intent.sw.extra.PUSH_DATA");
            if (packet != null){
                SWPushManager pushManager = SWPushManager.getInstance();
                // shouldNotify passes only when the current time lies strictly between the times
                // parsed from the packet's t_tms and t_tme values.
                boolean should = packet == null?false:pushManager.shouldNotify(packet);
                if (should){
                    Bundle bundle = packet.extras;
                    // Only t_ccd, t_url, t_typ, t_tit and t_txt are used below; t_typ falls back
                    // to an empty string when absent.
                    String t_id = bundle.getString("t_id");
                    String t_ccd = bundle.getString("t_ccd");
                    String t_cnm = bundle.getString("t_cnm");
                    String t_url = bundle.getString("t_url");
                    String t_typ = bundle.getString("t_typ","");
                    String t_tit = bundle.getString("t_tit");
                    String t_txt = bundle.getString("t_txt");
                    String t_icn = bundle.getString("t_icn");
                    String t_tmp = bundle.getString("t_tmp");
                    String t_tms = bundle.getString("t_tms");
                    String t_tme = bundle.getString("t_tme");
                    String t_rpt = bundle.getString("t_rpt");

                    // Nothing is posted while CityStore has no cities.
                    boolean canPush = CityStore.getInstance().hasCities();
                    if (canPush){
                            try {
                                // parseInt throws for a missing or non-numeric t_typ, for example
                                // the empty default, and the catch below then ends handling with
                                // no notification posted.
                                int pushType = Integer.parseInt(t_typ);
                                NotificationParams.Builder builder = new NotificationParams.Builder();
                                builder.setTitle(t_tit);
                                builder.setContent(t_txt);

                                PendingIntent pendingIntent;
                                // The launch target depends on whether the app has any tasks. With
                                // none, the notification opens StarterActivity; otherwise it opens
                                // MainActivity. Both intents carry the same action and extras.
                                ActivityManager am = (ActivityManager) SWApp.getAppContext()
                                        .getSystemService(Context.ACTIVITY_SERVICE);
                                List<ActivityManager.AppTask> tasks = am.getAppTasks();
                                if (tasks == null || tasks.size() <= 0){
                                     Intent contentIntent = new Intent(SWApp.getAppContext(), StarterActivity.class)
                                             .setAction("intent.sw.action.LAUNCH_FROM_PUSH")
                                             .putExtra("intent.sw.extra.ROUTER_URL", t_url)
                                             .putExtra("intent.sw.extra.CITY_CODE", t_ccd)
                                             .putExtra("intent.sw.extra.PUSH_TYPE", pushType);
                                    // Uses the notification's id as request code and FLAG_ONE_SHOT,
                                    // so the intent can be sent only once.
                                    pendingIntent = PendingIntent.getActivity(SWApp.getAppContext(), builder.notificationId, contentIntent, PendingIntent.FLAG_ONE_SHOT);

                                }else{
                                    Intent contentIntent = new Intent(SWApp.getAppContext(), MainActivity.class)
                                            .setAction("intent.sw.action.LAUNCH_FROM_PUSH")
                                            .putExtra("intent.sw.extra.ROUTER_URL", t_url)
                                            .putExtra("intent.sw.extra.CITY_CODE", t_ccd)
                                            .putExtra("intent.sw.extra.PUSH_TYPE", pushType);
                                    // Uses the same request code and flag as the other branch;
                                    // notificationId is read from the builder before build().
                                    pendingIntent = PendingIntent.getActivity(SWApp.getAppContext(), builder.notificationId, contentIntent, PendingIntent.FLAG_ONE_SHOT);
                                }
                                // The content intent must be set before build() so that the built
                                // params include it.
                                builder.setContentIntent(pendingIntent);
                                NotificationParams params = builder.build();
                                NotificationHelper.postNotification(SWApp.getAppContext(),params);
                            }catch (Exception e){
                            }
                    }
                }
            }
        }
    }
}
