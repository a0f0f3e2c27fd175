/*
 * The data object holds its own string code and dev_language, separate from the inherited integer
 * code; parsed by ResponseCastJsonParser.
 */
package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ResponseCastJsonParser.class)
public class EditDeviceResponse extends BaseResponse {
    public Data data;

    public class Data {
        public String code;
        public String dev_language;
    }
}
