/*
 * Asks for a file's preview status. Unlike the cache-based requests, the caller supplies both
 * deviceCode and fileCode, and they go into the body unchanged.
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.network.HttpParamsBuilder;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(
        path = "s=/File/getFilePreviewStatus/version/204",
        host = "https://api.notes-app.example/api.php",
        builder = HttpParamsBuilder.class
)
public class FileChangeStatusRequest extends BaseRequest{
    public FileChangeStatusRequest(String deviceCode,String fileCode) {
        setString("deviceCode", deviceCode);
        setString("fileCode", fileCode);
    }
}
