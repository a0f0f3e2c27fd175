/*
 * Collects a document's share settings into one body for the share-link endpoint. The two booleans
 * become integer text; every other value passes through as given.
 */
package com.wellatro.huasheng.network.request;

import com.wellatro.huasheng.network.HttpParamsBuilder;
import com.wellatro.huasheng.utils.Util;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(
        path = "s=/DocPage/getShareLinkToFriends/version/204",
        host = "https://api.notes-app.example/api.php",
        builder = HttpParamsBuilder.class
)
public class ShareLinkRequest extends BaseRequest {
    public ShareLinkRequest(String docCode, String title, boolean burnAfterRead,
                            boolean noticeAfterRead, String payRead, String commissionRate, String sharePlan,
                            String tryRead, String price, String market) {
        setString("docCode",docCode);
        setString("title", title);
        // Appending an empty string turns the int from Util.booleanCastInt into its decimal text.
        setString("burnAfterRead", Util.booleanCastInt(burnAfterRead) + "");
        setString("noticeAfterRead", Util.booleanCastInt(noticeAfterRead) + "");//传0为不推送，传1为推送
        setString("payRead",payRead);
        // The body key is spelled commisionRate and market is sent as inMarket, so these keys, not
        // the parameter names, are what the server receives.
        setString("commisionRate", commissionRate);
        setString("sharePlan",sharePlan);
        setString("tryRead",tryRead);
        setString("price",price);
        setString("inMarket",market);
    }
}
