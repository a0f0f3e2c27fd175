/*
 * Response payload exposing id, token, path and encrypt as public String fields beyond the base
 * ones.
 */
package com.wellatro.huasheng.netbase.responsebean;

import com.wellatro.huasheng.netbase.BaseResponseBean;

public class UploadInfoResponseBean extends BaseResponseBean {

    public String id;
    public String token;
    public String path;
    public String encrypt;
}
