package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 不带数据的正常响应
 */
@HttpResponse(parser = ResponseCastJsonParser.class)
public class NormalResponse extends BaseResponse {

}
