/*
 * Request bean for the share-link call; unlike the upload routes, its path carries a fixed version
 * segment.
 */
package com.wellatro.huasheng.netbase.requestbean;

import com.wellatro.huasheng.network.HttpManager;
import com.wellatro.huasheng.network.HttpParamsBuilder;
import com.wellatro.huasheng.network.request.BaseRequest;

import org.xutils.http.annotation.HttpRequest;

/**
 * Asks for the link that shares an uploaded work, with the title and text shown with it.
 */
@HttpRequest(
        path = "s=/DocPage/getShareLinkToFriends/version/204",
        host = HttpManager.REQUEST_ROOT,
        builder = HttpParamsBuilder.class
)
public class GetShareLinkRequestBean extends BaseRequest {

    /**
     * The three arguments are set as the docCode, title and content fields, under exactly those
     * names.
     */
    public GetShareLinkRequestBean(String docCode, String title, String content) {
        setString("docCode", docCode);
        setString("title", title);
        setString("content", content);
    }
}
