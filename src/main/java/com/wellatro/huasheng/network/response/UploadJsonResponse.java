/*
 * Carries a single docCode string inside data, next to the inherited code and message; parsed by
 * ResponseCastJsonParser.
 */
package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 上传json文件的响应
 */
@HttpResponse(parser = ResponseCastJsonParser.class)
public class UploadJsonResponse extends BaseResponse {
    public Data data;

    public class Data {
        public String docCode;
    }
}
