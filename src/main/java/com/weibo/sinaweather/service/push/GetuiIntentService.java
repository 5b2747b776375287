/*
 * Turns Getui callbacks into PushService start commands: a new client id goes with the BIND_GETUI
 * action, and a payload is decoded as UTF-8 JSON, copied key by key into a PushDataPacket and sent
 * with RECEIVED_PUSH. A null or unparsable payload starts nothing.
 */
package com.weibo.sinaweather.service.push;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Iterator;

/**
 * Receives Getui's callbacks and hands them to PushService: the client id to bind, and each pass-through
 * payload (a JSON object of the t_* fields) as a PushDataPacket.
 */
public class GetuiIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        context.startService(new Intent(context, PushService.class)
                .setAction("intent.sw.action.BIND_GETUI")
                .putExtra("intent.sw.extra.GETUI_CID", clientId));
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        byte[] payload = message.getPayload();
        if (payload == null) {
            return;
        }
        PushDataPacket packet = new PushDataPacket();
        try {
            // A payload that is not a JSON object, or is malformed, throws here, and the message
            // is dropped.
            JSONObject json = new JSONObject(new String(payload, Charset.forName("UTF-8")));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers, booleans and nested objects into text, so every extra
                // is read back as a string.
                packet.extras.putString(key, json.optString(key));
            }
        } catch (JSONException e) {
            return;
        }
        context.startService(new Intent(context, PushService.class)
                .setAction("intent.sw.action.RECEIVED_PUSH")
                .putExtra("intent.sw.extra.PUSH_DATA", packet));
    }
}
