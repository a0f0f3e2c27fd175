package com.wellatro.huasheng.utils;

import android.os.Handler;

import com.gauss.recorder.SpeexPlayer;

/**
 * 音频管理器
 */


public class AudioManager {

    /**
     * Lazy singleton with no synchronization, so call it from a single thread.
     */
    public static AudioManager instance;
    //音频播放器
    private static SpeexPlayer splayer = null;
    // Handler told when the loaded file ends
    private Handler handler;

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    private AudioManager() {
        // splayer is static and replaced on each construction, which only happens once through
        // getInstance.
        splayer = new SpeexPlayer();
    }

    public void play(String uri, int track, Handler handler) {
        // The same uri from the same caller toggles pause and resume, while a different uri or
        // caller loads and starts that file, so the end is told to that caller's handler.
        // Both branches below do the same thing.
        if (splayer.getFileName() != null && splayer.getFileName().equals(uri) && handler == this.handler) {
            if (splayer.isPlay()) {
                splayer.pauseOrPlay();
            } else {
                splayer.pauseOrPlay();
            }
        } else {
            this.handler = handler;
            splayer.setFile(uri, handler, track);
            splayer.pauseOrPlay();
        }
    }

    public void initFile(String uri, Handler handler) {
        // Loads a file with track 0 without starting playback.
        this.handler = handler;
        splayer.setFile(uri, handler, 0);
    }

    public void playOrPause() {
        splayer.pauseOrPlay();
    }

    public void stop() {
        if (splayer != null) {
            splayer.stopPlay();
        }
    }

    public boolean isPlay() {
        return splayer.isPlay();
    }
}
