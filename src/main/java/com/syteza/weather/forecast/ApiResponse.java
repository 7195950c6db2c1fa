/*
 * Carries one request's outcome: a success flag that starts true, a code string that starts empty,
 * and an untyped data payload that callers cast to a JSON object or array.
 */
package com.syteza.weather.forecast;

public class ApiResponse {
    private boolean success = true;
    private String code = "";
    private Object data;
    private String spareText1 = "";
    private String spareText2 = "";

    public ApiResponse() {
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Object getData() {
        return this.data;
    }

    public void setData(Object data) {
        this.data = data;
    }

}
