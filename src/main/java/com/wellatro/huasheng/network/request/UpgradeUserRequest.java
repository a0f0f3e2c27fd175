/*
 * Requests a grade change for the user cached under ptor_usercode. The grade string is sent as
 * passed, without checks.
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.network.HttpParamsBuilder;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(
        path = "s=/UserList/upGrade/version/204",
        host = "https://api.notes-app.example/api.php",
        builder = HttpParamsBuilder.class
)
public class UpgradeUserRequest extends BaseRequest{
    public UpgradeUserRequest(String grade) {
        setString("userCode", BaseApplication.aCache.getAsString("ptor_usercode"));
        setString("grade",grade);
    }

}
