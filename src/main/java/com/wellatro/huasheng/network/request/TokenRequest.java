/*
 * Reports device details to the token endpoint: platform name, model, screen width, SDK level and
 * the id from Util.getDeviceId.
 */
package com.wellatro.huasheng.network.request;

import android.os.Build;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.network.HttpParamsBuilder;
import com.wellatro.huasheng.utils.Util;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(
        path = "s=/DocPage/uploadDeviceInfoGetToken/version/204",
        host = "https://api.notes-app.example/api.php",
        builder = HttpParamsBuilder.class
)
public class TokenRequest extends BaseRequest{
    public TokenRequest() {
        setString("dev_system","Android");
        setString("dev_type", Build.MODEL);
        // The screen width goes through Util.px2dip before becoming text, and SDK_INT is sent as
        // decimal text, so 29 becomes "29".
        setString("dev_width",
                Util.px2dip(BaseApplication.getApplication(), Util.getScreenWidth(BaseApplication.getApplication())) + "");
        setString("dev_version",Build.VERSION.SDK_INT + "");
        setString("dev_device", Util.getDeviceId());
    }
}
