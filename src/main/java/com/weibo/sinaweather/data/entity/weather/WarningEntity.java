/*
 * Gson-filled warning held in WeatherEntity's list; the setters let code build or change one, and
 * all three values stay as the server's strings.
 */
package com.weibo.sinaweather.data.entity.weather;

/**
 * @description 预警
 */
public class WarningEntity {

    /**
     * 发布时间
     */
    private String pubdate;

    /**
     * 预警等级
     */
    private String level;

    /**
     * 预警类型
     */
    private String type;

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
