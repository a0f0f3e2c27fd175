/*
 * Reply model for the share-link call, carrying link and qr_link strings in data.
 * ResponseCastJsonParser is declared as its parser.
 */
package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.base.BaseResponse;
import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ResponseCastJsonParser.class)
public class GetShareLinkResponse extends BaseResponse {
    public Data data;
    public class Data{
        public String link;
        public String qr_link;
    }
}
