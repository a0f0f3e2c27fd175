/*
 * Stand-in for the Speex recorder library (a microphone and a native codec, not rebuilt): a plain
 * device. Run on its own thread, it records from a silent microphone for as long as
 * setRecording(true) holds, writing an 8 kHz 16-bit mono PCM WAV file of silence, of the length it
 * ran, to the path it was given. The header is kept current after each block, so the file is a
 * whole audio file at any moment. Its handler gets what 1 once recording has started, or 0 when the
 * file cannot be written; the volume listener hears level 0 (silence) after each block.
 */
package com.gauss.recorder;

import android.os.Handler;

import java.io.IOException;
import java.io.RandomAccessFile;

public class SpeexRecorder implements Runnable {

    static final int SAMPLE_RATE = 8000;
    static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    static final int HEADER_SIZE = 44;
    private static final int BLOCK_MILLIS = 100;

    private final String fileName;
    private final Handler handler;
    private volatile boolean isRecording;
    private volatile OnMicVolumChangeListener onMicVolumChangeListener;

    public interface OnMicVolumChangeListener {
        void currentMicVolum(int currentVolum);
    }

    public SpeexRecorder(String fileName, Handler handler) {
        this.fileName = fileName;
        this.handler = handler;
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    public void setOnMicVolumChangeListener(OnMicVolumChangeListener listener) {
        this.onMicVolumChangeListener = listener;
    }

    @Override
    public void run() {
        RandomAccessFile file;
        try {
            file = new RandomAccessFile(fileName, "rw");
            file.setLength(0);
            writeHeader(file, 0);
        } catch (IOException e) {
            send(0);
            return;
        }
        send(1);
        long start = System.currentTimeMillis();
        long written = 0;
        try {
            while (isRecording) {
                try {
                    Thread.sleep(BLOCK_MILLIS);
                } catch (InterruptedException e) {
                    break;
                }
                written = writeUntilNow(file, start, written);
                OnMicVolumChangeListener listener = onMicVolumChangeListener;
                if (listener != null) {
                    listener.currentMicVolum(0);
                }
            }
            writeUntilNow(file, start, written);
        } catch (IOException e) {
            // the file keeps the blocks written so far, with a matching header
        } finally {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Appends the silent samples due since start and updates the header; returns the data size. */
    private long writeUntilNow(RandomAccessFile file, long start, long written) throws IOException {
        long due = (System.currentTimeMillis() - start) * BYTES_PER_SECOND / 1000 / 2 * 2;
        if (due > written) {
            file.seek(HEADER_SIZE + written);
            file.write(new byte[(int) (due - written)]);
            writeHeader(file, due);
            return due;
        }
        return written;
    }

    private void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private static void writeHeader(RandomAccessFile file, long dataSize) throws IOException {
        byte[] h = new byte[HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataSize));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1);                 // PCM
        putShort(h, 22, 1);                 // mono
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, BYTES_PER_SECOND);
        putShort(h, 32, 2);                 // block align
        putShort(h, 34, 16);                // bits per sample
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataSize);
        file.seek(0);
        file.write(h);
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }
}
