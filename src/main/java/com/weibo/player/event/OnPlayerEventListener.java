package com.weibo.player.event;

import android.os.Bundle;

/**
 * Receives a player's event codes (8193 source set, 8194 prepared, 8196 completed, 8219 error ...)
 * with their extras, or null when an event has none.
 */
public interface OnPlayerEventListener {

    void onPlayerEvent(int eventCode, Bundle bundle);
}
