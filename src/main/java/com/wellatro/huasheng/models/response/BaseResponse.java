/*
 * Generic response envelope: a code, a message and a typed data payload.
 */
package com.wellatro.huasheng.models.response;

/**
 * BaseResponse
 */
public class BaseResponse<T> {
    public String code;
    public T data;
    public String message;
}
