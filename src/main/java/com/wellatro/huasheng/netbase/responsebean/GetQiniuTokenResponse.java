/*
 * Response payload with token and key strings beyond the base response fields.
 */
package com.wellatro.huasheng.netbase.responsebean;

import com.wellatro.huasheng.netbase.BaseResponseBean;

public class GetQiniuTokenResponse extends BaseResponseBean {

    public String token;
    public String key;
}
