/*
 * Asks for a file upload token. Apart from the inherited app_version, the only field is the
 * caller-supplied deviceCode.
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.network.HttpParamsBuilder;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(
        path = "s=/File/getFileUploadToken/version/204",
        host = "https://api.notes-app.example/api.php",
        builder = HttpParamsBuilder.class
)
public class GetUploadTokenRequest extends BaseRequest{

    public GetUploadTokenRequest(String deviceCode) {

        setString("deviceCode",deviceCode);
    }

}
