/*
 * The fields are public, so fastjson fills them directly from matching JSON keys.
 */
package com.wellatro.huasheng.netbase;

/**
 * The fields every answer of the server carries: errcode ("0" for success) and its message.
 */
public class BaseResponseBean {

    public String errcode;
    public String info;
}
