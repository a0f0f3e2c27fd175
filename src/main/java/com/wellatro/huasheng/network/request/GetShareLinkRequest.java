/*
 * Puts a document's code, title and share settings into the body of the getShareLinkToFriends
 * call, one body parameter per constructor argument.
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.network.MyParamsBuilder;
import com.wellatro.huasheng.network.base.BaseRequest;
import com.wellatro.huasheng.utils.Util;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(host = "https://api.sketchnote.example/api.php", path = "s=/DocPage/getShareLinkToFriends/version/204", builder = MyParamsBuilder.class)
public class GetShareLinkRequest extends BaseRequest {
    public GetShareLinkRequest(String docCode, String title, boolean burnAfterRead, boolean noticeAfterRead, String payRead, String commssionRate, String sharePlan, String tryRead,String price,String market) {
        setString("docCode", docCode);
        setString("title", title);
        // Each boolean goes through Util.booleanCastInt, and the result is sent as text.
        setString("burnAfterRead", Util.booleanCastInt(burnAfterRead) + "");
        setString("noticeAfterRead", Util.booleanCastInt(noticeAfterRead) + "");
        setString("payRead", payRead);
        // Here the wire name differs from the argument: commssionRate is sent as commisionRate.
        // Below, market is sent as inMarket.
        setString("commisionRate", commssionRate);
        setString("sharePlan", sharePlan);
        setString("tryRead", tryRead);
        setString("price", price);
        setString("inMarket", market);
    }
}
