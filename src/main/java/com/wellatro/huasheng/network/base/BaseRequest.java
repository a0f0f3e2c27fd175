/*
 * Base for the request parameter classes: every instance starts with an app_version body
 * parameter, and subclasses add fields through setString and setFile, which forward to
 * addBodyParameter.
 */
package com.wellatro.huasheng.network.base;

import org.xutils.http.RequestParams;

public class BaseRequest extends RequestParams {
    /**
     * Protected, so only subclasses create instances.
     */
    protected BaseRequest() {
        //设置APP版本号
        addBodyParameter("app_version", "204");
    }

    //设置参数
    public void setString(String key, String value) {
        addBodyParameter(key, value);
    }

    public void setFile(String key, Object file, String contentType, String fileName) {
        addBodyParameter(key, file, contentType, fileName);
    }

}
