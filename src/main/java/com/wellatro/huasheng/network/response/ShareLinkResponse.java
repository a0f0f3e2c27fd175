/*
 * Data holds three string fields, qr_link, link and poster_qr, next to the inherited code and
 * message; parsed by ResponseCastJsonParser.
 */
package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 分享地址
 */
@HttpResponse(parser = ResponseCastJsonParser.class)
public class ShareLinkResponse extends BaseResponse {
    public Data data;

    public class Data {
        public String qr_link;
        public String link;
        public String poster_qr;
    }
}
