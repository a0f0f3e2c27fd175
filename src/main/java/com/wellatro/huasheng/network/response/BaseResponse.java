/*
 * Status code and message fields that the response classes here extend.
 */
package com.wellatro.huasheng.network.response;

/**
 * 响应结果的基类
 */

public class BaseResponse {
    public int code;
    public String message;
}
