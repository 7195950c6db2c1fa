/*
 * Mutable holder for one city's weather observation, filled field by field through setters. The
 * parts that can be read back are the weather code, the temperature, the day flag, the link, and
 * the observation time converted to epoch seconds with the stored time zone.
 */
package com.syteza.weather.data;

import com.syteza.weather.ui.DateUtils;

import java.util.TimeZone;

public class WeatherDetail {
    /**
     * 城市的唯一标识
     */
    private String cityId;
    /**
     * 天气采集时间
     */
    private String time;
    /**
     * 天气状况代码
     */
    private int weatherCode;
    /**
     * 天气描叙
     */
    private String description;
    /**
     * 温度
     */
    private int temperature;
    /**
     * 风向
     */
    private int windDirection;
    /**
     * 风速
     */
    private int windSpeed;
    /**
     * 是否是白天
     */
    private boolean day;
    /**
     * 当前时区
     */
    private TimeZone timeZone;
    /**
     * 天气预报详情链接地址
     */
    private String link;

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 按时区解析出的天气采集时间
     */
    public long getEpochSeconds() {
        // Parses the stored text as year, month, day, hour and minute digits in the stored time
        // zone, so setTime and setTimeZone must both be called first. The time is kept as text and
        // converted again on every call rather than cached.
        return DateUtils.parseToEpochSeconds(time, "yyyyMMddHHmm", timeZone);
    }

    public void setWeatherCode(int weatherCode) {
        this.weatherCode = weatherCode;
    }

    public int getWeatherCode() {
        return weatherCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setWindDirection(int windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setDay(boolean day) {
        this.day = day;
    }

    public boolean isDay() {
        return day;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
