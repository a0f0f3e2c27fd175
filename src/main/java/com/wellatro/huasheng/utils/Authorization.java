/*
 * Three permission kinds: ALBUM, NOTIFICATION and AUDIO.
 */
package com.wellatro.huasheng.utils;

/**
 * 权限枚举
 */

public enum Authorization {
    ALBUM,
    NOTIFICATION,
    AUDIO,
}
