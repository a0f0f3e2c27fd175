/*
 * Stand-in for the Speex player library (a native codec and the audio output, not rebuilt): a plain
 * device. It "plays" a file written by the SpeexRecorder stand-in by waiting out the file's length,
 * read from its WAV header, on its own thread; pauseOrPlay starts, pauses and resumes, stopPlay
 * stops and rewinds. When the end is reached it rewinds and sends a message to the handler given to
 * setFile, or calls the finish listener given to it with the caller's position. A file it cannot
 * read has length 0, so it ends at once.
 */
package com.gauss.recorder;

import android.os.Handler;

import java.io.IOException;
import java.io.RandomAccessFile;

public class SpeexPlayer {

    private final Object lock = new Object();
    private String fileName;
    private Handler handler;
    private AudioPlayFinishListener finishListener;
    private int listenerPosition;
    private long startMillis;
    private long lengthMillis;
    private long positionMillis;
    private boolean isPlay;
    private Thread playThread;

    /** Loads a file; track is the position, in ms, that playing starts from. */
    public void setFile(String fileName, Handler handler, int track) {
        stopPlay();
        synchronized (lock) {
            this.fileName = fileName;
            this.handler = handler;
            this.finishListener = null;
            this.startMillis = track;
            this.positionMillis = track;
            this.lengthMillis = readLengthMillis(fileName);
        }
    }

    /** Loads a file from its start; position is handed back to the listener when it ends. */
    public void setFile(String fileName, AudioPlayFinishListener listener, int position) {
        setFile(fileName, (Handler) null, 0);
        synchronized (lock) {
            finishListener = listener;
            listenerPosition = position;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isPlay() {
        synchronized (lock) {
            return isPlay;
        }
    }

    /** Paused: started and not yet at its end or stopped. */
    public boolean isPause() {
        synchronized (lock) {
            return !isPlay && playThread != null;
        }
    }

    public void pauseOrPlay() {
        synchronized (lock) {
            if (isPlay) {
                isPlay = false;
            } else if (fileName != null) {
                isPlay = true;
                if (playThread == null) {
                    playThread = new Thread(new PlayRunnable(), "SpeexPlayer");
                    playThread.start();
                }
            }
            lock.notifyAll();
        }
    }

    public void stopPlay() {
        synchronized (lock) {
            isPlay = false;
            positionMillis = startMillis;
            if (playThread != null) {
                playThread.interrupt();
                playThread = null;
            }
            lock.notifyAll();
        }
    }

    private class PlayRunnable implements Runnable {
        @Override
        public void run() {
            Handler finishHandler;
            AudioPlayFinishListener listener;
            int position;
            synchronized (lock) {
                Thread me = Thread.currentThread();
                long last = System.currentTimeMillis();
                boolean wasPlaying = false;
                try {
                    while (true) {
                        if (playThread != me) {
                            return;
                        }
                        long now = System.currentTimeMillis();
                        if (wasPlaying) {
                            positionMillis += now - last;
                        }
                        last = now;
                        wasPlaying = isPlay;
                        if (isPlay && positionMillis >= lengthMillis) {
                            break;
                        }
                        if (isPlay) {
                            lock.wait(Math.max(1, Math.min(20, lengthMillis - positionMillis)));
                        } else {
                            lock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    return;
                }
                isPlay = false;
                positionMillis = startMillis;
                playThread = null;
                finishHandler = handler;
                listener = finishListener;
                position = listenerPosition;
            }
            if (finishHandler != null) {
                finishHandler.sendEmptyMessage(0);
            }
            if (listener != null) {
                listener.finish(position);
            }
        }
    }

    public interface AudioPlayFinishListener {
        void finish(int position);
    }

    /** Length of a PCM WAV file in ms, from its header; 0 for a file that cannot be read as one. */
    private static long readLengthMillis(String fileName) {
        if (fileName == null) {
            return 0;
        }
        try (RandomAccessFile file = new RandomAccessFile(fileName, "r")) {
            byte[] h = new byte[SpeexRecorder.HEADER_SIZE];
            file.readFully(h);
            if (h[0] != 'R' || h[1] != 'I' || h[2] != 'F' || h[3] != 'F') {
                return 0;
            }
            long byteRate = readInt(h, 28);
            long dataSize = Math.min(readInt(h, 40), file.length() - SpeexRecorder.HEADER_SIZE);
            return byteRate <= 0 ? 0 : dataSize * 1000 / byteRate;
        } catch (IOException e) {
            return 0;
        }
    }

    private static long readInt(byte[] b, int off) {
        return (b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16
                | (b[off + 3] & 0xffL) << 24;
    }
}
