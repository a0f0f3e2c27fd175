/*
 * Requests the device's history record list, sending only the cached deviceId as deviceCode
 * alongside app_version.
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.network.HttpParamsBuilder;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(
        path = "s=/Device/historyRecordList/version/204",
        host = "https://api.notes-app.example/api.php",
        builder = HttpParamsBuilder.class
)
public class ReadNumRequest extends BaseRequest{
    public ReadNumRequest() {
        setString("deviceCode", BaseApplication.aCache.getAsString("deviceId"));
    }
}
