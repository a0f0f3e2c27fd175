/*
 * Reply model for user info: data carries the integers grade and up_grade and a double money.
 * ResponseCastJsonParser is declared as its parser.
 */
package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.base.BaseResponse;
import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = ResponseCastJsonParser.class)
public class GetUserInfoResponse extends BaseResponse {
    public Data data;
    public class Data{
        public int grade;
        public int up_grade;
        public double money;
    }
}
