/*
 * Sends the device's system name, model, display width, SDK level and device id to the
 * uploadDeviceInfoGetToken call.
 */
package com.wellatro.huasheng.network.request;

import android.os.Build;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.network.MyParamsBuilder;
import com.wellatro.huasheng.network.base.BaseRequest;
import com.wellatro.huasheng.utils.Util;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(host = "https://api.sketchnote.example/api.php", path = "s=/DocPage/uploadDeviceInfoGetToken/version/204", builder = MyParamsBuilder.class)
public class GetTokenRequest extends BaseRequest {
    public GetTokenRequest() {
        setString("dev_system", "Android");
        setString("dev_type", Build.MODEL);
        // The width from Util.getScreenWidth is passed through Util.px2dip and then sent as text.
        setString("dev_width", Util.px2dip(BaseApplication.getApplication(), Util.getScreenWidth(BaseApplication.getApplication())) + "");
        // The SDK level is sent as decimal text; for example, 29 becomes "29".
        setString("dev_version", Build.VERSION.SDK_INT + "");
        setString("dev_device", Util.getDeviceId());
    }
}
