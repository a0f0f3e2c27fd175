/*
 * Groups error records under a device code. The constructor replaces the initial empty list with
 * whatever list it is given.
 */
package com.wellatro.huasheng.models;

import java.util.LinkedList;
import java.util.List;

/**
 * 网络数据模型
 */
public class NetworkError {

    public String deviceCode;
    public List<Error> errorInfo = new LinkedList<>();


    public NetworkError(String deviceCode, List<Error> errorInfo) {
        this.deviceCode = deviceCode;
        this.errorInfo = errorInfo;
    }

}
