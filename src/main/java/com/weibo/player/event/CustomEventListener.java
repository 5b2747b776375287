package com.weibo.player.event;

/**
 * Marks a receiver of a player view's custom (non-player) events.
 */
public interface CustomEventListener {
}
