/*
 * Records one failed request: when it happened, the network type, the cause and where it occurred.
 * Inside this package, the name Error refers to this class, not java.lang.Error.
 */
package com.wellatro.huasheng.models;

/**
 * 网络数据
 */
public class Error {

    public String error_time; //发生错误的上传日期
    public String network_type;//发生错误的网络类型
    public String reason;//接口出现的问题
    public String location;//接口是在手机的哪个位置发生的接口


    public Error(String error_time, String network_type, String reason, String location) {
        this.error_time = error_time;
        this.network_type = network_type;
        this.reason = reason;
        this.location = location;
    }
}
