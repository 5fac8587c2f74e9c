/*
 * Keeps per-app report logs under the hidden .AOE directory of external storage, tracked by an
 * index file that lists one log file path per line. writeLog creates an app's file with appId,
 * token and the first value, and appendLog adds further comma-prefixed values to the same line.
 * Both rely on appendToIndex so that size checks and reads can find the file. totalLogSize sums
 * the indexed files, isFull and purgeIfOversized compare that sum with 2048 and 4096 bytes, and
 * readAllLogs collects the first line of each indexed file for upload.
 */
package com.cmcc.aoe.business;

import android.os.Environment;

import com.cmcc.aoe.util.AoeLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ReportLogFile {

	
	public static final String indexFilePath=Environment.getExternalStorageDirectory()+"/.AOE/.report_log_index.txt";
	
	public static boolean ensureIndexFile(){
		return ensureFile(indexFilePath);
	}
	
	/**
	 * Creates only the single .AOE level, then the file; returns true when the file already
	 * existed or was created, false when creation throws.
	 */
	public static boolean ensureFile(String filePath){
		File fileDir =new File(Environment.getExternalStorageDirectory()+"/.AOE");
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		File file =new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 把文件路径加入索引
	 * @return 索引写入是否成功
	 */
	public static boolean appendToIndex(String newIndex){
		// A missing or unreadable index makes the append fail, which is why writeLog and
		// ReportLogWriter call ensureIndexFile first.
		ArrayList<String> indexList=readIndex();
		if (indexList==null) {
			return false;
		}
		// Duplicates are skipped, and the whole index is rewritten each time, one path per line
		// with a trailing newline.
		if (!indexList.contains(newIndex)) {
			indexList.add(newIndex);
		}
		String newIndexValue="";
		for(String tempIndex:indexList){
			newIndexValue+=tempIndex;
			newIndexValue+="\n";
		}
		return writeIndex(newIndexValue);
	}
	
	public static boolean appendLog(String appId,String token,String logValue){
		AoeLogger.logVerbose("LogFileUtil", appId+"|***|"+logValue);
		File file=new File(logFilePath(appId));
		try {
			// Opened in append mode; the leading comma keeps all values on the first line, so
			// app,tok,v1 becomes app,tok,v1,v2.
			FileWriter fileWriter=new FileWriter(file.getAbsolutePath(), true);
			fileWriter.write(",");//追加
			fileWriter.write(logValue);
			fileWriter.flush();
			fileWriter.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 当前写到了哪个文件
	 * @return <b>return==null</b> 当前无可用索引<br>
	 * <b>else</b> 当前可用索引
	 */
	public static ArrayList<String> readIndex(){
		File file=new File(indexFilePath);
		// Returns null, not an empty list, when the index is absent; an empty index file gives an
		// empty list.
		if(!file.isFile()) {
			return null;
		}
		FileInputStream fileInputStream;
		BufferedReader bufferedReader;
		try {
			fileInputStream=new FileInputStream(indexFilePath);
			InputStreamReader inputStreamReader=new InputStreamReader(fileInputStream);
			bufferedReader=new BufferedReader(inputStreamReader);
		} catch (FileNotFoundException e) {
			return null;
		}
		ArrayList<String> indexList=new ArrayList<String>();
		String line="";
		try {
			while((line=bufferedReader.readLine())!=null){
				indexList.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return indexList;
		
	}
	
	public static boolean writeLog(String appId,String token,String logValue){
		// Null arguments become empty strings; an empty appId maps to the file ..log inside .AOE.
		if (logValue==null) {
			logValue="";
		}
		if (appId==null) {
			appId="";
		}
		if (token==null) {
			token="";
		}
		
		String filePath=logFilePath(appId);
		if (!fileExists(indexFilePath)) {
			ensureIndexFile();
		}
		appendToIndex(filePath);

		// Opened without append, so an existing file for this appId is replaced by a fresh
		// appId,token,value line.
		File file =new File(logFilePath(appId));
		
		try {
			FileWriter filewriter =new FileWriter(file);
			filewriter.write(appId);
			filewriter.write(",");
			filewriter.write(token);
			filewriter.write(",");
			filewriter.write(logValue);
			filewriter.flush();
			filewriter.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 统计当前Log文件的大小
	 * @return 字节数
	 */
	public static long totalLogSize(){
		ArrayList<String> indexList=readIndex();
		long filesSize=0;
		if (indexList !=null) {
			for (String filePath:indexList) {
				AoeLogger.logVerbose("LogFileUtil", filePath);
				File file=new File(filePath);
				// A listed file that does not exist adds 0, since File.length returns 0 for it.
				filesSize+=file.length();
			}
		}
		return filesSize;
	}
	
	public static boolean writeIndex(String newIndexValue){
		File file=new File(indexFilePath);
		try {
			FileWriter fileWriter=new FileWriter(file);
			fileWriter.write(newIndexValue);
			fileWriter.flush();
			fileWriter.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 
	 * @param appId 
	 * @return 文件路径
	 */
	public static String logFilePath(String appId){
		// Each app gets /.AOE/.<appId>.log; the canonical parent check throws
		// IllegalArgumentException for any appId whose resolved path leaves .AOE, such as one
		// containing a path separator, and also when canonicalization fails.
		String path = Environment.getExternalStorageDirectory()+"/.AOE"+"/."+appId+".log";
		File logDir = new File(Environment.getExternalStorageDirectory()+"/.AOE");
		try {
			File parent = new File(path).getCanonicalFile().getParentFile();
			if (!logDir.getCanonicalFile().equals(parent)) {
				throw new IllegalArgumentException("invalid appId: " + appId);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("invalid appId: " + appId);
		}
		return path;
	}
	
	

	/**
	 * 如果当前文件夹满了，返回true，否则false
	 * @return
	 */
	public static boolean isFull(){
		long filesSize=totalLogSize();
		// 2048 is the same cap ReportLogWriter checks before each write.
		if (filesSize >=2048L) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 如果当前的文件大于等于 4K 。删除所有的log
	 * @return 大于等于 4K,删除，true
	 * 		小于 4K，false
	 */
	public static boolean purgeIfOversized(){
		long sizeTotal=totalLogSize();
		// Reaching 4096 bytes removes every indexed log and the index, so the next write starts a
		// new index.
		if (sizeTotal >=4096L) {
			deleteAllLogs();
			return true;
		}else {
			return false;
		}
	}
	
	public static boolean fileExists(String filePath){
		File file=new File(filePath);
		if (file.exists()) {
			return true;
		}
		return false;
	}
	
	public static String readFirstLine(String filePath){
		FileInputStream fileInputStream;
		BufferedReader bufferedReader;
		try {
			fileInputStream = new FileInputStream(filePath);
			InputStreamReader reader=new InputStreamReader(fileInputStream);
			bufferedReader=new BufferedReader(reader);
			try {
				// Only the first line is returned; a missing file gives an empty string and an
				// empty file gives null.
				return bufferedReader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			} finally {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 删除所有的Log文件
	 */
	public static void deleteAllLogs(){
		// 清空所有的记录日志
		ArrayList<String> indexList=readIndex();
		if (indexList != null) {
			for (String tempString:indexList) {
				new File(tempString).delete();
			}
		}
		// The index is deleted even when it could not be read.
		new File(indexFilePath).delete();
	}
	
	/**
	 * 读取出 全部日志文件中的第一行
	 * @return 内容
	 */
	public static String readAllLogs(){

		String logValue="";
		ArrayList<String> indexList=readIndex();
		if (indexList!=null && indexList.size()>0) {
		
			for (int i = 0; i < indexList.size(); i++) {
				logValue+=readFirstLine(indexList.get(i));
				
				// Files are separated by a newline and the last one gets a trailing comma, so two
				// files give app1,t1,v1, a newline, then app2,t2,v2, with the final comma.
				logValue+=((i==indexList.size()-1)?(","):("\n"));
				
			}
	
		}
		return logValue;
	}
}
