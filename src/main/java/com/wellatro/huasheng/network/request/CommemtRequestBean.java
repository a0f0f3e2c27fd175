/*
 * Builds the feedback body from the cached deviceId as deviceCode, plus the caller's email and
 * content, for the path and host named in the annotation.
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.network.HttpParamsBuilder;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(
        path = "s=/Device/feedback/version/204",
        host = "https://api.notes-app.example/api.php",
        builder = HttpParamsBuilder.class
)
public class CommemtRequestBean extends BaseRequest{

    public CommemtRequestBean(String email, String conetnt) {
        setString("deviceCode", BaseApplication.aCache.getAsString("deviceId"));
        setString("email",email);
        setString("content",conetnt);
    }
}
