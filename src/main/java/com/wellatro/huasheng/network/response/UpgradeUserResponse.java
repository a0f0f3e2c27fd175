/*
 * Data gives an integer grade and a money amount as BigDecimal, which keeps decimal values exact;
 * parsed by ResponseCastJsonParser.
 */
package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import java.math.BigDecimal;

import org.xutils.http.annotation.HttpResponse;

/**
 * 升级
 */
@HttpResponse(parser = ResponseCastJsonParser.class)
public class UpgradeUserResponse extends BaseResponse {
    public Data data;

    public class Data {
        public int grade;
        public BigDecimal money;
    }
}
