/*
 * Base of every request class here. The protected constructor adds app_version to each body, and
 * setString and setFile simply forward to addBodyParameter.
 */
package com.wellatro.huasheng.network.request;

import org.xutils.http.RequestParams;

public class BaseRequest extends RequestParams{
    protected BaseRequest(){
        addBodyParameter("app_version", "204");
    }

    public void setString(String key, String value){
        addBodyParameter(key, value);
    }

    public void setFile(String key, Object value, String contentType, String fileName){
        addBodyParameter(key, value, contentType, fileName);
    }
}
