package com.wellatro.huasheng.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations of the documents and received files.
 */
public class FileUtil {

    public static final int PDF_FILE_TYPE = 0;
    public static final int PPT_FILE_TYPE = 1;
    public static final int PPTX_FILE_TYPE = 2;

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static void CreateDir(String path) {
        new File(path).mkdirs();
    }

    /**
     * Copies src to dest, making dest's folder; a missing src copies nothing.
     */
    public static void copyFile(String src, String dest) {
        File to = new File(dest);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the file to the media store, so it shows in the album.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * @param ext a file name extension
     * @return 0 pdf, 1 ppt, 2 pptx, -1 anything else
     */
    public static int getFileType(String ext) {
        switch (ext.toLowerCase()) {
            case "pdf":
                return PDF_FILE_TYPE;
            case "ppt":
                return PPT_FILE_TYPE;
            case "pptx":
                return PPTX_FILE_TYPE;
            default:
                return -1;
        }
    }
}
