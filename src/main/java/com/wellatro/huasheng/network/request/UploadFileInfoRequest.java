/*
 * Submits a file's old and new names for preview together with the caller's deviceCode. All three
 * values are sent exactly as passed in.
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.network.HttpParamsBuilder;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(
        path = "s=/File/uploadFileForPreview/version/204",
        host = "https://api.notes-app.example/api.php",
        builder = HttpParamsBuilder.class
)
public class UploadFileInfoRequest extends BaseRequest {
    public UploadFileInfoRequest(String deviceCode, String oldName, String newName) {
        setString("deviceCode",deviceCode);
        setString("oldName",oldName);
        setString("newName",newName);
    }


}
