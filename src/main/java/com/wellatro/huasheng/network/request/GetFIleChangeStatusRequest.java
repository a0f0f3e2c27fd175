/*
 * Builds the body for the getFilePreviewStatus call from a device code and a file code that the
 * caller supplies.
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.network.MyParamsBuilder;
import com.wellatro.huasheng.network.base.BaseRequest;

import org.xutils.http.annotation.HttpRequest;

/**
 * xUtils joins this host and path and builds the parameters through MyParamsBuilder.
 */
@HttpRequest(host = "https://api.sketchnote.example/api.php", path = "s=/File/getFilePreviewStatus/version/204", builder = MyParamsBuilder.class)
public class GetFIleChangeStatusRequest extends BaseRequest {
    public GetFIleChangeStatusRequest(String deviceCode, String fileCode) {
        setString("deviceCode", deviceCode);
        setString("fileCode", fileCode);
    }
}
