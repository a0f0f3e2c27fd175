/*
 * Requests the user-percent endpoint with a single userCode, read from the cache under
 * ptor_usercode when the object is constructed.
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.network.HttpParamsBuilder;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(
        path = "s=/UserList/getUserPercent/version/204",
        host = "https://api.notes-app.example/api.php",
        builder = HttpParamsBuilder.class
)
public class GetLevelHelpRequest extends BaseRequest{
    public GetLevelHelpRequest() {
        setString("userCode", BaseApplication.aCache.getAsString("ptor_usercode"));
    }
}
