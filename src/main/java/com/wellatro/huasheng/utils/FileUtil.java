/*
 * Provides the file-system helpers for documents and received files: making and deleting folders,
 * copying files, resolving a Uri to a path, and adding files to the media store. The main path is
 * parserPdf. It loads a PDF with PdfBox, renders each page to a JPEG on disk and reports progress
 * through a Handler. It then stores the pages as Base64 text in BaseApplication.aCache, under a
 * key built from the folder and the name. getFileType maps an extension to one of the three type
 * constants.
 */
package com.wellatro.huasheng.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;

import com.wellatro.huasheng.BaseApplication;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * File operations of the documents and received files.
 */
public class FileUtil {

    /**
     * These are the values getFileType returns; any other extension gives -1.
     */
    public static final int PDF_FILE_TYPE = 0;
    public static final int PPT_FILE_TYPE = 1;
    public static final int PPTX_FILE_TYPE = 2;

    public static boolean deleteFile(String path) {
        // File.delete fails on a folder that still holds files, so folders go through DeleteFolder
        // instead. A null path returns false without touching the disk.
        return path != null && new File(path).delete();
    }

    public static void CreateDir(String path) {
        new File(path).mkdirs();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean DeleteFolder(String path) {
        // A plain file or a missing path lists as null, so the loop is skipped and only the final
        // delete runs.
        File[] children = path == null ? null : new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are emptied depth first, so each folder is already empty when its own
                // delete runs. The result of each child's delete is dropped; only the top path's
                // delete decides the return value.
                DeleteFolder(child.getPath());
            }
        }
        return deleteFile(path);
    }

    public static void createPhotoDir() {
        CreateDir(Constant.WORK_PHOTO_PATH);
    }

    /**
     * @return the file path of a file or media store Uri, null where it has none
     */
    public static String getPath(Context context, Uri uri) {
        // A file: Uri already carries the path. Any other Uri is queried for the MediaStore DATA
        // column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // No cursor, or a cursor with no row, gives null. The try-with-resources block closes
            // the cursor in every case.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Copies src to dest, making dest's folder; a missing src copies nothing.
     */
    public static void copyFile(String src, String dest) {
        File to = new File(dest);
        // A bare file name has no parent, so no folder is made for it.
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB blocks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // Any failure, including a missing src, is only printed, and the caller gets no
            // signal. A failure after dest was opened leaves dest partly written.
            e.printStackTrace();
        }
    }

    /**
     * Adds the file to the media store, so it shows in the album.
     */
    public static void scanFile(Context context, String path) {
        // The scan runs asynchronously. The null MIME types let the scanner infer the type from
        // the extension, and the null callback means completion is not reported.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * @param ext a file name extension
     * @return 0 pdf, 1 ppt, 2 pptx, -1 anything else
     */
    public static int getFileType(String ext) {
        // Lower-casing lets "PDF" and "Pdf" match too. A null ext throws a NullPointerException.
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

    /**
     * Renders each page of the PDF at savePath, as wide as the screen, to a JPEG in dir (name + page
     * number), sending handler page number 1, 2, ... and then 0. The pages, as Base64 image data
     * (what ImportPicToDb reads), are kept in aCache under dir + name, the key returned; null if the
     * file can't be read.
     */
    public static String parserPdf(String savePath, String dir, String name, Handler handler) {
        // The key and the JPEG names are plain concatenations, so dir must end with a separator
        // for the images to land inside it.
        String key = dir + name;
        ArrayList<String> pages = new ArrayList<>();
        new File(dir).mkdirs();
        // PdfBox needs its resources loaded before any document is opened, so init runs on every
        // parse.
        PDFBoxResourceLoader.init(BaseApplication.getApplication());
        try (PDDocument document = PDDocument.load(new File(savePath))) {
            PDFRenderer renderer = new PDFRenderer(document);
            int width = Util.getScreenWidth(BaseApplication.getApplication());
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                // The scale fits each page to the screen width. For example, a page 595 points
                // wide on a 1080-pixel screen renders at 1080 / 595 ≈ 1.815.
                float scale = width / document.getPage(i).getCropBox().getWidth();
                Bitmap image = renderer.renderImage(i, scale, ImageType.RGB);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The JPEG bytes are made once and used twice: written to disk and Base64-encoded
                // for the cache.
                image.compress(Bitmap.CompressFormat.JPEG, 75, out);
                // Pages are numbered from 1. Page index 0 with dir "a/" and name "doc" becomes
                // a/doc1.jpg.
                try (OutputStream file = new FileOutputStream(dir + name + (i + 1) + ".jpg")) {
                    out.writeTo(file);
                }
                pages.add(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
                // Sends the 1-based number of the page just finished, so the receiver can show
                // progress.
                handler.sendEmptyMessage(i + 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A load or render failure drops the key, so nothing is cached and null is returned.
            // JPEGs already written stay on disk.
            key = null;
        }
        if (key != null) {
            BaseApplication.aCache.put(key, pages);
        }
        // 0 is sent after success and after failure alike, so the receiver always learns that the
        // parse ended. It cannot tell which outcome from this message.
        handler.sendEmptyMessage(0);
        return key;
    }
}
