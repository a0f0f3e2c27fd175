/*
 * Uploads a document's content for sharing. The caller's result string goes under work, and the
 * cached deviceId and the given docCode identify the device and the document.
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.network.HttpParamsBuilder;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(
        path = "s=/DocPage/uploadDocInfoToShare/version/204",
        host = "https://api.notes-app.example/api.php",
        builder = HttpParamsBuilder.class
)
public class UploadJsonRequest extends BaseRequest {
    public UploadJsonRequest(String result, String docCode) {
        setString("work",result);
        setString("deviceCode", BaseApplication.aCache.getAsString("deviceId"));
        setString("docCode",docCode);
    }
}
