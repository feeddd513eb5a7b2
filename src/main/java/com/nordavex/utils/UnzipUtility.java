/*
 * Extracts each entry of a zip file into a destination folder, creating folders as needed. unzip
 * walks the entries and hands each file entry to extractFile, which copies the current entry's
 * bytes until the stream reports the end of that entry.
 */
package com.nordavex.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// Descomprime un zip (webs offline) en una carpeta
public class UnzipUtility {
	private static final int BUFFER_SIZE = 4096;

	public void unzip(String zipFilePath, String destDirectory) throws IOException {
		File destDir = new File(destDirectory);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
		try {
			ZipEntry entry = zipIn.getNextEntry();
			while (entry != null) {
				File file = new File(destDir, entry.getName());
				// The trailing separator matters: for destination /d, an entry resolving to /d2/x
				// would pass a bare prefix test. Any entry outside the folder stops the whole
				// extraction, and files already written stay in place.
				if (!file.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
					throw new IOException("Entrada fuera de la carpeta: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					extractFile(zipIn, file);
				}
				zipIn.closeEntry();
				entry = zipIn.getNextEntry();
			}
		} finally {
			zipIn.close();
		}
	}

	private void extractFile(ZipInputStream zipIn, File file) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		byte[] bytesIn = new byte[BUFFER_SIZE];
		int read;
		try {
			while ((read = zipIn.read(bytesIn)) != -1) {
				bos.write(bytesIn, 0, read);
			}
		} finally {
			bos.close();
		}
	}
}
