/*
 * Wraps a single SpeexPlayer behind a lazily created singleton. play() either starts a new file or
 * toggles pause on the current one, and it logs each action through UmengCount. initFile() loads a
 * file without starting it.
 */
package com.wellatro.huasheng.utils;

import android.os.Handler;

import com.gauss.recorder.SpeexPlayer;

public class PlayAudioManager {
    /**
     * Static and created in the constructor, so all callers share one player and one current file.
     */
    private static SpeexPlayer splayer = null;

    public static PlayAudioManager instance;

    public static PlayAudioManager getInstance() {
        if (instance == null)
            instance = new PlayAudioManager();
        return instance;
    }

    private PlayAudioManager() {
        splayer = new SpeexPlayer();
    }

    public void play(String fileName, int playerPosition, Handler handler) {
        // If the file is the one already loaded, this toggles pause or resume. Any other file,
        // including the first call when no name is set yet, is loaded at playerPosition and then
        // started.
        if (splayer.getFileName() != null && splayer.getFileName().equals(fileName)) {

            if (splayer.isPlay()) {
                UmengCount.umengOnEvent(UmengCount.soundEventId, UmengCount.playKey, UmengCount.playKey_pause);//暂停
                splayer.pauseOrPlay();
            } else {
                UmengCount.umengOnEvent(UmengCount.soundEventId, UmengCount.playKey, UmengCount.playKey_replay);//恢复
                splayer.pauseOrPlay();
            }
        } else {
            UmengCount.umengOnEvent(UmengCount.soundEventId, UmengCount.playKey, UmengCount.playKey_play);//开始
            splayer.setFile(fileName, handler, playerPosition);
            splayer.pauseOrPlay();
        }
    }

    public void initFile(String fileName, Handler handler) {
        splayer.setFile(fileName, handler, 0);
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
