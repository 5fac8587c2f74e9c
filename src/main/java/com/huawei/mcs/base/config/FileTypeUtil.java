/*
 * Decides whether a file is worth compressing from its extension. Two static tables of lower-case
 * extensions are filled once in the static initializer: text, source and bitmap formats in one,
 * and archives, binaries, audio, video and already-packed images in the other. isCompressible
 * takes the extension after the last dot through getExtension and answers true only for the first
 * table. Extensions in the second table, unknown extensions and missing ones all yield false.
 */
package com.huawei.mcs.base.config;

import com.huawei.tep.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class FileTypeUtil {

	/**
	 * Only the keys are looked up; the stored string values are never read.
	 */
	private static final Map<String, String> compressExtensions = new HashMap<String, String>();
	private static final Map<String, String> uncompressExtensions = new HashMap<String, String>();

	static {
		initCompressExtensions();
		initUncompressExtensions();
	}

	private static void initCompressExtensions() {
		compressExtensions.put("doc", "compress");
		compressExtensions.put("rtf", "compress");
		compressExtensions.put("lst", "compress");
		compressExtensions.put("txt", "compress");
		compressExtensions.put("ini", "compress");
		compressExtensions.put("log", "compress");
		compressExtensions.put("c", "compress");
		compressExtensions.put("cpp", "compress");
		compressExtensions.put("h", "compress");
		compressExtensions.put("hpp", "compress");
		compressExtensions.put("mak", "compress");
		compressExtensions.put("prj", "compress");
		compressExtensions.put("java", "compress");
		compressExtensions.put("html", "compress");
		compressExtensions.put("htm", "compress");
		compressExtensions.put("js", "compress");
		compressExtensions.put("xml", "compress");
		compressExtensions.put("css", "compress");
		compressExtensions.put("rb", "compress");
		compressExtensions.put("php", "compress");
		compressExtensions.put("mht", "compress");
		compressExtensions.put("bmp", "compress");
	}

	private static void initUncompressExtensions() {
		uncompressExtensions.put("rar", "uncompress");
		uncompressExtensions.put("zip", "uncompress");
		uncompressExtensions.put("tar", "uncompress");
		uncompressExtensions.put("cab", "uncompress");
		uncompressExtensions.put("uue", "uncompress");
		uncompressExtensions.put("jar", "uncompress");
		uncompressExtensions.put("iso", "uncompress");
		uncompressExtensions.put("z", "uncompress");
		uncompressExtensions.put("7z", "uncompress");
		uncompressExtensions.put("ace", "uncompress");
		uncompressExtensions.put("lzh", "uncompress");
		uncompressExtensions.put("arj", "uncompress");
		uncompressExtensions.put("gzip", "uncompress");
		uncompressExtensions.put("bz2", "uncompress");

		uncompressExtensions.put("bin", "uncompress");
		uncompressExtensions.put("apk", "uncompress");
		uncompressExtensions.put("sis", "uncompress");
		uncompressExtensions.put("sisx", "uncompress");
		uncompressExtensions.put("mp3", "uncompress");
		uncompressExtensions.put("mp4", "uncompress");
		uncompressExtensions.put("aac", "uncompress");
		uncompressExtensions.put("ac3", "uncompress");
		uncompressExtensions.put("ogg", "uncompress");
		uncompressExtensions.put("wma", "uncompress");
		uncompressExtensions.put("flp", "uncompress");
		uncompressExtensions.put("dat", "uncompress");
		uncompressExtensions.put("jpg", "uncompress");
		uncompressExtensions.put("iff", "uncompress");
		uncompressExtensions.put("ilbm", "uncompress");
		uncompressExtensions.put("tiff", "uncompress");
		uncompressExtensions.put("tif", "uncompress");

		uncompressExtensions.put("png", "uncompress");
		uncompressExtensions.put("gif", "uncompress");
		uncompressExtensions.put("jpeg", "uncompress");
		uncompressExtensions.put("jpg", "uncompress");
		uncompressExtensions.put("mng", "uncompress");
		uncompressExtensions.put("xpm", "uncompress");
		uncompressExtensions.put("psd", "uncompress");
		uncompressExtensions.put("psp", "uncompress");
		uncompressExtensions.put("xcf", "uncompress");
		uncompressExtensions.put("pcx", "uncompress");
		uncompressExtensions.put("ppm", "uncompress");
		uncompressExtensions.put("dxf", "uncompress");
		uncompressExtensions.put("cdr", "uncompress");

		uncompressExtensions.put("docx", "uncompress");
		uncompressExtensions.put("pptx", "uncompress");
		uncompressExtensions.put("xlsx", "uncompress");

	}

	/**
	 * Takes the text after the last dot and lower-cases it. "Report.TXT" gives "txt", "a.tar.gz"
	 * gives "gz" and "name." gives an empty string. A null, empty or dot-free name returns
	 * defaultValue unchanged, and a dot in a directory part counts too, so "dir.v2/file" gives
	 * "v2/file".
	 */
	public static String getExtension(String filename, String defaultValue) {
		String extension = defaultValue;
		if (!StringUtils.isEmpty(filename)) {
			int index = filename.lastIndexOf('.');
			if (-1 != index) {
				index = index + 1;
				extension = filename.substring(index).toLowerCase();
			}
		}
		return extension;
	}

	public static boolean isCompressible(String filename) {
		// With a null default, a name without a dot looks up null, which neither table holds, so
		// the result is false.
		String extension = getExtension(filename, null);
		if (compressExtensions.containsKey(extension)) {
			return true;
		} else if (uncompressExtensions.containsKey(extension)) {
			return false;
		}
		return false;
	}
}
