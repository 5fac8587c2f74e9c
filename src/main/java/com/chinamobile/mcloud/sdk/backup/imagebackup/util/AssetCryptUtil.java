/*
 * Encodes a text file with a position-based character shift and decodes it again at runtime. main,
 * run on a desktop JVM, reads the input file and drops blank lines and lines starting with #. It
 * then shifts each character and writes the result as UTF-8. getEncryptProperty reads the packaged
 * asset, decodes it as UTF-8 and reverses the shift. Both sides use a period of five, and changing
 * one without the other yields wrong text.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.util;

import android.app.Application;

import com.huawei.tep.utils.LogUtil2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class AssetCryptUtil {
    private static final String INPUT_FILE_PATH = "C:\\Users\\devuser\\Desktop\\project\\source\\";
    private static final String OUTPUT_FILE_PATH = "C:\\Users\\devuser\\Desktop\\project\\output\\";

    private static final String CONFIG_PROPERTIES = "aas_cert.pem";


    //加密字符串
    private static String builder2Encode(String name) {
        // Adds i % 5 to the char at index i, so the offsets cycle 0,1,2,3,4,0; e.g. "abcdef"
        // becomes "acegif".
        StringBuilder sb = new StringBuilder();
        long len = name.length();
        for(int i = 0; i<len; ++i){
            sb.append((char)(name.charAt(i) + (i % 5)));
        }
        System.out.println("=========encode string======================");
        System.out.print("AA..:\\"+sb.toString());
        return sb.toString();
    }

    private static boolean encodeFile(String inputFilePath, String outFilePath){
        File inputFile = new File(inputFilePath);
        if (!inputFile.exists()) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(inputFile));
            String in = null;
            while ((in = bufferedReader.readLine()) != null) {
                // Comment and blank lines are skipped, and every kept line gets a trailing
                // newline, so the encoded text ends with one whenever any line is kept.
                if (in.trim().startsWith("#") || "".equals(in.trim())) {
                    continue;
                }
                sb.append(in).append('\n');
            }
            System.out.print("AA..:"+sb.toString());
            generateFile(builder2Encode(sb.toString()),outFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static void generateFile(String content, String filePath) {
        try {
            File file = new File(filePath);
            // The parent directories are created on both branches; an existing file is deleted
            // first so createNewFile starts from a fresh file.
            if(!file.exists()) {
                new File(file.getParent()).mkdirs();
            } else {
                file.delete();
                new File(file.getParent()).mkdirs();
            }
            file.createNewFile();

            FileOutputStream os = new FileOutputStream(file);
            // 字节流写入
            os.write(content.getBytes("UTF-8"));
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inverse of builder2Encode: subtracts i % 5 at each index, so "acegif" decodes back to
     * "abcdef". It needs the characters at the same positions the encoder produced.
     */
    private static String getEString(String encodeString) {
        StringBuilder sb = new StringBuilder();
        long len = encodeString.length();
        for(int i = 0; i<len; ++i){
            sb.append((char)(encodeString.charAt(i) - (i % 5)));
        }
        return sb.toString();
    }

    /**
     * Reads the whole asset in 1024-byte chunks before decoding, because the shift works per
     * character and needs the complete UTF-8 text. If the asset cannot be opened or read, it logs
     * the error and returns null.
     */
    public static String getEncryptProperty(Application context, String fileName) {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = in.read(buffer,0,buffer.length)) != -1){
                out.write(buffer,0,length);
            }
            LogUtil2.log("getEncryptProperty", "load file encode start...");
            String strByte = new String(out.toByteArray(),"UTF-8");

            String result = getEString(strByte);
            LogUtil2.log("getEncryptProperty", "load file encode end...");
            return result;
        } catch (IOException e) {
            LogUtil2.log("getEncryptProperty", "load file encode end..."+e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
    public static void main(final String[] args) {
        boolean result = encodeFile(INPUT_FILE_PATH + CONFIG_PROPERTIES, OUTPUT_FILE_PATH + CONFIG_PROPERTIES);
        System.out.println("result-------"+result);
    }
}
