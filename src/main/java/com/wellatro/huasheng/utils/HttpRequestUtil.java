/*
 * Sends the app's small status and survey calls through the shared OkHttpRequest instance, each
 * with a parameter map built from its arguments. The blocking survey methods turn the JSON reply
 * into a BaseResponse<Survey> and return null when the call fails. The async methods fire and
 * forget: their callbacks ignore failures and only close the response. getImage goes straight to
 * the instance's client so it can decode the raw byte stream into a Bitmap.
 */
package com.wellatro.huasheng.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.wellatro.huasheng.models.response.BaseResponse;
import com.wellatro.huasheng.models.response.Survey;
import com.wellatro.huasheng.network.OkHttpRequest;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequestUtil {
    private final static String TAG = HttpRequestUtil.class.getSimpleName();

    public static void postNetworkErrorAsync(String path, String deviceCode, String network_type, String reason, String location) {
        // Epoch seconds, not milliseconds: 12345678 ms becomes "12345".
        String error_time = String.valueOf(System.currentTimeMillis() / 1000);
        // A one-element list, so errorInfo carries a JSON array that holds a single error record.
        List<com.wellatro.huasheng.models.Error> errors = Arrays.asList(new com.wellatro.huasheng.models.Error(error_time, network_type, reason, location));
        String json = JSON.toJSONString(errors);
        // LinkedHashMap keeps the parameters in insertion order, deviceCode first and then
        // errorInfo.
        Map<String, String> requestBody = new LinkedHashMap<>();
        requestBody.put("deviceCode", deviceCode);
        requestBody.put("errorInfo", json);
        // Failures are dropped silently; a network error that can't be reported is simply lost.
        OkHttpRequest.instance().getAsync(path, requestBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is never read; closing the response releases its connection.
                response.close();
            }
        });
    }

    /**
     * Blocks until the reply arrives, so callers run it off the main thread. Both IO and JSON
     * errors are logged and turn into a null result.
     */
    public static BaseResponse<Survey> getSurvey(String path, String deviceCode) {
        BaseResponse<Survey> result = null;
        Map<String, String> parameters = new HashMap<>();
        parameters.put("deviceCode", deviceCode);
        try {
            String res = OkHttpRequest.instance().get(path, parameters);
            // The anonymous TypeReference subclass keeps the generic argument, so fastjson builds
            // data as a Survey and not as a plain map.
            result = JSON.parseObject(res, new TypeReference<BaseResponse<Survey>>() {
            });
        } catch (IOException | JSONException e) {
            Log.e(TAG, "getSurvey: " + e.getMessage());
        }
        return result;
    }


    /**
     * Blocking. Only IOException is caught here, so a malformed reply body throws JSONException to
     * the caller, while a network error returns null without logging.
     */
    public static BaseResponse<Survey> postSurveyClicks(String path, String surveyCode, String deviceCode, String location) {
        BaseResponse<Survey> result = null;
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("deviceCode", deviceCode);
        requestBody.put("surveyCode", surveyCode);
        requestBody.put("location", location);
        try {
            String res = OkHttpRequest.instance().postForm(path, requestBody);
            result = JSON.parseObject(res, new TypeReference<BaseResponse<Survey>>() {
            });
        } catch (IOException e) {
        }
        return result;
    }

    public static void postSurveyClicksAsync(String path, String surveyCode, String deviceCode, String location) {
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("deviceCode", deviceCode);
        requestBody.put("surveyCode", surveyCode);
        requestBody.put("location", location);
        OkHttpRequest.instance().postFormAsync(path, requestBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // A successful status is only logged; the body is discarded either way.
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: success");
                }
                response.close();
            }
        });
    }

    /**
     * Blocking, with the same error handling as postSurveyClicks; the shareTo target is sent under
     * the form key "desc".
     */
    public static BaseResponse<Survey> postSurveyShares(String path, String deviceCode, String surveyCode, String shareTo) {
        BaseResponse<Survey> result = null;
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("deviceCode", deviceCode);
        requestBody.put("surveyCode", surveyCode);
        requestBody.put("desc", shareTo);
        try {
            String res = OkHttpRequest.instance().postForm(path, requestBody);
            result = JSON.parseObject(res, new TypeReference<BaseResponse<Survey>>() {
            });
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * The template argument goes out as the "style" field; the reply is ignored.
     */
    public static void postPosterAsync(String path, String docCode, String template, String page) {
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("docCode", docCode);
        requestBody.put("style", template);
        requestBody.put("page", page);
        OkHttpRequest.instance().postFormAsync(path, requestBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                response.close();
            }
        });
    }

    public static void postUploadStatusAsync(String path, String docCode) {
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("docCode", docCode);
        // The upload duration is always reported as "0".
        requestBody.put("uploadDuration", "0");
        OkHttpRequest.instance().postFormAsync(path, requestBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Blocking. Returns null on an IOException, on a non-2xx status, or when BitmapFactory can't
     * decode the bytes.
     */
    public static Bitmap getImage(final String url) {
        Bitmap bitmap = null;
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            // The request is built here from the bare URL, so no extra parameters are added.
            okhttp3.Response response = OkHttpRequest.instance().client.newCall(request).execute();
            try {
                if (response.isSuccessful()) {
                    bitmap = BitmapFactory.decodeStream(response.body().byteStream());

                }
            } finally {
                // Closing in finally releases the connection after decoding, even when decoding
                // throws.
                response.close();
            }
        } catch (IOException e) {
            //获取图片失败，返回null
        }
        return bitmap;
    }
}
