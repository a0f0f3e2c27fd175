/*
 * Fetches user info for the userCode cached under ptor_usercode. The body matches
 * GetLevelHelpRequest; only the annotated path differs.
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.network.HttpParamsBuilder;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(
        path = "s=/UserList/getUserInfo/version/204",
        host = "https://api.notes-app.example/api.php",
        builder = HttpParamsBuilder.class
)
public class PersonalInfoRequest extends BaseRequest{

    public PersonalInfoRequest() {
        setString("userCode",BaseApplication.aCache.getAsString("ptor_usercode"));
    }
}
