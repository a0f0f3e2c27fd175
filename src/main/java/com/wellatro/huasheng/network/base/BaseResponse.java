package com.wellatro.huasheng.network.base;

/**
 * Common reply envelope: every response subclass inherits this integer code and message beside its
 * own data field.
 */
public class BaseResponse {
    public int code;
    public String message;
}
