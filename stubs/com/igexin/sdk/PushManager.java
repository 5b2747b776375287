/*
 * Stand-in for com.igexin.sdk.PushManager of the Getui push SDK (gtsdk, not served by the registries here).
 * No Getui server is reachable, so the stand-in does on the device what the SDK's service would: initialize
 * starts the app's push service, and once an intent service is registered it hands that service this
 * install's client id (made once, kept in the stand-in's own prefs) through GTIntentService's callbacks.
 * Payloads reach the intent service as GTIntentService describes.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public <T extends Service> void initialize(Context context, Class<T> userServiceClass) {
        context.startService(new Intent(context, userServiceClass));
    }

    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> userIntentServiceClass) {
        context.startService(new Intent(context, userIntentServiceClass)
                .putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_CLIENT_ID)
                .putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId(context)));
    }

    private static synchronized String clientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("igexin_standin", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        return cid;
    }
}
