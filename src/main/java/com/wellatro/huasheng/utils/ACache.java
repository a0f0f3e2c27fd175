/*
 * Strings and serialized objects share one file layout, written by write and read back by read;
 * expired entries are removed only when they are read. Failed writes are only logged, and
 * unreadable or missing entries read as null, so callers treat null as absent.
 */
package com.wellatro.huasheng.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Key-value cache kept in files under the app's cache folder, one file a key. Each file holds the
 * deadline in ms (0 = none) and then the value; an expired value reads as absent and is removed.
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private File file(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // The digest is read as a positive number and written in hex, giving a flat file name
            // for any key.
            return new File(dir, new BigInteger(1, digest).toString(16));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void write(String key, byte[] value, long deadline) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
            out.writeLong(deadline);
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized byte[] read(String key) {
        if (key == null) {
            return null;
        }
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            long deadline = in.readLong();
            // The value is everything after the 8-byte deadline that write puts first.
            byte[] value = new byte[(int) f.length() - 8];
            in.readFully(value);
            // Example: put with saveTime 60 at time T sets T + 60000; a read at T + 60001 deletes
            // the file and returns null.
            if (deadline != 0 && System.currentTimeMillis() > deadline) {
                f.delete();
                return null;
            }
            return value;
        } catch (IOException e) {
            return null;
        }
    }

    public void put(String key, String value) {
        put(key, value, 0);
    }

    /**
     * @param saveTime seconds the value lives; 0 keeps it
     */
    public void put(String key, String value, int saveTime) {
        // A null value removes the key instead of storing anything.
        if (value == null) {
            remove(key);
            return;
        }
        // 1000L keeps the product in long range: 3,000,000 seconds times 1000 would overflow an
        // int. Zero or a negative saveTime keeps the value without a deadline.
        write(key, value.getBytes(StandardCharsets.UTF_8),
                saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0);
    }

    public String getAsString(String key) {
        byte[] value = read(key);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
            // A serialization failure leaves any earlier value of the key in place.
            return;
        }
        // bytes is read only after the object stream is closed, so everything it buffered has been
        // flushed. Objects are stored without a deadline.
        write(key, bytes.toByteArray(), 0);
    }

    public Object getAsObject(String key) {
        byte[] value = read(key);
        if (value == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(value))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Bytes that are not a serialized object, such as a stored string, or a class that
            // cannot be found also give null.
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        // true only when a file existed and was deleted.
        return file(key).delete();
    }
}
