package com.weibo.tqt.sdk.model.ad;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One task of the SDK configuration: a URL that the SDK reports to.
 */
public final class Item {
    public final String id;
    public final String url;

    Item(String id, String url) {
        this.id = id;
        this.url = url;
    }

    /**
     * Entries that are not objects or have no url are skipped.
     */
    public static List<Item> parseItems(JSONArray array) {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null && object.optString("url").length() > 0) {
                items.add(new Item(object.optString("id"), object.optString("url")));
            }
        }
        return items;
    }
}
