package com.weibo.player.bundle;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps three reusable bundles, created once when the class loads.
 */
public final class BundlePool {
    // 最大缓存3个即可
    private static List<Bundle> bundles = new ArrayList<>();

    static {
        for (int i = 0; i < 3; i++) {
            bundles.add(new Bundle());
        }
    }

    /**
     * Returns the first pooled bundle that holds no entries. When all three hold data, the caller
     * gets a new unpooled bundle, so a pooled one is reused only after it has been emptied.
     */
    public static synchronized Bundle obtain() {
        for (int i = 0; i < 3; i++) {
            if (bundles.get(i).isEmpty()) {
                return bundles.get(i);
            }
        }
        return new Bundle();
    }
}
