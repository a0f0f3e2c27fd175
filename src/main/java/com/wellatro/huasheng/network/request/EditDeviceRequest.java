/*
 * Sends the cached deviceId, the static BaseApplication.device_token and a fixed language tag. All
 * three are read in the constructor, so build this only after the token has been set.
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.network.HttpParamsBuilder;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(
        path = "s=/DocPage/editDeviceToken/version/204",
        host = "https://api.notes-app.example/api.php",
        builder = HttpParamsBuilder.class
)
public class EditDeviceRequest extends BaseRequest{
    public EditDeviceRequest() {
        setString("deviceCode", BaseApplication.aCache.getAsString("deviceId"));
        setString("deviceToken", BaseApplication.device_token);
        setString("language","zh-Hans-CN");
    }
}
