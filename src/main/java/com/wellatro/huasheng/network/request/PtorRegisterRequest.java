/*
 * Builds the userRegLogin body from mobile, code and nickname, plus the cached deviceId sent as
 * deviceCode.
 */
package com.wellatro.huasheng.network.request;

import android.text.TextUtils;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.network.MyParamsBuilder;
import com.wellatro.huasheng.network.base.BaseRequest;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(host = "https://api.sketchnote.example/api.php",path = "s=/UserList/userRegLogin/version/204",builder = MyParamsBuilder.class)
public class PtorRegisterRequest extends BaseRequest {
    public PtorRegisterRequest(String mobile, String code, String nickname) {
        // TextUtils.isEmpty treats both null and "" as missing. BaseApplication.getAccessToken()
        // runs before deviceId is read again below, so a value that the call stores before
        // returning is used.
        if(TextUtils.isEmpty(BaseApplication.aCache.getAsString("deviceId"))){
            BaseApplication.getAccessToken();
        }
        setString("mobile",mobile);
        setString("code",code);
        setString("nickname",nickname);
        setString("deviceCode",BaseApplication.aCache.getAsString("deviceId"));
    }
}
