/*
 * Data carries deviceCode, dev_language, token and a string code that is separate from the
 * inherited integer code; parsed by ResponseCastJsonParser.
 */
package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 获取设备token
 */
@HttpResponse(parser = ResponseCastJsonParser.class)
public class TokenResponse extends BaseResponse {
    public Data data;

    public class Data {
        public String deviceCode;
        public String code;
        public String dev_language;
        public String token;
    }
}
