/*
 * Asks for the user's state using only the userCode cached under ptor_usercode, which is read once
 * at construction.
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.network.HttpParamsBuilder;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(
        path = "s=/UserList/getUserState/version/204",
        host = "https://api.notes-app.example/api.php",
        builder = HttpParamsBuilder.class
)
public class VerifyBindWeixinRequest extends BaseRequest{
    public VerifyBindWeixinRequest() {
        setString("userCode",BaseApplication.aCache.getAsString("ptor_usercode"));
    }
}
