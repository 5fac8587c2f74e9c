/*
 * Static file helpers for a transfer module. They cover four areas: choosing and binding a list
 * thumbnail from a file name's suffix; copying, deleting, sizing, reading and writing files;
 * mapping a suffix to a MIME type or a free numbered name; and extracting zip archives with a
 * check that keeps entries inside the target folder. The only shared state is the read-only static
 * suffix table used by isLegitimateSuffix. Many helpers catch their own exceptions and print them.
 * They then return null, false, zero or a partial result rather than throwing, so callers must
 * check the return value.
 */
package com.chinamobile.mcloud.sdk.trans.util.file;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkGlideUtils;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.util.engine.ImageEngineManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileToolUtil {
    /**
     * Matched only as a literal suffix in bindFileThumb; it maps to the same icon as the default
     * branch.
     */
    public static final String UNKNOWN = "unknow";
    public static final String DOC = "doc";
    public static final String DOCX = "docx";
    public static final String TXT = "txt";
    public static final String PDF = "pdf";
    public static final String PPT = "ppt";
    public static final String PPTX = "pptx";
    public static final String XLS = "xls";
    public static final String XLSX = "xlsx";
    public static final String RAR = "rar";
    public static final String ZIP = "zip";
    public static final String MP3 = "mp3";
    public static final String M4A = "m4a";
    public static final String MP4 = "mp4";
    public static final String MOV = "mov";
    public static final String PNG = "png";
    public static final String JPG = "jpg";
    public static final String JPEG = "jpeg";
    public static final String GIF = "gif";
    public static final String HEIC = "heic";
    public static final String SEV_ZIP = "7z";
    public static final String AI = "ai";
    public static final String APK = "apk";
    public static final String CDR = "cdr";
    public static final String EML = "eml";
    public static final String EXE = "exe";
    public static final String HTML = "html";
    public static final String IPA = "ipa";
    public static final String JAVA = "java";
    public static final String PSD = "psd";
    public static final String RP = "rp";
    public static final String STP = "stp";
    public static final String VSDX = "vsdx";
    public static final String XMIND = "xmind";

    /**
     * Upper-case image and video suffixes accepted by isLegitimateSuffix, which compares them
     * ignoring case.
     */
    private static String[] array = {"BMP", "ILBM", "PNG", "GIF", "JPEG", "JPG", "MNG", "PPM",
            "AVI", "MPEG", "MPG", "DAT", "DIVX", "XVID", "RM", "RMVB", "MOV", "QT", "ASF", "WMV",
            "NAVI", "VOB", "3GP", "MP4", "FLV", "AVS", "MKV", "OGM", "TS", "TP", "NSV", "SWF"};

    /**
     * The suffix comes from getSuffixName, so it is lower-cased and an empty or null name yields
     * "" and the unknown icon. Pictures with a non-empty path and MP4/MOV files hand the view to
     * an image loader and return early. Every other case sets a fixed drawable.
     */
    public static void bindFileThumb(Context context, ImageView imageView, String fileName, String path){
        int resId;
        String suffix = getSuffixName(fileName);
        switch (suffix){
        case TXT:
            resId = R.mipmap.ic_file_item_txt;
            break;
        case DOC:
            resId = R.mipmap.ic_file_item_doc;
            break;
        case DOCX:
            resId = R.mipmap.ic_file_item_doc;
            break;
        case PDF:
            resId = R.mipmap.ic_file_item_pdf;
            break;
        case PPT:
            resId = R.mipmap.ic_file_item_ppt;
            break;
        case PPTX:
            resId = R.mipmap.ic_file_item_ppt;
            break;
        case XLS:
            resId = R.mipmap.ic_file_item_xlsx;
            break;
        case XLSX:
            resId = R.mipmap.ic_file_item_xlsx;
            break;
        case PNG:
        case JPG:
        case JPEG:
        case HEIC:
        case GIF:
            // Without a local path there is nothing to decode, so the generic picture icon is used
            // instead of a loader call.
            if (!StringUtil.isEmpty(path)) {
                CloudSdkGlideUtils.loadCropImages(context,path,imageView,R.mipmap.ic_file_item_pic);
                return;
            }else {
                resId = R.mipmap.ic_file_item_pic;
            }
            break;
        case MP4:
            // The video icon is passed as both placeholder and error image, so the icon shows
            // while the loader works on the path and also if it fails.
            ImageEngineManager.getInstance().getImageEngine().loadImage(context,
                    R.mipmap.ic_file_item_video, R.mipmap.ic_file_item_video, path, imageView);
            return;
        case MOV:
            ImageEngineManager.getInstance().getImageEngine().loadImage(context,
                R.mipmap.ic_file_item_video, R.mipmap.ic_file_item_video, path, imageView);
            return;
        case M4A:
        case MP3:
            resId = R.mipmap.ic_file_item_music;
            break;
        case SEV_ZIP:
            resId = R.mipmap.ic_file_item_7z;
            break;
        case RAR:
            resId = R.mipmap.ic_file_item_rar;
            break;
        case ZIP:
            resId = R.mipmap.ic_file_item_zip;
            break;
        case AI:
            resId = R.mipmap.ic_file_item_ai;
            break;
        case APK:
            resId = R.mipmap.ic_file_item_apk;
            break;
        case CDR:
            resId = R.mipmap.ic_file_item_cdr;
            break;
        case EML:
            resId = R.mipmap.ic_file_item_eml;
            break;
        case EXE:
            resId = R.mipmap.ic_file_item_exe;
            break;
        case HTML:
            resId = R.mipmap.ic_file_item_html;
            break;
        case IPA:
            resId = R.mipmap.ic_file_item_ipa;
            break;
        case JAVA:
            resId = R.mipmap.ic_file_item_java;
            break;
        case PSD:
            resId = R.mipmap.ic_file_item_psd;
            break;
        case RP:
            resId = R.mipmap.ic_file_item_rp;
            break;
        case STP:
            resId = R.mipmap.ic_file_item_stp;
            break;
        case VSDX:
            resId = R.mipmap.ic_file_item_vsdx;
            break;
        case XMIND:
            resId = R.mipmap.ic_file_item_xmind;
            break;
        case UNKNOWN:
            resId = R.mipmap.ic_file_item_unknown;
            break;
        default :
            resId = R.mipmap.ic_file_item_unknown;
        }
        imageView.setImageResource(resId);
    }

    /**
     * Null-tolerant close that swallows and prints any exception, so it can be called from finally
     * blocks without masking the original error.
     */
    public static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the source into the destination in 1 KB chunks, truncating any existing destination.
     * Failures are only printed, so the caller gets no signal and may be left with a partial copy.
     */
    public static void copy(File destFile, File srcFile) {
        FileInputStream fInStr = null;
        FileOutputStream fOutStr = null;

        try {
            fInStr = new FileInputStream(srcFile);
            fOutStr = new FileOutputStream(destFile);
            byte[] bs = new byte[1024];
            int count = 0;
            // read returns -1 at end of stream; the > 0 test stops there.
            while ((count = fInStr.read(bs)) > 0) {
                fOutStr.write(bs, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(fInStr);
            close(fOutStr);
        }
    }

    /**
     * Same chunked copy as the File overload, but the streams are opened from path strings.
     */
    public static void copy(String destFilePath, String srcFilePath) {
        FileInputStream fInStr = null;
        FileOutputStream fOutStr = null;

        try {
            fInStr = new FileInputStream(srcFilePath);
            fOutStr = new FileOutputStream(destFilePath);
            byte[] bs = new byte[1024];
            int count = 0;
            while ((count = fInStr.read(bs)) > 0) {
                fOutStr.write(bs, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(fInStr);
            close(fOutStr);
        }
    }

    /**
     * Deletes depth-first. Each child is removed before its directory, because a directory must be
     * empty to delete. A missing file counts as success.
     */
    public static boolean delete(File file) {
        boolean res = true;
        try {
            if (!file.exists()) {
                return true;
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        // res stays true only while every child so far was deleted; one failure
                        // makes it false for the rest of the loop.
                        if (delete(f) && res) {
                            res = true;
                        } else {
                            res = false;
                        }
                    }
                }
            }
            // The parent delete is still attempted after a child failed, but the result is false
            // whenever any child failed.
            if (file.delete() && res) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; it returns the children's status up to that point.
        return res;
    }

    public static boolean delete(String path) {
        return delete(new File(path));
    }

    public static boolean exists(File file) {
        boolean found = false;

        try {
            found = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * A null path makes the File constructor throw NullPointerException; it is caught here, so the
     * result is false.
     */
    public static boolean exists(String path) {
        boolean found = false;

        try {
            found = exists(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * Returns null if the file cannot be opened or read, and an empty array for an empty file.
     */
    public static byte[] fileToBytes(File file) {
        FileInputStream fInStr = null;
        ByteArrayOutputStream bos = null;
        byte[] bytes = null;

        try {
            fInStr = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] bs = new byte[1024];
            int count = 0;
            while ((count = fInStr.read(bs)) > 0) {
                bos.write(bs, 0, count);
            }
            bytes = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(fInStr);
            close(bos);
        }

        return bytes;
    }

    /**
     * Unlike fileToBytes, this version throws on failure. It sizes the array from file.length() up
     * front and loops, because a single read may return fewer bytes than requested.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
        long length = file.length();
        // A Java array index is an int, so files over Integer.MAX_VALUE bytes cannot fit in one
        // array.
        if (length > Integer.MAX_VALUE) {
            throw new IOException("File is to large " + file.getName());
        }
        byte[] bytes = new byte[(int)length];
        int offset = 0;
        int numRead = 0;
        while ((offset < bytes.length)
                && ((numRead = is.read(bytes, offset, bytes.length - offset)) >= 0)) {
            offset += numRead;
        }
        // A short read means end of stream came before length bytes, for example if the file
        // shrank after length() was taken.
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }

        return bytes;
        } finally {
            is.close();
        }
    }

    /**
     * Requires fullPath to contain the fixed marker string and at least one "/" after it.
     * Otherwise substring(-1) or pathes[1] throws. A path ending in marker/abc/x.jpg yields
     * "marker-abc": the marker joined to the next segment.
     */
    public static String getFilePath(String fullPath) {
        if (TextUtils.isEmpty(fullPath)) {
            return "";
        }
        String path = fullPath.substring(fullPath.indexOf("HeJiaXiangCe"));
        String[] pathes = path.split("/");
        path = pathes[0] + "-" + pathes[1];
        return path;
    }

    /**
     * 获取文件大小（包括文件的目录）
     */
    public static long getFileSize(File file) {
        // Missing paths count as 0. Directories sum their contents recursively. If an exception
        // occurs, the sum gathered so far is returned.
        long size = 0;

        try {
            if (!file.exists()) {
                return size;
            }

            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File fil : files) {
                        size += getFileSize(fil);
                    }
                }
            } else {
                size = file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    public static long getFileSize(String path) {
        return getFileSize(new File(path));
    }

    /**
     * Returns the varargs array as passed, so a call with no arguments gives an empty array.
     */
    public static File[] getFiles(File... files) {
        return files;
    }

    /**
     * The text after the last dot, lower-cased, picks a coarse MIME type. Audio, video and images
     * use wildcard subtypes, and unlisted suffixes give "". A name without a dot is treated as an
     * extension in full, because lastIndexOf returns -1 and the substring starts at 0.
     */
    public static String getMIMEType(File file) {

        String type = "";
        String fName = file.getName();
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

        /* 依扩展名的类型决定MimeType */
        if (end.equals("doc") || end.equals("docx")) {
            // Both the old and the new Office formats map to the older MIME type of their family;
            // the same holds for xls/xlsx and ppt/pptx.
            type = "application/msword";
        } else if (end.equals("xls") || end.equals("xlsx")) {
            type = "application/vnd.ms-excel";
        } else if (end.equals("ppt") || end.equals("pptx")) {
            type = "application/vnd.ms-powerpoint";
        } else if (end.equals("txt") || end.equals("log") || end.equals("xml")) {
            type = "text/plain";
        } else if (end.equals("pdf")) {
            type = "application/pdf";
        } else if (end.equals("rtf")) {
            type = "application/rtf";
        } else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf")
                || end.equals("ogg") || end.equals("wav")) {
            type = "audio/*";
        } else if (end.equals("3gp") || end.equals("mp4") || end.equals("avi")) {
            type = "video/*";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")
                || end.equals("bmp") || end.equals("ico")) {
            type = "image/*";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else if (end.equals("chm")) {
            type = "application/x-chm";
        } else if (end.equals("htm") || end.equals("html")) {
            type = "text/html";
        } else {
            type = "";
        }

        return type;
    }

    /**
     * Takes the text after the last dot, lower-cased. "a.tar.gz" gives "gz", "file." gives "", and
     * a name with no dot is returned whole in lower case.
     */
    public static String getSuffixName(String name) {
        String suffixName = "";

        if (TextUtils.isEmpty(name)) {
            return suffixName;
        }
        suffixName = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
        return suffixName;
    }

    /**
     * Checks the last dot-separated part against the image and video table.
     */
    public static boolean isLegitimateSuffix(String filename) {

        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        // split drops trailing empty strings, so "abc." gives ["abc"] and "." gives an empty
        // array. The length check below handles that second case.
        String[] filesplit = filename.split("\\.");
        if (filesplit == null || filesplit.length <= 0) {
            return false;
        }
        String suffix = filesplit[filesplit.length - 1];

        for (int i = 0; i < array.length; i++) {
            if (array[i].equalsIgnoreCase(suffix)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Exact, case-sensitive comparison against lower-case constants, so pass the output of
     * getSuffixName. A null suffix throws NullPointerException.
     */
    public static boolean isPicture(String suffix) {
        if (suffix.equals(JPG) || suffix.equals(JPEG) || suffix.equals(PNG) || suffix.equals(HEIC)
                || suffix.equals(GIF)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads with the platform default charset and drops line terminators, so "a\nb" comes back as
     * "ab". Returns null on any read failure.
     */
    public static String loadString(File file) {
        BufferedReader reader = null;
        String str = null;

        try {
            reader = new BufferedReader(new FileReader(file));
            StringBuilder sbu = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sbu.append(line);
            }
            str = sbu.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(reader);
        }

        return str;
    }

    /**
     * Reads to the end of the stream. The stream passed in is closed here.
     */
    public static String loadString(InputStream istr) {
        // Decodes with the platform default charset and drops line terminators as the File
        // overload does. Returns null on failure.
        BufferedReader reader = null;
        String str = null;

        try {
            reader = new BufferedReader(new InputStreamReader(istr));
            StringBuilder sbu = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sbu.append(line);
            }
            str = sbu.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(reader);
            close(istr);
        }

        return str;
    }

    public static String loadString(String path) {
        return loadString(new File(path));
    }

    /**
     * With isDir it ensures the directory exists. Otherwise it creates the parent folders and an
     * empty file. The createNewFile result is ignored, so res reflects only folder creation. A
     * file with no parent makes getParentFile return null; the NullPointerException is caught and
     * false is returned.
     */
    public static boolean mkdirs(File file, boolean isDir) {
        boolean res = true;

        try {
            if (isDir) {
                if (file.exists()) {
                    res = true;
                } else {
                    res = file.mkdirs();
                }
            } else {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    res = dir.mkdirs();
                }
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    /**
     * Creates parent folders and overwrites the file. The input stream is closed here even on
     * success. The mkdirs result is ignored; a failure there surfaces when the output stream is
     * opened.
     */
    public static boolean saveFile(File file, InputStream istr) {
        boolean saved = true;
        FileOutputStream fOutStr = null;

        try {
            mkdirs(file, false);
            fOutStr = new FileOutputStream(file);
            byte[] bs = new byte[1024];
            int count = 0;
            while ((count = istr.read(bs)) > 0) {
                fOutStr.write(bs, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        } finally {
            close(istr);
            close(fOutStr);
        }

        return saved;
    }

    /**
     * Writes with FileWriter, which uses the platform default charset. The reader is closed here.
     */
    public static boolean saveFile(File file, Reader reader) {
        boolean saved = true;
        FileWriter writer = null;

        try {
            mkdirs(file, false);
            writer = new FileWriter(file);
            char[] chs = new char[1024];
            int count = 0;
            while ((count = reader.read(chs)) > 0) {
                writer.write(chs, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        } finally {
            close(reader);
            close(writer);
        }

        return saved;
    }

    public static boolean saveFile(String path, InputStream istr) {
        return saveFile(new File(path), istr);
    }

    public static boolean saveFile(String path, Reader reader) {
        return saveFile(new File(path), reader);
    }

    /**
     * Always encodes as UTF-8, so text read back through loadString may decode differently where
     * the default charset is not UTF-8. A null str throws inside the try and yields false.
     */
    public static boolean saveString(File file, String str) {
        boolean saved = true;
        FileOutputStream fOutStr = null;

        try {
            mkdirs(file, false);
            fOutStr = new FileOutputStream(file);
            fOutStr.write(str.getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        } finally {
            close(fOutStr);
        }

        return saved;
    }

    /**
     * Finds a name not yet taken in filePath by adding "(n)" before the extension. If "a.txt" and
     * "a(1).txt" both exist, the result is "a(2).txt". A name without a dot is returned unchanged
     * and is not checked.
     */
    public static String transFileName(String filePath, String fileName) {
        if (!filePath.endsWith("/")) {
            filePath = filePath + "/";
        }

        String tempName = fileName;
        if (tempName.lastIndexOf(".") == -1) {
            return fileName;
        }
        String extName = tempName.substring(tempName.lastIndexOf("."), tempName.length());
        tempName = tempName.substring(0, tempName.lastIndexOf("."));
        // Index 0 tests the original name; later indexes build numbered names, so the first free
        // one wins.
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            String newName = null;
            if (i == 0) {
                if (!exists(filePath + fileName)) {
                    return fileName;
                }
            } else {
                newName = tempName + "(" + i + ")" + extName;
                if (!exists(filePath + newName)) {
                    return newName;
                }
            }
        }
        return fileName;
    }

    /**
     * The ZipInputStream walks the entries in stream order, while the ZipFile supplies each
     * entry's data by random access. An exception stops the remaining entries, but both are
     * closed.
     */
    public static void unzip(String zipPath, String destPath, String excPath) {
        ZipInputStream zis = null;
        ZipFile zfile = null;

        try {
            zis = new ZipInputStream(new FileInputStream(zipPath));
            zfile = new ZipFile(zipPath);

            ZipEntry zEnt = null;
            while ((zEnt = zis.getNextEntry()) != null) {
                unzip(zfile, zEnt, destPath, excPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(zis);
            close(zfile);
        }
    }

    /**
     * With excPath, the entry's first path segment is replaced: "root/sub/a.txt" and excPath "new"
     * give destPath/new/sub/a.txt. An entry name without "/" then makes substring(-1) throw, and
     * the entry is skipped.
     */
    public static void unzip(ZipFile zfile, ZipEntry zEnt, String destPath, String excPath) {

        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;

        try {
            String fullName = zEnt.getName();
            File file = null;
            if (!TextUtils.isEmpty(excPath)) {
                file =
                        new File(destPath, excPath + fullName.substring(fullName.indexOf("/")));
            } else {
                file = new File(destPath, fullName);
            }
            // Refuses entries whose name resolves outside destPath, for example through "../". The
            // thrown IOException is caught below, so only that entry is skipped.
            if (!isInsideDir(new File(destPath, ""), file)) {
                throw new IOException("Entry is outside of the target dir: " + fullName);
            }
            // An existing file is removed first so the entry's data replaces it instead of mixing
            // with old bytes.
            if (exists(file) && !zEnt.isDirectory()) {
                delete(file);
            }
            if (file.isFile()) {
                file.createNewFile();
            }

            // Directory entries create the folder itself; file entries create their parent folders
            // and an empty file before writing.
            mkdirs(file, zEnt.isDirectory());
            bos = new BufferedOutputStream(new FileOutputStream(file));

            byte[] bs = new byte[1024];
            int count = 0;
            bis = new BufferedInputStream(zfile.getInputStream(zEnt));
            while ((count = bis.read(bs)) > 0) {
                bos.write(bs, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(bos);
            close(bis);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
     * separator keeps a sibling such as /data/out2 from passing as inside /data/out.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(dirPath)) {
            return true;
        }
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }
}
