/*
 * Applies the 2048-byte cap before writing a report value through ReportLogFile, choosing between
 * appending to an app's existing log and creating it, and joins report fields with a pipe.
 */
package com.cmcc.aoe.business;

import com.cmcc.aoe.util.AoeLogger;

public class ReportLogWriter {

	/**
	 * 
	 * @param logValue
	 * @return 0:写入成功<br>
	 *         2:当前日志已经达到最大值，或写入时出现异常
	 */
	public static int writeReportLog(String appId,String token,String logValue){
		
		try {
			
			if (!ReportLogFile.fileExists(ReportLogFile.indexFilePath)) {
				ReportLogFile.ensureIndexFile();
			}
			long currentLogSize=ReportLogFile.totalLogSize();
			String fileName=ReportLogFile.logFilePath(appId);
			// For an existing file the path is re-added to the index, so it is counted again after
			// the index was recreated, and only the comma plus value counts toward the cap: with
			// 2040 bytes logged, a 10-byte value needs 2051 and returns 2.
			if (ReportLogFile.fileExists(fileName)) {
				ReportLogFile.appendToIndex(fileName);
				if (currentLogSize + (","+logValue).getBytes().length > 2048L) {
					return 2;
				}
				AoeLogger.writeLog("LogFormatter", "appendLog result "+ReportLogFile.appendLog(appId, token, logValue));
				return 0;
			}
			// A new file costs the full appId,token,value line, checked against the same cap
			// before the file is created.
			if (currentLogSize + (appId+","+token+","+logValue).getBytes().length > 2048L) {
				// 如果当前logValue已经达到了最大值，直接返回 
				return 2;
			}
			ensureLogFile(fileName);
			AoeLogger.writeLog("LogFormatter","writeLogFirstTimeByAppid result "+ReportLogFile.writeLog(appId, token, logValue));
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
	}

	/**
	 * 用“|”连接参数
	 * 
	 * @param strings
	 * @return
	 */
	public static String joinFields(String... strings) {
		// For 09, T, 7, 0 the result is 09|T|7|0; a single argument gets no separator, none gives
		// an empty string, and a null argument appears as the text null.
		int i = 0;
		String result = "";
		for (String s : strings) {
			result += s;
			i++;
			if (i < strings.length) {
				result += "|";
			}
		}
		return result;
	}

	/**
	 * 确认指定的文件存在
	 * @param fileName 要被确认的文件
	 * @return true 执行过程中没有IO异常<br>
	 * 		false 执行中出现IO异常
	 */
	private static boolean ensureLogFile(String fileName) {
		return ReportLogFile.ensureFile(fileName);
	}
}
