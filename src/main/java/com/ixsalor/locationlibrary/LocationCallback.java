package com.ixsalor.locationlibrary;

/*
 ** desciption: LocationManager的监听者接口，接收定位结果或定位失败的错误码
 */
public interface LocationCallback {

    // 开始定位；LocationManager不发出此通知，监听者可不实现
    default void onLocating() {
    }

    void onLocated(LocationInfo info);

    void onLocationError(int errorCode);
}
