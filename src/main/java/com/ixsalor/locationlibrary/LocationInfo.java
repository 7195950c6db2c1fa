/*
 * Holds one location fix: coordinates plus city, district and city code, set once through the
 * constructor and read only through getters.
 */
package com.ixsalor.locationlibrary;

/*
 ** desciption: 用来保存当前位置信息的类
 */
public class LocationInfo {

    /**
     * These initial values are always overwritten, because the one constructor assigns every
     * field.
     */
    private Double latitude = 0.0;// 纬度
    private Double longitude = 0.0;// 经度
    private String city = null;// 所在城市
    private String district = null;// 所在区
    /**
     * LocationManager fills this from the adCode extra of the success broadcast.
     */
    private String cityCode = null;// 城市代码

    public LocationInfo(Double latitude, Double longitude, String city, String district, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.district = district;
        this.cityCode = cityCode;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {return district;}

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getCityCode() {
        return cityCode;
    }

}
