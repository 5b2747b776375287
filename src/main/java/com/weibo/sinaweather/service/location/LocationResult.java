/*
 * Mutable value filled by LocationSubscriber with coordinates and address fields; toString joins
 * selected fields with "#" and leaves out address.
 */
package com.weibo.sinaweather.service.location;

public final class LocationResult {

    public double longitude;//经度
    public double latitude;//纬度
    public String poiName;//POI名称
    public String street;//街道名称
    public String address;
    public String adCode;


    @Override
    public final String toString() {
        return "latitude="+this.latitude+"#longitude="+this.longitude+"#adCode="+this.adCode
                +"#poiName="+this.poiName+"#street="+this.street;
    }

}
