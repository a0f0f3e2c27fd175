/*
 * Response payload carrying a size string beyond the base response fields.
 */
package com.wellatro.huasheng.netbase.responsebean;

import com.wellatro.huasheng.netbase.BaseResponseBean;

public class CommentResponseBean extends BaseResponseBean {

    public String size;
}
