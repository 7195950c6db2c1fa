/*
 * Gathers a city's id, names, region and country names in several scripts plus a TimeZone, all
 * filled through setters, and builds a comma-joined label for display. getDisplayName chooses its
 * fields by LocaleHelper.getLocale and by whether countryCn equals "China". cityId and the
 * province and district fields that have no setter here keep their defaults of -1 and null.
 */
package com.syteza.weather.data;

import com.syteza.weather.LocaleHelper;

import java.util.TimeZone;

public class CityLocation {
	/**
	 * Defaults to -1, and nothing in this class changes it.
	 */
	private long cityId = -1;
	private String serverId = null;
	private String cityNameCn = null;
	private String cityNameEn = null;
	private String cityNameTw = null;
	private String provinceCn = null;
	private String districtCn = null;
	private String districtTw = null;
	private String provinceEn = null;
	private String districtEn = null;
	
	private String provinceTw = null;
	private String countryCn = null;
	private String countryEn = null;
	private String countryTw = null;
	
	private TimeZone timeZone = null;

	public long getCityId() {
		return cityId;
	}

	public void setServerId(String id) {
		this.serverId = id;
	}
	public String getServerId() {
		return serverId;
	}
	public void setCityNameCn(String name) {
		cityNameCn = name;
	}	
	public String getCityNameCn() {
		return cityNameCn;
	}
	public void setCityNameEn(String name) {
		cityNameEn = name;
	}	
	public String getCityNameEn() {
		return cityNameEn;
	}
	public void setCityNameTw(String name) {
		cityNameTw = name;
	}	
	public String getCityNameTw() {
		return cityNameTw;
	}
	public void setProvinceEn(String name) {
		provinceEn = name;
	}
	public void setDistrictEn(String name) {
		districtEn = name;
	}
	public void setCountryEn(String name) {
		countryEn = name;
	}
	public void setCountryCn(String name) {
		countryCn = name;
	}
	
	/**
	 * countryCn and the chosen city name must be non-null, because equals is called on them
	 * directly. For locale 2 with countryCn "China", provinceCn null, cityNameCn "A" and
	 * provinceEn "B", the result is "A,B". Outside China, with a province "B" that differs from
	 * the city and country "C", it becomes "A，B，C" with the full-width comma.
	 */
	public String getDisplayName(){
		String name = null;
		// 0、1 为中文环境，其余为其他语言
		switch(LocaleHelper.getLocale()){
		default:
			if(countryCn.equals("China")){
		        if(provinceCn != null){
		            if(provinceCn.equals(provinceEn)){
		                name = cityNameCn + "" + "," + provinceCn;
		            }else{
		                if(cityNameCn.equals(provinceCn)){
		                    name = cityNameCn + "" + "," + provinceEn;
		                }else{
		                    name = cityNameCn + "" + "," + provinceCn + "," + provinceEn;
		                }
		            }
		        }else{
		        	name = cityNameCn + "" + "," + provinceEn;
		        }
			}else{
				if(cityNameCn.equals(provinceEn)){
	                name = cityNameCn + "" + "，" + countryCn;
	            }else{
	                name = cityNameCn + "" + "，" + provinceEn + "，" + countryCn;
	            }
			}
			break;
		// Locales 0 and 1 build the label from the English city name and the district fields; when
		// districtCn is null the label is cityNameEn，districtEn.
		case 0:
		case 1:
			if(countryCn.equals("China")){
				if(districtCn != null){
					if(districtCn.equals(districtEn)){
						name = cityNameEn + "，" + districtCn;
					}else{
						if(cityNameEn.equals(districtCn)){
							name = cityNameEn + "，" + districtEn;
						}else{
							name = cityNameEn + "，" + districtCn + "，" + districtEn;
						}
					}
				}else{
					name = cityNameEn + "，" + districtEn;
				}
			}else{
				if(cityNameEn.equals(districtEn)){
					name = cityNameEn + "，" + countryEn;
				}else{
					name = cityNameEn + "，" + districtEn + "，" + countryEn;
				}
			}
			break;
		}
		return name;
	}

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
    public TimeZone getTimeZone(){
        return timeZone;
    }
    
}
