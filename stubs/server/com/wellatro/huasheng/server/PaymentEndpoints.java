/*
 * Server stand-in: creator accounts: SMS codes, sign-up and login, WeChat binding, grades and prices.
 * An SMS code is issued to a number and checked at login; an account is bound to WeChat only when
 * bind() is called (as the official account would on a scan); grade, price cap and upgrade come
 * from the grade table and what the account holds.
 */
package com.wellatro.huasheng.server;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PaymentEndpoints {

    /** A creator account. */
    static class Account {
        String mobile, nickname, userCode;
        int grade = 1;
        boolean bound;
    }

    /** what the app shows for a wrong SMS code, and for an account not bound yet */
    public static final String WRONG_CODE = "验证码错误", NOT_BOUND = "尚未绑定微信，请扫码关注";

    /** price cap and share plan (1 = available) of grades 1, 2, 3 */
    private static final String[] CAPS = {"5", "20", "50"};
    private static final int[] SHARE_PLANS = {2, 1, 1};

    /** the last SMS sent to each number: the code it carries, until it is used */
    private static final Map<String, String> sms = new ConcurrentHashMap<>();
    private static final Map<String, Account> byMobile = new ConcurrentHashMap<>();
    private static final Map<String, Account> byCode = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** @return the code of the SMS last sent to the number (as the phone shows it), or null */
    public static String sms(String mobile) {
        return sms.get(mobile);
    }

    /** The creator of this number scanned the official account's QR code in WeChat. */
    public static void bind(String mobile) {
        byMobile.get(mobile).bound = true;
    }

    static void register(final StubServer server) {
        // VerifyMobileRequest: sends a new code to the number
        server.route("/UserList/verifyMobile", request -> {
            String mobile = request.get("mobile");
            if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
                return StubServer.answer(2001, "手机号格式不正确", null);
            }
            sms.put(mobile, String.format("%06d", random.nextInt(1000000)));
            return StubServer.answer(1, "验证码已发送", null);
        });
        // RegisterRequest: 2007 = not registered (send a nickname to sign up); 1 = signed up,
        // 1001 = logged in but not bound to WeChat, 1000 = logged in and bound
        server.route("/UserList/userRegLogin", request -> {
            String mobile = request.get("mobile");
            String code = request.get("code");
            if (mobile == null || code == null || !code.equals(sms.get(mobile))) {
                return StubServer.answer(2002, WRONG_CODE, null);
            }
            Account account = byMobile.get(mobile);
            int answer;
            if (account == null) {
                String nickname = request.get("nickname");
                if (nickname == null || nickname.isEmpty()) {
                    return StubServer.answer(2007, "该手机号未注册", null);
                }
                account = new Account();
                account.mobile = mobile;
                account.nickname = nickname;
                account.userCode = "U" + (byCode.size() + 1) + Integer.toHexString(random.nextInt(0x10000));
                byMobile.put(mobile, account);
                byCode.put(account.userCode, account);
                answer = 1;
            } else {
                answer = account.bound ? 1000 : 1001;
            }
            sms.remove(mobile);
            return StubServer.answer(answer, answer == 1 ? "注册成功" : "登录成功",
                    StubServer.map("userCode", account.userCode));
        });
        // VerifyBindWeixinRequest: 1000 once the account is bound to WeChat
        server.route("/UserList/getUserState", request -> {
            Account account = account(request);
            if (account == null) {
                return StubServer.answer(2005, "用户不存在", null);
            }
            return account.bound ? StubServer.answer(1000, "已绑定微信", null)
                    : StubServer.answer(1001, NOT_BOUND, null);
        });
        // PersonalInfoRequest: grade, price cap, and whether a higher grade exists (up_grade 2: none)
        server.route("/UserList/getUserInfo", request -> {
            Account account = account(request);
            if (account == null || !account.bound) {
                return StubServer.answer(2005, "用户不存在或未绑定", null);
            }
            return StubServer.answer(1, "ok", StubServer.map("grade", account.grade,
                    "money", new BigDecimal(CAPS[account.grade - 1]),
                    "up_grade", account.grade < CAPS.length ? 1 : 2));
        });
        // UpgradeUserRequest: from the grade the app shows to the next one
        server.route("/UserList/upGrade", request -> {
            Account account = account(request);
            if (account == null || !account.bound || !String.valueOf(account.grade).equals(request.get("grade"))
                    || account.grade >= CAPS.length) {
                return StubServer.answer(2006, "无法升级", null);
            }
            account.grade++;
            return StubServer.answer(1, "升级成功", StubServer.map("grade", account.grade,
                    "money", new BigDecimal(CAPS[account.grade - 1])));
        });
        // GetLevelHelpRequest: the grade table
        server.route("/UserList/getUserPercent", request -> {
            List<Object> info = new ArrayList<>();
            for (int i = 0; i < CAPS.length; i++) {
                info.add(StubServer.map("grade", (i + 1) + "级", "sharePlan", SHARE_PLANS[i],
                        "money", CAPS[i] + "元", "R", 255, "G", 103 + 40 * i, "B", 1));
            }
            return StubServer.answer(1, "ok", StubServer.map("title",
                    StubServer.map("grade", "等级", "sharePlan", "分享方案", "money", "单价上限"), "info", info));
        });
    }

    /** @return the account of the user code, or null */
    static Account account(String userCode) {
        return userCode == null ? null : byCode.get(userCode);
    }

    private static Account account(StubServer.Request request) {
        String userCode = request.get("userCode");
        return userCode == null ? null : byCode.get(userCode);
    }
}
