/*
 * Download states with the int each one is stored as in the state column.
 */
package com.wellatro.huasheng.network.download;

/**
 * The state of a received file's download, stored as its value.
 */
public enum DownloadState {
    WAITING(0), STARTED(1), FINISHED(2), STOPPED(3), ERROR(4);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Any stored value without a state, such as 7, reads as STOPPED.
     */
    public static DownloadState valueOf(int value) {
        for (DownloadState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return STOPPED;
    }
}
