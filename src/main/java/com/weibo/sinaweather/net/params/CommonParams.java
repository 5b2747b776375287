package com.weibo.sinaweather.net.params;

import com.weibo.sinaweather.service.city.CityStore;
import com.weibo.sinaweather.util.RequestUtils;

import java.util.HashMap;

/**
 * 推送绑定请求参数
 */
public final class CommonParams {

    /**
     * The city is the notification city, with "AUTOLOCATE" resolved to the located city's code.
     */
    public static HashMap<String, String> buildCommonParams(String cid, String oldCid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("cid", cid);
        map.put("old_cid", oldCid);
        map.put("city_code", CityStore.getInstance().getCurrentCity());
        RequestUtils.addCommonParams(map, 3);
        return map;
    }
}
