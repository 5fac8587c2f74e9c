/*
 * Static helpers for the local file system: sizing files and folder trees, existence checks,
 * creating and recursively deleting paths, turning byte counts into K/M/G/T strings, free space
 * through StatFs, recursive searches by extension or wildcard, resolving a path by lower-cased
 * names, writing a stream to a file and listing WeChat folder files as FileNodes. deleteF and
 * deleteFile call each other to walk a tree: deleteF removes files and recurses into children, and
 * deleteFile reports whether the path is gone. formatSize and getFilesSize share the DecimalFormat
 * cache in FORMAT_CACHES through getDecimalFormat.
 */
package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.wechat.util.SDCardUtils;
import com.huawei.mcs.cloud.file.node.FileNode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public final class FileUtil {
	private final static String TAG = "FileUtil";
	/**
	 * Pattern-to-formatter cache shared by every getDecimalFormat call; entries are created on
	 * first use and never removed.
	 */
	private static Map<String, DecimalFormat> FORMAT_CACHES = new HashMap<String, DecimalFormat>();

	public static final int DEFAULT_FILE_BUFFER = 8192;
	/**
	 * 1024 * 1024 * 1024 is 2^30, which still fits in an int; the trailing L makes the last
	 * multiplication long, giving 2^40.
	 */
	public static final long TB = 1024 * 1024 * 1024 * 1024L;
	public static final long GB = 1024 * 1024 * 1024L;
	public static final int MB = 1024 * 1024;
	public static final int KB = 1024;

	/**
	 * 计算目录下大小
	 * 
	 * @param dir
	 * @return
	 */
	public static long calDirSize(String dir) {

		// Empty paths, missing paths and folders that cannot be listed all add 0.
		if (TextUtils.isEmpty(dir)) {
			return 0;
		}

		long size = 0;
		File file = new File(dir);

		if (file.exists() && file.isFile()) {
			size = file.length();
		} else if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					size += calDirSize(child.getPath());
				}
			}
		}

		return size;
	}

	public static boolean createDir(String dir) {
		if (TextUtils.isEmpty(dir)) {
			return false;
		}
		File file = new File(dir);
		// An existing directory gives true without checking whether external storage is mounted.
		if (file.isDirectory()) {
			return true;
		}
		// mkdirs is attempted only while primary external storage is mounted, whatever volume dir
		// is on.
		return isSDCardExist() ? file.mkdirs() : false;
	}

	public static void deleteF(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File f = new File(path);
		if (!f.exists()) {
			return;
		}

		if (f.isFile()) {
			boolean b = f.delete();
			if (b) {
				// After a successful delete the media scanner is told about the path so media
				// listings drop the file.
				Uri uri = Uri.parse("file://" + path);
				Logger.d(TAG, "发送通知媒体库更新," + path);
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			}
		} else {
			// Only the children are handled; the directory itself is left in place, so deleteFile
			// returns false for an existing directory.
			File[] files = f.listFiles();
			if (files != null) {
				for (File child : files) {
					deleteFile(context, child.toString());
				}
			}
		}
	}

	public static void deleteF(String path, String filename) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File f = new File(path);
		if (!f.exists()) {
			return;
		}
		if (f.isFile()) {
			String name = f.getName();
			// A file is deleted when filename is empty or differs from its name; with filename
			// "a.txt", "b.txt" is deleted and "a.txt" is kept.
			if (TextUtils.isEmpty(filename) || (!TextUtils.isEmpty(name) && !filename.equals(name))) {
				f.delete();
			}
		} else {
			File[] files = f.listFiles();
			if (files != null) {
				for (File child : files) {
					deleteFile(child.toString(), filename);
				}
			}
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static boolean deleteFile(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			// An empty path counts as success.
			return true;
		}
		deleteF(context, path);
		// Success is judged by whether the path still exists after the attempt, not by individual
		// delete results.
		return !new File(path).exists();
	}

	/**
	 * 删除文件
	 * 
	 * @param path
	 * @return
	 */
	public static boolean deleteFile(String path, String filename) {
		if (TextUtils.isEmpty(path)) {
			return true;
		}
		deleteF(path, filename);
		return !new File(path).exists();
	}

	/**
	 * 删除内部分储存文件
	 * 
	 * @param path
	 * @return
	 */
	public static boolean deleteInternalFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			// File.delete removes only files and empty directories, so a non-empty directory gives
			// false.
			return file.delete();
		}
		return false;
	}

	/**
	 * 获取格式化后的文件大小
	 * 
	 * @param size
	 *            size
	 * @return size
	 */
	public static String formatSize(long size) {
		return formatSizeWithDouble((double) size);
	}

	private static String formatSizeWithDouble(double size) {
		String text = "";
		try {
			// Examples: 0 or less gives "0K"; 500 gives "1K", as any size below 1024 does; 1536
			// gives "1.5K"; 5242880 gives "5.0M"; terabytes use two decimals.
			if (size <= 0) {
				text = "0K";
			} else if (size < KB) {
				if (size / KB <= 1) {
					return "1K";
				}
				text = (int) size / (KB) + "K";
			} else if (size < MB) {
				text = getDecimalFormat(size / KB, "#0.0") + "K";
			} else if (size < GB) {
				text = getDecimalFormat(size / MB, "#0.0") + "M";
			} else if (size < TB) {
				text = getDecimalFormat(size / GB, "#0.0") + "G";
			} else {
				text = getDecimalFormat(size / TB, "#0.00") + "T";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	public static long getAvailableExternalMemorySize() {
		// -1 when primary external storage is not mounted or not writable.
		if (getExternalStoragePath() != null) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			// Block size and block count are held as long before multiplying, so large volumes do
			// not overflow int.
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return -1L;
		}
	}

	public static long getAvailableExternalMemorySize(String path) {
		// -1 for an empty path or one that is not an existing directory.
		if (!TextUtils.isEmpty(path) && isDirExist(path)) {
			StatFs stat = new StatFs(path);
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return -1L;
		}
	}

	public static String getDecimalFormat(double num, String reg) {

		DecimalFormat formatReg = FORMAT_CACHES.get(reg);
		if (formatReg == null) {
			formatReg = new DecimalFormat(reg);
			FORMAT_CACHES.put(reg, formatReg);
		}

		return formatReg.format(num);
	}

	private static String getExternalStoragePath() {
		// Despite the name, canRead holds the result of canWrite; the path is returned only when
		// storage is mounted and writable.
		boolean canRead = Environment.getExternalStorageDirectory().canWrite();
		boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (isMounted && canRead) {
			return Environment.getExternalStorageDirectory().getPath();
		} else {
			Logger.i(TAG, "SD can not be used");
			return null;
		}
	}

	public static long getFileSize(File path) {
		// -1 for directories and missing paths.
		if (!path.isDirectory() && path.exists()) {
			return path.length();
		}
		return -1;
	}

	public static long getFileSize(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (!file.isDirectory() && file.exists()) {
				return file.length();
			}
		}
		return -1;
	}

	public static void getFiles(File parent, String fileExt, List<File> list) {
		// Matching is a case-insensitive suffix test, so ".JPG" matches "a.jpg"; matches are
		// appended to the caller's list while the tree is walked depth first.
		fileExt = fileExt.toLowerCase();
		File[] files = parent.listFiles();
		if (files != null) {
			for (File child : files) {
				if (child.isDirectory()) {
					getFiles(child, fileExt, list);
				} else if (child.isFile()) {
					if (child.getName().toLowerCase().endsWith(fileExt)) {
						list.add(child);
					}
				}
			}
		}
	}

	public static void getFiles(File parent, String fileExts[], List<File> list) {
		// Extensions are lower-cased once here, and the recursion reuses the lowered array.
		String lowcaseExts[] = new String[fileExts.length];
		for (int i = 0, size = lowcaseExts.length; i < size; i++) {
			lowcaseExts[i] = fileExts[i].toLowerCase();
		}
		File[] files = parent.listFiles();
		if (files != null) {
			for (File child : files) {
				if (child.isDirectory()) {
					getFiles(child, lowcaseExts, list);
				} else if (child.isFile()) {
					try {
						for (String fileExt : lowcaseExts) {
							if (child.getName().toLowerCase().endsWith(fileExt)) {
								list.add(child);
								// Stops at the first matching extension so a file is added only
								// once.
								break;
							}
						}
					} catch (Exception e) {

						Logger.e(TAG, e.toString(), e);
					}
				}
			}
		}
	}

	/**
	 * Directories and missing paths add nothing; the total goes through formatSize.
	 */
	public static String getFilesSize(String... path) {
		long size = 0;
		for (String p : path) {
			if (!TextUtils.isEmpty(p)) {
				File file = new File(p);
				if (!file.isDirectory() && file.exists()) {
					size += file.length();
				}
			}
		}
		return formatSize(size);
	}

	/**
	 * Walks the path from the root, matching each path chunk against the lower-cased
	 * names in the current folder. Returns null if a chunk has no unique match.
	 *
	 * @param path
	 * @return
	 */
	public static String getRealPath(String path) {
		// Each chunk is compared as given with lower-cased entry names, so chunks must be lower
		// case; "/a/b" resolves to "/A/B" if exactly one entry under "/" lowercases to "a" and
		// exactly one under it to "b".
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		String pathChunks[] = path.split("/");
		File pathTraver = new File("/");
		for (final String activeChunk : pathChunks) {
			try {
				File[] files = pathTraver.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File parent, String name) {
						return name.toLowerCase().equals(activeChunk);
					}
				});
				if (files == null || files.length != 1) {
					return null;
				}
				pathTraver = files[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pathTraver.getAbsolutePath();
	}

	public static String getSdcardforStorePath(){
		String sdcardforStore = SDCardUtils.getSdcardforStore();
		// An empty string, not null, when SDCardUtils reports no storage card.
		return sdcardforStore != null ? sdcardforStore + File.separator + "DCIM" + File.separator+"Camera" : "";
	}

	/**
	 * @param size
	 *            大小
	 * @param time
	 *            耗时（毫秒）
	 * @return 每秒的大小
	 */
	public static float getSizePerSecond(long size, long time) {
		// A size or time of zero or less gives 0; otherwise 2048 bytes over 500 ms gives 4096
		// bytes per second.
		if (size <= 0 || time <= 0) {
			return 0;
		} else {
			return size / (time / 1000f);
		}
	}

	public static boolean isDirExist(String dir) {
		boolean bFlag = false;
		if (TextUtils.isEmpty(dir)) {
			return bFlag;
		}
		File file = new File(dir);
		if (file.exists() && file.isDirectory()) {
			bFlag = true;
		}
		return bFlag;
	}

	public static boolean isExistSDcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isFileExist(String filePath) {
		return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
	}

	/**
	 * @param path
	 *            文件路径
	 * @param size
	 *            文件至少为的长度
	 * @return
	 */
	public static boolean isFileExist(String path, long size) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.length() >= size;
	}

	/**
	 * 文件或目录是否为隐藏文件
	 */
	public static boolean isHideFile(File file) {
		return file.isHidden();
	}

	public static boolean isRelFileExist(String filePath) {
		boolean ret = false;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.isFile() && file.exists()) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Check if SD card is exist
	 * 
	 * @return
	 */
	public static boolean isSDCardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isSDCardFull() {

		// Also true when getAvailableExternalMemorySize returns -1 because storage is unusable.
		return getAvailableExternalMemorySize() <= KB;
	}

	/**
	 * 递归删除目录
	 */
	public static void rmDir(File dir) {
		// Children are removed before the folder because File.delete removes only empty
		// directories.
		if (!dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					rmDir(f);
				} else {
					f.delete();
				}
			}
		}
		dir.delete();
	}

	public static File writeFile2SDWithInputStream(String saveDirName, String filename, InputStream in) {
		File file = null;

		OutputStream out = null;
		try {
			createDir(saveDirName);
			file = new File(saveDirName, filename);
			// A 16 KB buffered stream fed in 8 KB chunks; the input stream is not closed here.
			out = new BufferedOutputStream(new FileOutputStream(file), 1024 * 16);
			byte[] buffer = new byte[DEFAULT_FILE_BUFFER];
			int tempLenth = 0;
			while ((tempLenth = in.read(buffer)) != -1) {
				out.write(buffer, 0, tempLenth);
			}
			out.flush();
		} catch (IOException e) {
			Logger.e(TAG, "writeFile2SDWithInputStream failed", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.e(TAG, "writeFile2SDWithInputStream finally close stream failed.", e);
				}
			}
		}
		return file;
	}

	/**
	 * Breadth-first search with a queue; a maxCount of 0 means no limit.
	 */
	public void scanFiles(File path, String pattern, final List<File> results, final int maxCount) {

		// 使用FIFO方式(Breadth-first search)搜索文件
		Queue<File> directories = new LinkedList<File>();
		directories.add(path);

		while (!directories.isEmpty()) {
			File currentDir = directories.poll();
			if (currentDir == null || !currentDir.exists() || !currentDir.isDirectory()) {
				continue;
			}

			String[] list = currentDir.list();
			if (list == null) {
				continue;
			}
			for (String pathName : list) {
				File file = new File(currentDir, pathName);
				if (file.isDirectory()) {
					directories.add(file);
					continue;
				}
				String name = file.getAbsolutePath();

				// Only the part after the last separator, the bare file name, is matched.
				if (wildcardMatch(pattern, name.substring(name.lastIndexOf(File.separatorChar) + 1))) {
					// The limit is checked before adding, so results stop growing once they reach
					// maxCount.
					if (maxCount != 0 && results.size() >= maxCount)
						return;
					results.add(file.getAbsoluteFile());
				}
			}
		}
	}

	/**
	 * 匹配文件名
	 * 
	 * @param wildcardPattern
	 *            筛选表达式（支持*，?任意匹配）
	 * @param fileName
	 *            文件名
	 * @return
	 */
	public boolean wildcardMatch(String wildcardPattern, String fileName) {
		// '*' tries the rest of the pattern against each suffix of the name: "*.jpg" against
		// "a.jpg" fails on "a.jpg" and succeeds on ".jpg". If no suffix matches, offset is left at
		// the end of the name and the rest of the pattern must match nothing.
		int patternLength = wildcardPattern.length();
		int nameLength = fileName.length();
		boolean isMatch = false;
		int offset = 0;
		for (int i = 0; i < patternLength; i++) {
			char ptrchar = wildcardPattern.charAt(i);
			switch (ptrchar) {
			case '*':
				// 遇到通配符，递归匹配
				for (; offset < nameLength; offset++) {
					isMatch = wildcardMatch(wildcardPattern.substring(i + 1), fileName.substring(offset));
					if (isMatch) {
						return true;
					}
				}
				break;
			case '?':
				// '?' consumes exactly one character and fails if none is left.
				if (++offset > nameLength) {
					return false;
				}
				break;
			default:
				if (offset >= nameLength || (ptrchar != fileName.charAt(offset))) {
					return false;
				}
				offset++;
			}
		}
		// The pattern matches only if the whole name has been consumed.
		return offset == nameLength;
	}

	/**
	 * The files under a WeChat folder, walked depth first, each as a FileNode with its local path. With
	 * needFilter, names that start with prefix (hidden files and folders) are left out.
	 */
	public static List<FileNode> createWeChatFileList(Context context, FileNode dir, boolean needFilter, String prefix) {
		List<FileNode> result = new java.util.ArrayList<>();
		// A null dir, null path or unlistable folder gives an empty list.
		File[] children = dir == null || dir.path == null ? null : new File(dir.path).listFiles();
		if (children == null) {
			return result;
		}
		for (File child : children) {
			// The filter applies to folders too, so a skipped folder's whole subtree is left out.
			if (needFilter && child.getName().startsWith(prefix)) {
				continue;
			}
			if (child.isDirectory()) {
				// Only files are added; each subfolder contributes its files through recursion,
				// which reads the path field of the new node.
				result.addAll(createWeChatFileList(context, new FileNode(child), needFilter, prefix));
			} else {
				FileNode node = new FileNode(child);
				node.localPath = child.getAbsolutePath();
				result.add(node);
			}
		}
		return result;
	}
}
