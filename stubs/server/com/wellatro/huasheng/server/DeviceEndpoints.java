/*
 * Server stand-in: device registration and the app's network-error reports.
 */
package com.wellatro.huasheng.server;

import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.UUID;

class DeviceEndpoints {

    static void register(final StubServer server) {
        // TokenRequest: one device code per dev_device (a device that sends none is new each time),
        // a new token on each registration
        server.route("/DocPage/uploadDeviceInfoGetToken", request -> {
            String device = request.get("dev_device");
            if (device == null || device.isEmpty()) {
                device = UUID.randomUUID().toString();
            }
            Map<String, String> entry = server.devices.computeIfAbsent(device,
                    d -> new java.util.concurrent.ConcurrentHashMap<>());
            entry.putIfAbsent("deviceCode", "D" + Integer.toHexString(device.hashCode()) + server.devices.size());
            entry.put("token", ShareEndpoints.uploadToken());
            return StubServer.answer(1, "ok", StubServer.map("deviceCode", entry.get("deviceCode"),
                    "code", entry.get("deviceCode"), "dev_language", "zh", "token", entry.get("token")));
        });
        // HttpRequestUtil.postNetworkErrorAsync: errorInfo is a JSON array of errors
        server.route("/Stat/statNetworkError", request -> {
            for (Object error : JSON.parseArray(request.get("errorInfo"))) {
                Map<String, Object> record = StubServer.map("deviceCode", request.get("deviceCode"));
                record.putAll(JSON.parseObject(JSON.toJSONString(error)));
                server.networkErrors.add(record);
            }
            return StubServer.answer(1, "ok", null);
        });
    }
}
