package com.weibo.player.cover;

/**
 * Marks a helper that a player view keeps for its covers.
 */
public interface CoverAssist {
}
