/*
 * Wraps a single Error in a new list and pairs it with a device code. Each call therefore returns
 * a NetworkError holding exactly one entry.
 */
package com.wellatro.huasheng.models;

import java.util.LinkedList;
import java.util.List;

public class ModelFactory {

    public static NetworkError createNetworkModel(String deviceCode, String error_time, String network_type, String reason, String location) {

        Error error = new Error(error_time, network_type, reason,location);
        List<Error> infoList = new LinkedList<>();
        infoList.add(error);

        return new NetworkError(deviceCode,infoList);
    }

}
