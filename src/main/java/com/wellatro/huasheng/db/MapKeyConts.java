/*
 * String keys for a HashMap that carries one path point: start and end coordinates, color, an up
 * flag, size, wid and begin time, the same set of values SpeakPathTable stores.
 */
package com.wellatro.huasheng.db;

public class MapKeyConts {
    public static final String SX_MAP_KEY = "sx";
    public static final String SY_MAP_KEY = "sy";
    public static final String EX_MAP_KEY = "ex";
    public static final String EY_MAP_KEY = "ey";
    public static final String COLOR_MAP_KEY = "color";
    public static final String ISUP_MAP_KEY = "isUp";
    public static final String SIZE_MAP_KEY = "size";
    public static final String WID_MAP_KEY = "wid";
    /**
     * The key is "beginTime", while SpeakPathTable's column is "begintime".
     */
    public static final String BG_MAP_KEY = "beginTime";
}
