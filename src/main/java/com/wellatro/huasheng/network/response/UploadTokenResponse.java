/*
 * Carries a single token string inside data, next to the inherited code and message; parsed by
 * ResponseCastJsonParser.
 */
package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 获取上传token
 */
@HttpResponse(parser = ResponseCastJsonParser.class)
public class UploadTokenResponse extends BaseResponse {
    public Data data;

    public class Data {
        public String token;
    }
}
