/*
 * Adds a size field, held as a string, to the inherited code and message; xUtils parses it with
 * ResponseCastJsonParser.
 */
package com.wellatro.huasheng.network.response;

import com.wellatro.huasheng.network.parser.ResponseCastJsonParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 评论
 */
@HttpResponse(parser = ResponseCastJsonParser.class)
public class CommentResponseBean extends BaseResponse {
    public String size;
}
