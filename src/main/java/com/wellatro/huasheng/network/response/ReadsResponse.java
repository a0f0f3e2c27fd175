/*
 * Data is a list in which each entry pairs a docCode with an integer pv; parsed by
 * ResponseCastJsonParser.
 */
package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 获取阅览量
 */
@HttpResponse(parser = ResponseCastJsonParser.class)
public class ReadsResponse extends BaseResponse {
    public List<Data> data;

    public class Data {
        public String docCode;
        public int pv;
    }
}
