/*
 * Receives one delivered value of type T, such as a location fix.
 */
package com.weibo.sinaweather.service.location;

public interface LocationCallback<T> {
    void onLocation(T t);
}
