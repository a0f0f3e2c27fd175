/*
 * Response payload carrying a single link string beyond the base response fields.
 */
package com.wellatro.huasheng.netbase.responsebean;

import com.wellatro.huasheng.netbase.BaseResponseBean;

public class GetShareLinkResponseBean extends BaseResponseBean {

    public String link;
}
