/*
 * Carries a single fileCode string inside data, next to the inherited code and message; parsed by
 * ResponseCastJsonParser.
 */
package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 上传文件信息
 */
@HttpResponse(parser = ResponseCastJsonParser.class)
public class UploadFileInfoResponse extends BaseResponse {
    public Data data;

    public class Data {
        public String fileCode;
    }
}
