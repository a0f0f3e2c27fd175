/*
 * Builds the historyRecordList request, whose only added field is the device code cached under
 * "deviceId".
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.network.MyParamsBuilder;
import com.wellatro.huasheng.network.base.BaseRequest;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(host = "https://api.sketchnote.example/api.php", path = "s=/Device/historyRecordList/version/204", builder = MyParamsBuilder.class)
public class GetReadNumRequest extends BaseRequest {
    public GetReadNumRequest() {
        // The cache is read once, at construction, so a request built before the id is cached
        // carries the value present at that time.
        setString("deviceCode", BaseApplication.aCache.getAsString("deviceId"));
    }
}
