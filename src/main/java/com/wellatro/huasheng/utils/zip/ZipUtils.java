/*
 * Writes a zip by walking each given file recursively. A folder adds its name and a slash to the
 * entry path of everything it holds, and a file is streamed into an entry at that path. An empty
 * folder produces no entry at all.
 */
package com.wellatro.huasheng.Utils.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files and folders into a zip file; a folder's files keep the folder's name in their path.
 */
public class ZipUtils {

	public static void zipFiles(List<File> files, File zipFile) throws IOException {
		// Closing the stream writes the zip's central directory, and this also happens when an
		// exception ends the loop.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (File file : files) {
				// Top-level items start with no prefix. A file a.txt is stored as a.txt, and a
				// folder docs holding b.txt gives docs/b.txt.
				zipFile(out, file, "");
			}
		}
	}

	private static void zipFile(ZipOutputStream out, File file, String parent) throws IOException {
		// listFiles returns null for a plain file, which is how files are told apart from folders.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				zipFile(out, child, parent + file.getName() + "/");
			}
			return;
		}
		out.putNextEntry(new ZipEntry(parent + file.getName()));
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		}
		// Each entry is closed before the next one begins.
		out.closeEntry();
	}
}
