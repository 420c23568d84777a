/*
 * Static helpers that load a resource as bytes, an image, text or a stream. Every path opens
 * through PakDataInputStream, so a name is served from a mounted PAK when its base name matches an
 * entry, and otherwise from the classpath. When loading fails the methods return null rather than
 * throwing.
 */
package com.zalvimex.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class FileLoader {
	private FileLoader() {}

	public static byte[] loadFile(String file_path) {
		byte[] data = null;

		try {
			PakDataInputStream in = PakDataInputStream.getPakDataInputStream(file_path);

			// For a PAK entry, available() reports the entry's recorded size, so readFully copies
			// just that entry. A null stream throws here, and the catch turns that into null.
			data = new byte[in.available()];
			in.readFully(data);
			in.close();
		} catch (Exception e) {
			data = null;
		}

		if (data == null) {
			System.err.println("Can't load " + file_path);
		}

		return data;
	}

	public static Image loadImage(String file_path) {
		Image img = null;
		InputStream in = null;

		try {
			in = getInputStream(file_path);
			img = Image.createImage(in);
		} catch (Exception e) {
			img = null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}

		return img;
	}

	public static String loadString(String file_path) {
		String str = null;
		byte[] data = loadFile(file_path);

		if (data != null && data.length > 0) {
			try {
				// Decodes with the platform default encoding. An empty file gives null, not an
				// empty string.
				str = new String(data, 0, data.length);
			} catch (Exception e) {
				str = null;
			}
		}

		return str;
	}
	
	public static String loadStringUTF(String file_path) {
		String str = null;
		byte[] data = loadFile(file_path);
		
		if (data != null && data.length > 0) {
			try {
				str = new String(data, 0, data.length, "UTF-8");
			} catch (Exception e) {
				str = null;
			}
		}
		
		return str;
	}

	public static InputStream getInputStream(String file_path) {
		return PakDataInputStream.getPakDataInputStream(file_path);
	}

	/**
	 * The whole file is read into memory first, so the caller gets a stream that holds no open
	 * resource.
	 */
	public static InputStream getInputStreamAsBytes(String file_path) {
		InputStream in = null;
		byte[] data = loadFile(file_path);

		if (data != null) {
			in = new ByteArrayInputStream(data);
		}

		return in;
	}
}
