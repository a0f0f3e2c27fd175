/*
 * Response payload with index_num and link strings beyond the base response fields.
 */
package com.wellatro.huasheng.netbase.responsebean;

import com.wellatro.huasheng.netbase.BaseResponseBean;

public class UpLoadWorkResponseBean extends BaseResponseBean{

    public String index_num;
    public String link;
}
