/*
 * Server stand-in: files sent from a computer. editDeviceToken gives each registered device its code
 * (the one the user types on the computer) and keeps the push token the device sent; a computer sends
 * a file to a code (send), the server keeps it, serves it under a link of its own and pushes that link
 * to the token kept for that code.
 */
package com.wellatro.huasheng.server;

import com.alibaba.fastjson.JSON;

import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileEndpoints {

    /** code → the push token its device sent last */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** device code → its code */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** the files computers sent, by their download path */
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static StubServer server;

    static void register(final StubServer server) {
        FileEndpoints.server = server;
        // EditDeviceRequest: a device registered by uploadDeviceInfoGetToken gets its code
        server.route("/DocPage/editDeviceToken", request -> {
            String device = request.get("deviceCode");
            if (server.devices.values().stream().noneMatch(d -> d.get("deviceCode").equals(device))) {
                return StubServer.answer(0, "unknown device", null);
            }
            String code = codes.computeIfAbsent(device, d -> String.valueOf(600001 + codes.size()));
            tokens.put(code, request.get("deviceToken"));
            return StubServer.answer(1, "ok", StubServer.map("code", code, "dev_language", request.get("language")));
        });
        // the download of a file a computer sent
        server.route("/download/", request -> {
            byte[] data = files.get(request.route);
            return data == null
                    ? new StubServer.Response(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8))
                    : new StubServer.Response(200, "application/octet-stream", data);
        });
    }

    /**
     * A computer sends a file to the device with the code: the server keeps it for download.
     *
     * @return the push message for the device's token, {token, extra: {type, downLink, fileName, fileMd5}}
     */
    public static String send(String code, String fileName, byte[] data) throws Exception {
        String token = tokens.get(code);
        if (token == null) {
            throw new IllegalArgumentException("no device has the code " + code);
        }
        String path = "/download/" + (files.size() + 1) + "/" + fileName;
        files.put(path, data);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        return JSON.toJSONString(StubServer.map("token", token, "extra", StubServer.map("type", 1,
                "downLink", server.url() + new URI(null, null, path, null).toASCIIString(), "fileName", fileName,
                "fileMd5", md5)));
    }
}
