/*
 * Data gives grade and up_grade as integers and money as a BigDecimal, so decimal amounts stay
 * exact; parsed by ResponseCastJsonParser.
 */
package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import java.math.BigDecimal;

import org.xutils.http.annotation.HttpResponse;

/**
 * 获取用户信息
 */
@HttpResponse(parser = ResponseCastJsonParser.class)
public class UserInfoResponse extends BaseResponse {
    public Data data;

    public class Data {
        public int grade;
        public BigDecimal money;
        public int up_grade;
    }
}
