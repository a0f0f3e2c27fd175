/*
 * Builds the register-or-login body from the mobile number, verification code and nickname, plus
 * the device code taken from the cache.
 */
package com.wellatro.huasheng.network.request;

import android.text.TextUtils;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.network.HttpParamsBuilder;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(
        path = "s=/UserList/userRegLogin/version/204",
        host = "https://api.notes-app.example/api.php",
        builder = HttpParamsBuilder.class
)
public class RegisterRequest extends BaseRequest {
    public RegisterRequest(String mobile, String verifyCode, String nickname) {
        // When no deviceId is cached yet, getAccessToken is called first and deviceCode is read
        // from the cache only afterwards, so keep this check ahead of the setString calls.
        if (TextUtils.isEmpty(BaseApplication.aCache.getAsString("deviceId"))) {
            BaseApplication.getAccessToken();
        }
        setString("mobile", mobile);
        setString("code", verifyCode);
        setString("nickname", nickname);
        setString("deviceCode", BaseApplication.aCache.getAsString("deviceId"));
    }
}
