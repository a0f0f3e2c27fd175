/*
 * Request bean for the token call; it adds no fields of its own, so only what BaseRequest and
 * HttpParamsBuilder supply is sent.
 */
package com.wellatro.huasheng.netbase.requestbean;

import com.wellatro.huasheng.network.HttpManager;
import com.wellatro.huasheng.network.HttpParamsBuilder;
import com.wellatro.huasheng.network.request.BaseRequest;

import org.xutils.http.annotation.HttpRequest;

/**
 * Asks for a token to upload a work's files to Qiniu.
 */
@HttpRequest(
        path = "s=/Upload/getQiniuToken",
        host = HttpManager.REQUEST_ROOT,
        builder = HttpParamsBuilder.class
)
public class GetQiniuTokenRequest extends BaseRequest {

    public GetQiniuTokenRequest() {
    }
}
