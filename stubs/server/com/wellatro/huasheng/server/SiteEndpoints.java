/*
 * Server stand-in: the web pages the app opens, and feedback.
 * The ad page offers paid reading through the app's JS bridge (HuashengOpen.open()); the income page
 * shows the account of the user code in its path; feedback is kept as it was sent.
 */
package com.wellatro.huasheng.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Registers routes that serve fixed HTML pages through page(), an income page that gives 404
 * unless the user code after the prefix names an account, and feedback that is kept in the shared
 * list only when its content is not blank.
 */
public class SiteEndpoints {

    /** feedback received: deviceCode, email and content of each */
    public static final List<Map<String, Object>> feedback = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    static void register(final StubServer server) {
        // SystemFragment's ad page
        server.route("/Index/android_ad", request -> page("付费阅读",
                "<p>把你的文档设为付费阅读，分享即可获得收入。</p>"
                        + "<button onclick=\"window.HuashengOpen.open()\">开通付费阅读</button>"));
        // the creator's income page: /UserList/income/userCode/{userCode}
        server.route("/UserList/", request -> {
            String prefix = "/UserList/income/userCode/";
            PaymentEndpoints.Account account = request.route.startsWith(prefix)
                    ? PaymentEndpoints.account(request.route.substring(prefix.length())) : null;
            if (account == null) {
                return new StubServer.Response(404, "text/plain", "no such user".getBytes(StandardCharsets.UTF_8));
            }
            return page("我的收入", "<p>" + account.nickname + "（" + account.grade + "级）</p><p>累计收入：0.00元</p>");
        });
        // the user agreement shown at sign-up
        server.route("/index.html", request -> page("用户协议", "<p>创作者用户协议</p>"));
        // CommemtRequestBean
        server.route("/Device/feedback", request -> {
            String content = request.get("content");
            if (content == null || content.trim().isEmpty()) {
                return StubServer.answer(0, "反馈内容为空", null);
            }
            feedback.add(StubServer.map("deviceCode", request.get("deviceCode"),
                    "email", request.get("email"), "content", content));
            return StubServer.answer(1, "感谢反馈", null);
        });
    }

    private static StubServer.Response page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1>" + body + "</body></html>";
        return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
