/*
 * Carries a HashMap from string keys to string lists, plus a separate list of group names; a
 * HashMap keeps no key order of its own.
 */
package com.wellatro.huasheng.event;

import java.util.HashMap;
import java.util.List;

public class OpenPicGroupSelectEvent {
    public HashMap<String, List<String>> groupMap;
    public List<String> groupNames;

    public OpenPicGroupSelectEvent(HashMap<String, List<String>> groupMap, List<String> groupNames) {
        this.groupMap = groupMap;
        this.groupNames = groupNames;
    }
}
