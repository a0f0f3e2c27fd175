/*
 * Turns an HTTP response body into a bean: checkResponse looks at the status code, and parse logs
 * the body and hands it to sendSuccessBean. sendSuccessBean gets an org.json view of the text from
 * JsonHelper, then binds the same string to resultClass with fastjson.
 */
package com.wellatro.huasheng.network.parser;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.wellatro.huasheng.utils.JsonHelper;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class ResponseCastJsonParser implements ResponseParser {
    private boolean isOk;

    @Override
    public void checkResponse(UriRequest request) throws Throwable {
        // Only records a non-200 status in isOk; nothing is thrown here.
        int responseCode = request.getResponseCode();
        if (responseCode != 200) {
            isOk = false;
        }
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        Log.e(resultClass.getName(), result);
        return sendSuccessBean(result, resultClass);
    }

    public Object sendSuccessBean(String result, Class<?> resultClass) {
        Object object = null;
        JSONObject jsonObject = JsonHelper.stringToJson(result.toString());
        if ((Object) jsonObject instanceof JSONArray) {
            object = JSON.parseArray(result.toString(), resultClass);
        } else if (jsonObject instanceof JSONObject) {
            object = JSON.parseObject(result.toString(), resultClass);
        }
        // object stays null when stringToJson gives anything other than a JSONObject, including
        // null, so callers can get null back.
        return object;
    }
}
