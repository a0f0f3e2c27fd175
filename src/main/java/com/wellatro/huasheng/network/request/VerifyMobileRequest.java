/*
 * Checks a mobile number with the server. The body holds only that number and the inherited
 * app_version.
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.network.HttpParamsBuilder;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(
        path = "s=/UserList/verifyMobile/version/204",
        host = "https://api.notes-app.example/api.php",
        builder = HttpParamsBuilder.class
)
public class VerifyMobileRequest extends BaseRequest{
    public VerifyMobileRequest(String mobile) {
        setString("mobile", mobile);
    }
}
