/*
 * Carries a userCode string inside data, next to the inherited code and message; parsed by
 * ResponseCastJsonParser.
 */
package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 注册用户
 */
@HttpResponse(parser = ResponseCastJsonParser.class)
public class PtorRegisterResponse extends BaseResponse {
    public Data data;

    public class Data {
        public String userCode;
    }
}
