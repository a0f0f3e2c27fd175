/*
 * Request bean that sends a work's docCode with the keys of its stored picture and sounds.
 */
package com.wellatro.huasheng.netbase.requestbean;

import com.wellatro.huasheng.network.HttpManager;
import com.wellatro.huasheng.network.HttpParamsBuilder;
import com.wellatro.huasheng.network.request.BaseRequest;

import org.xutils.http.annotation.HttpRequest;

/**
 * Hands in the Qiniu keys of a work's uploaded picture and sounds.
 */
@HttpRequest(
        path = "s=/Upload/uploadKeyInfo",
        host = HttpManager.REQUEST_ROOT,
        builder = HttpParamsBuilder.class
)
public class UploadKeyInfoReqeuest extends BaseRequest {

    /**
     * audioKeys is a single string, so several sound keys must be combined into it by the caller
     * before it is passed here.
     */
    public UploadKeyInfoReqeuest(String docCode, String picKey, String audioKeys) {
        setString("docCode", docCode);
        setString("picKey", picKey);
        setString("audioKeys", audioKeys);
    }
}
