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
     * Hands out the first pooled bundle that holds no entries and takes it out of the pool until
     * recycle returns it. When none is left, the caller gets a new unpooled bundle.
     */
    public static synchronized Bundle obtain() {
        for (int i = 0; i < bundles.size(); i++) {
            if (bundles.get(i).isEmpty()) {
                return bundles.remove(i);
            }
        }
        return new Bundle();
    }

    /**
     * Empties the bundle and puts it back while the pool holds fewer than three.
     */
    public static synchronized void recycle(Bundle bundle) {
        bundle.clear();
        if (bundles.size() < 3) {
            bundles.add(bundle);
        }
    }
}
