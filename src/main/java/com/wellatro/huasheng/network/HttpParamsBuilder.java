/*
 * xUtils hook that turns each annotated request bean into its URL and cache key; it adds no
 * parameters, signature or custom TLS settings of its own.
 */
package com.wellatro.huasheng.network;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.ParamsBuilder;

import javax.net.ssl.SSLSocketFactory;

/**
 * Builds a request's URL from its @HttpRequest: the host (api.php) and the path as its query
 * (s=/Controller/action/version/204). The common app_version parameter comes from BaseRequest.
 */
public class HttpParamsBuilder implements ParamsBuilder {

    @Override
    public String buildUri(RequestParams params, HttpRequest httpRequest) throws Throwable {
        // With the host resolved by HttpManager.serverUrl and path "s=/Upload/uploadInfo", the URL
        // becomes that server URL followed by "?s=/Upload/uploadInfo".
        return HttpManager.serverUrl(httpRequest.host()) + "?" + httpRequest.path();
    }

    @Override
    public String buildCacheKey(RequestParams params, String[] cacheKeys) {
        // The key joins the URL with the parameters' text form, so requests that differ in any
        // parameter get different keys.
        return params.getUri() + params.toString();
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() throws Throwable {
        return null;
    }

    @Override
    public void buildParams(RequestParams params) throws Throwable {
    }

    @Override
    public void buildSign(RequestParams params, String[] signs) throws Throwable {
    }
}
