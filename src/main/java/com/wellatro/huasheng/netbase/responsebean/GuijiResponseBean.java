/*
 * Response payload carrying one onlyId string beyond the base response fields.
 */
package com.wellatro.huasheng.netbase.responsebean;

import com.wellatro.huasheng.netbase.BaseResponseBean;

public class GuijiResponseBean extends BaseResponseBean {

    public String onlyId;

}
