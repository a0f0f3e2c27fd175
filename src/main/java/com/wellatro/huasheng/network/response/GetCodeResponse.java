package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 获取验证码
 */
@HttpResponse(parser = ResponseCastJsonParser.class)
public class GetCodeResponse extends BaseResponse {

}
