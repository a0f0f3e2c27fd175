/*
 * Server stand-in: published documents: the upload host (the Qiniu form upload, with the tokens the
 * device registration issues), the document details, share links, the share pages whose reads are
 * counted, read counts, the survey and the poster reports. Each answer comes from what was sent.
 */
package com.wellatro.huasheng.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class ShareEndpoints {

    /** upload tokens issued by the device registration; an upload must carry one */
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger codes = new AtomicInteger();

    /** files on the upload host: key → content */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * published documents: docCode → deviceCode, work (the details as sent, parsed), status, and once a
     * link was asked for, title, link and the share settings
     */
    public static final Map<String, Map<String, Object>> documents = new ConcurrentHashMap<>();
    /** reads of each document's share page: docCode → count */
    public static final Map<String, AtomicInteger> reads = new ConcurrentHashMap<>();
    /** the survey the server runs */
    public static final Map<String, Object> survey = StubServer.map("surveyCode", "S1",
            "title", "你觉得分享好用吗？", "url", "/survey/S1", "link", "/survey/S1?share=1");
    /** survey clicks (deviceCode, surveyCode, location) and shares (deviceCode, surveyCode, desc) */
    public static final List<Map<String, Object>> surveyClicks = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    public static final List<Map<String, Object>> surveyShares = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /** posters reported: docCode, style (the template), page */
    public static final List<Map<String, Object>> posters = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    /** @return a new upload token in Qiniu's shape, ak:sign:urlsafe-base64 of {scope, deadline} */
    static String uploadToken() {
        String policy = "{\"scope\":\"huasheng\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String token = "ak" + codes.incrementAndGet() + ":sign:"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        tokens.add(token);
        return token;
    }

    static void register(final StubServer server) {
        // the upload host: Qiniu's form upload (key, token, file), answered as Qiniu does
        server.route("/", request -> {
            byte[] file = request.files.get("file");
            // This checks only whether the token was issued. Qiniu also checks the token's
            // signature and refuses it once the policy's deadline has passed.
            if (!tokens.contains(String.valueOf(request.get("token")))) {
                return error(401, "bad token");
            }
            // A missing key is refused here, though Qiniu accepts a form upload without one and
            // then names the file by its hash.
            if (file == null || request.get("key") == null) {
                return error(400, "file or key not specified");
            }
            files.put(request.get("key"), file);
            // This is the url-safe Base64 of the bare SHA-1. Qiniu's hash, its etag, puts a prefix
            // byte before the SHA-1 of a small file.
            String hash = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(file));
            return StubServer.json(StubServer.map("hash", hash, "key", request.get("key")));
        });
        // UploadManager: the document's details; every file they name must be on the upload host
        server.route("/DocPage/uploadDocDetails", request -> {
            JSONObject work = JSON.parseObject(request.get("work"));
            if (work == null || !(work.get("page") instanceof JSONArray)) {
                return StubServer.answer(0, "work is missing", null);
            }
            for (Object page : work.getJSONArray("page")) {
                for (String list : new String[]{"photos", "sounds"}) {
                    Object items = ((JSONObject) page).get(list);
                    for (Object item : items instanceof JSONArray ? (JSONArray) items : new JSONArray()) {
                        String key = ((JSONObject) item).getString("key");
                        if (!files.containsKey(String.valueOf(key))) {
                            return StubServer.answer(0, "file not uploaded: " + key, null);
                        }
                    }
                }
            }
            String docCode = request.get("docCode");
            if (docCode == null || !documents.containsKey(docCode)) {
                docCode = "doc" + codes.incrementAndGet();
            }
            Map<String, Object> document = documents.computeIfAbsent(docCode, c -> new ConcurrentHashMap<>());
            document.put("deviceCode", String.valueOf(request.get("deviceCode")));
            document.put("work", work);
            document.put("status", "uploaded");
            return StubServer.answer(1, "ok", StubServer.map("docCode", docCode));
        });
        server.route("/DocPage/saveDocStatus", request -> {
            Map<String, Object> document = documents.get(String.valueOf(request.get("docCode")));
            if (document == null) {
                return StubServer.answer(0, "no such document", null);
            }
            document.put("status", "saved");
            return StubServer.answer(1, "ok", null);
        });
        // ShareLinkRequest: the link of a published document, its QR code and the poster's QR code
        server.route("/DocPage/getShareLinkToFriends", request -> {
            String docCode = request.get("docCode");
            Map<String, Object> document = documents.get(String.valueOf(docCode));
            if (document == null || !"saved".equals(document.get("status"))) {
                return StubServer.answer(0, "no such document", null);
            }
            for (String setting : new String[]{"title", "burnAfterRead", "noticeAfterRead", "payRead", "price"}) {
                if (request.get(setting) != null) {
                    document.put(setting, request.get(setting));
                }
            }
            document.put("link", server.url() + "/share/" + docCode);
            return StubServer.answer(1, "ok", StubServer.map("link", document.get("link"),
                    "qr_link", server.url() + "/qr/" + docCode + ".png",
                    "poster_qr", server.url() + "/qr/" + docCode + "-poster.png"));
        });
        // the share page a reader opens: each read is counted
        server.route("/share/", request -> {
            String docCode = request.route.substring("/share/".length());
            Map<String, Object> document = documents.get(docCode);
            if (document == null || document.get("link") == null) {
                return new StubServer.Response(404, "text/plain", "no such document".getBytes(StandardCharsets.UTF_8));
            }
            reads.computeIfAbsent(docCode, c -> new AtomicInteger()).incrementAndGet();
            return page(String.valueOf(document.get("title")), "<p>" + docCode + "</p>");
        });
        // the QR codes of a shared document's link, as images
        server.route("/qr/", request -> {
            String name = request.route.substring("/qr/".length()).replaceFirst("(-poster)?\\.png$", "");
            Map<String, Object> document = documents.get(name);
            if (document == null || document.get("link") == null) {
                return new StubServer.Response(404, "text/plain", "no such document".getBytes(StandardCharsets.UTF_8));
            }
            return new StubServer.Response(200, "image/png", image(String.valueOf(document.get("link"))));
        });
        // ReadNumRequest: the read counts of the device's published documents
        server.route("/Device/historyRecordList", request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> document : documents.entrySet()) {
                if (document.getValue().get("deviceCode").equals(request.get("deviceCode"))) {
                    AtomicInteger count = reads.get(document.getKey());
                    list.add(StubServer.map("docCode", document.getKey(), "pv", count == null ? 0 : count.get()));
                }
            }
            return StubServer.answer(1, "ok", list);
        });
        server.route("/Stat/getSurveyInfo", request -> StubServer.answer(1, "ok", StubServer.map(
                "surveyCode", survey.get("surveyCode"), "title", survey.get("title"),
                "url", server.url() + survey.get("url"), "link", server.url() + survey.get("link"))));
        server.route("/survey/", request -> page(String.valueOf(survey.get("title")), "<p>问卷</p>"));
        server.route("/Stat/subSurveyClick", request -> report(request, surveyClicks, "surveyCode", "location"));
        server.route("/Stat/subSurveyShare", request -> report(request, surveyShares, "surveyCode", "desc"));
        // PosterShareDialog: the poster made of a shared document
        server.route("/DocPage/subDocPosterInfo", request -> {
            Map<String, Object> document = documents.get(String.valueOf(request.get("docCode")));
            if (document == null || document.get("link") == null) {
                return StubServer.answer(0, "no such document", null);
            }
            posters.add(StubServer.map("docCode", request.get("docCode"), "style", request.get("style"),
                    "page", request.get("page")));
            return StubServer.answer(1, "ok", null);
        });
    }

    /** Keeps a survey click or share, if it names the survey the server runs. */
    private static StubServer.Response report(StubServer.Request request, List<Map<String, Object>> into,
                                              String code, String detail) {
        if (!survey.get("surveyCode").equals(request.get(code))) {
            return StubServer.answer(0, "no such survey", null);
        }
        into.add(StubServer.map("deviceCode", request.get("deviceCode"), code, request.get(code), detail, request.get(detail)));
        return StubServer.answer(1, "ok", null);
    }

    private static StubServer.Response error(int status, String message) {
        StubServer.Response json = StubServer.json(StubServer.map("error", message));
        return new StubServer.Response(status, json.contentType, json.body);
    }

    private static StubServer.Response page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1>" + body + "</body></html>";
        return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** @return a PNG of the text's QR code */
    private static byte[] image(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                image.setRGB(x, y, (code.get(x, y) ? Color.BLACK : Color.WHITE).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
