/*
 * Central logging: each public method formats the message as [alias]:message, echoes it to logcat
 * when debugging is on, and queues a task on a single daemon thread. That task appends a
 * timestamped line to a daily file under the storage root's .AOE/log directory. Because one thread
 * runs every write, lines land in the file in submission order. init should be called first so
 * that file names carry the package name and the S/C mode marker. Creating a new file also deletes
 * log files outside the last five days.
 */
package com.cmcc.aoe.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class AoeLogger {

	/**
	 *
	 * 日志开关，默认打开，可通过setDebug方法来设置关闭
	 */
	private static boolean debugEnabled = true;
	/**
	 * Chooses the _S_ or _C_ marker in the log file name.
	 */
	private static boolean sdMode;
	private static long lastTimestamp;
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss.SSS");

	/**
	 * Empty until init gets a non-null context; while it is empty, file names use the process id
	 * instead.
	 */
	private static String packageName = "";

	/**
	 * One daemon worker, so file writes are serialized and do not keep the process alive.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AOE Demo log Processor");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Writer pair used from the executor thread; writeFile resets both to null after each line.
	 */
	private static FileWriter fileWriter = null;
	private static BufferedWriter bufferedWriter = null;
	private static Time time = new Time();

	public static void init(Context context,boolean sdMode) {
		if (context != null) {
			packageName = context.getPackageName();
		}
		AoeLogger.sdMode = sdMode;
	}

	/**
	 *
	 *  清理5天之前的旧日志
	 */
	private static void cleanOldLogs(File logDir) {
		// Collects yyyyMMdd strings for today and the four days before it. The first pass adds
		// zero days, and each later pass steps back one more.
		Calendar calendar = Calendar.getInstance();
		List<String> oldlogs = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			if (i == 0)
				calendar.add(Calendar.DAY_OF_YEAR, 0);
			else
				calendar.add(Calendar.DAY_OF_YEAR, -1);
			Date data = calendar.getTime();
			String temp = AoeUtil.formatDate(data, "yyyyMMdd");
			oldlogs.add(temp);
		}

		try {
			File[] files = logDir.listFiles();
			if (files != null) {
				// The date part starts after "AOELog.", at index 7, and runs eight chars to index
				// 15.
				int start = "AOELog".length() + ".".length();
				int end = "yyyyMMdd".length() + start;
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					String filename = f.getName();

					// Names shorter than 15 chars cannot hold a date in that position, so they are
					// kept.
					if (f.isDirectory() || filename.length() < end)
						continue;
					if ("files".equals(filename) || "crash".equals(filename)) {
						continue;
					}
					String date = filename.substring(start, end);
					// Any file whose chars 7 to 14 are not one of the five kept dates is removed,
					// including files that do not follow the log naming pattern.
					if (!oldlogs.contains(date)) {
						f.delete();
						// This queues another write on the same executor, which runs after the
						// current task finishes.
						AoeLogger.writeLog("AOE", "dalefile :" + f);
					}
				}
			}

		} catch (Exception e) {
			Log.e("AOE", "clean error" + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 *
	 *  普通调试日志打印
	 */
	public static void writeLog(String alias, String message) {

		// Goes only to the file, never to logcat, and is dropped when debugging is off.
		submitLog("AOE", formatMessage(alias, message), System.currentTimeMillis(), null);
	}

	/**
	 *
	 *  普通异常打印
	 */
	public static void logException(String alias, String message, Throwable cause) {
		if (debugEnabled) {
			Log.e("AOE", formatMessage(alias, message), cause);

		}
		// The throwable goes to logcat with its stack trace, but the file line only gets its
		// message appended, under the tag AOE_TEST.
		submitLog("AOE_TEST", formatMessage(alias, message), System.currentTimeMillis(), cause);
	}

	/**
	 *  设置是否开启调试日志
	 */
	public static void setDebug(boolean value) {

		Log.i("AOELog", "SetDebug =" + value);
		debugEnabled = value;
	}
	public static boolean isDebug(){
		return debugEnabled;
	}
	/**
	 *  普通的错误日志打印
	 */
	public static void logError(String alias, String message) {
		if (debugEnabled) {
			Log.e("AOE", formatMessage(alias, message));

		}
		submitLog("AOE", formatMessage(alias, message), System.currentTimeMillis(), null);
	}

	/**
	 * Runs on the executor thread. It opens today's file in append mode, creating it if needed,
	 * then writes one line and flushes. The finally block then closes and clears the writers, so
	 * every call reopens the file. With no storage root the line is dropped and only a logcat note
	 * is left.
	 */
	private static void writeFile(String tag, String msg, long timestamp) {
		try {
			String timeDate = AoeUtil.formatDate(new Date(), "yyyyMMdd");
			if (fileWriter == null) {
				File root = DeviceInfo.getStorageRoot();
				if (root != null) {
					File logDir = new File(root, "/.AOE/log");
					if (!logDir.exists()) {
						logDir.mkdirs();
					}
					int pid = android.os.Process.myPid();
					// The name is the date, then _S_ or _C_, then the package, or _p plus the pid
					// before init. For example, with sdMode false and package a.b, the file is
					// AOELog.<yyyyMMdd>_C_a.b.txt.
					String filename = !TextUtils.isEmpty(packageName) ? timeDate + (sdMode ? "_S_" : "_C_") + packageName
							: timeDate + (sdMode ? "_S_" : "_C_") + "_p" + pid;
					File logfile = new File(logDir, "AOELog" + '.' + filename + '.' + "txt");
					if (!logfile.exists()) {
						cleanOldLogs(logDir);// 创建新日志前清理一遍旧日志
						Log.d("AOE", "Create Log File");
						logfile.createNewFile();
					}
					fileWriter = new FileWriter(logfile, true);
					bufferedWriter = new BufferedWriter(fileWriter);
				}
			}
			if (fileWriter != null && bufferedWriter != null) {
				String texTime = timeFormat.format(new Date(timestamp));
				// Line format: the timestamp, with two spaces between date and time, then [tag],
				// then the already formatted message.
				bufferedWriter.write(texTime + " [" + tag + "]" + msg + "\n");
				bufferedWriter.flush();
			} else {
				Log.d("AOE", "====File Error 123 ===");
			}
		} catch (Exception e) {

			try {
				if (fileWriter != null || bufferedWriter != null) {
					bufferedWriter.flush();
					bufferedWriter.close();
					fileWriter.close();

				}
			} catch (Exception e1) {
			}
			fileWriter = null;
			bufferedWriter = null;
		} finally {
			try {
				if (fileWriter != null || bufferedWriter != null) {
					bufferedWriter.flush();
					bufferedWriter.close();
					fileWriter.close();

				}
			} catch (Exception e2) {
			}
			fileWriter = null;
			bufferedWriter = null;
		}

	}

	private static Runnable createTask(String tag, String message, long timestamp, Throwable error) {
		return new Runnable() {
			@Override
			public void run() {
				writeFile(tag, message, timestamp);
			}
		};
	}

	/**
	 * Drops everything while debugging is off. The throwable's message is folded into the text
	 * here, so the task itself never receives the throwable.
	 */
	private static void submitLog(String tag, String message, long timestamp, Throwable throwable) {
		if (executor != null && debugEnabled) {
			if (throwable != null) {
				message = message + ", Error:" + throwable.getMessage();
			}
			executor.submit(createTask(tag, message, timestamp, null));
		}
	}

	/**
	 *  普通的警告类日志打印
	 */
	public static void logWarn(String alias, String message) {
		if (debugEnabled) {
			Log.w("AOE", formatMessage(alias, message));

		}
		submitLog("AOE", formatMessage(alias, message), System.currentTimeMillis(), null);
	}

	/**
	 * 普通的信息类型打印
	 */
	public static void logInfo(String alias, String message) {
		if (debugEnabled) {
			Log.i("AOE", formatMessage(alias, message));

		}
		submitLog("AOE", formatMessage(alias, message), System.currentTimeMillis(), null);
	}

	/**
	 *  普通的调试类型打印
	 */
	public static void logDebug(String alias, String message) {
		if (debugEnabled) {
			Log.d("AOE", formatMessage(alias, message));

		}
		submitLog("AOE", formatMessage(alias, message), System.currentTimeMillis(), null);
	}

	/**
	 * Unlike the other methods, this ignores the debug switch, uses the alias itself as the file
	 * tag and writes the message without the [alias]: prefix.
	 */
	public static void logAsync(String alias, String message) {
		Log.d("AOE", formatMessage(alias, message));

		if (executor != null) {
			executor.submit(createTask(alias, message, System.currentTimeMillis(), null));
		} else
			Log.d("AOE", "executor null");
	}

	/**
	 *  普通的冗余类型打印
	 */
	public static void logVerbose(String alias, String message) {
		if (debugEnabled) {
			Log.v("AOE", formatMessage(alias, message));

		}
		submitLog("AOE", formatMessage(alias, message), System.currentTimeMillis(), null);
	}

	private static String formatMessage(String alias, String message) {
		return "[" + alias + "]:" + message;
	}

	@Override
	protected void finalize() throws IOException {
		if (fileWriter != null)
			fileWriter.close();
	}

}
