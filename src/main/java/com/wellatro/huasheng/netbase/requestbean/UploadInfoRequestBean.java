/*
 * Request bean for the upload-info call; all thirteen values are passed as strings, so numbers
 * such as size and width are formatted by the caller.
 */
package com.wellatro.huasheng.netbase.requestbean;

import com.wellatro.huasheng.network.HttpManager;
import com.wellatro.huasheng.network.HttpParamsBuilder;
import com.wellatro.huasheng.network.request.BaseRequest;

import org.xutils.http.annotation.HttpRequest;

/**
 * Hands in a work's strokes, sounds, links and photos with the device it comes from; the answer names the work and gives the upload token.
 */
@HttpRequest(
        path = "s=/Upload/uploadInfo",
        host = HttpManager.REQUEST_ROOT,
        builder = HttpParamsBuilder.class
)
public class UploadInfoRequestBean extends BaseRequest {

    /**
     * Each argument is set under the field name of the same spelling, except deviceId, which goes
     * out as device.
     */
    public UploadInfoRequestBean(String guiji, String audio, String link, String photo, String size, String deviceId,
                                 String system, String systemVersion, String model, String width, String workId,
                                 String md5, String cut) {
        setString("guiji", guiji);
        setString("audio", audio);
        setString("link", link);
        setString("photo", photo);
        setString("size", size);
        // The server field is device, not deviceId, so renaming this key changes what the server
        // receives.
        setString("device", deviceId);
        setString("system", system);
        setString("systemVersion", systemVersion);
        setString("model", model);
        setString("width", width);
        setString("workId", workId);
        setString("md5", md5);
        setString("cut", cut);
    }
}
