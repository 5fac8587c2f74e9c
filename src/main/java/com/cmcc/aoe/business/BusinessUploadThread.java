/*
 * Appends one text suffix to business.txt at the external storage root on its own thread, unless
 * the file already exceeds 2000 bytes, in which case it deletes the file instead. run creates the
 * file if needed, reads it whole with readFile, and rewrites it with writeFile as the old content
 * followed by the suffix and a newline.
 */
package com.cmcc.aoe.business;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

public class BusinessUploadThread extends Thread {
	static final String businessFilePath = Environment.getExternalStorageDirectory().getPath()+ "/business.txt";
	static String tag = "BusinessReceiver";
	byte[] buffer = null; 
	private Context context ;
	private String suffix ;
	BusinessUploadThread(Context context, String suffix) {
		this.context=context;
		this.suffix = suffix;
	}

	/**
	 * Each line read gets a trailing newline, so the rewrite keeps existing line breaks.
	 */
	public String readFile(String path) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(new File(
				path)));

		StringBuffer sb = new StringBuffer();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}

		reader.close();
		return sb.toString();
	}

	public void writeFile(String content) throws FileNotFoundException {
		// Opening the stream truncates the file, so the caller must pass the full previous content
		// to keep it.
		PrintStream printStream = new PrintStream(new FileOutputStream(
				businessFilePath));
		printStream.println(content + suffix);
		printStream.close();
	}

	@Override
	public void run() {
		// Locks on the static path string, so runs of this class do not interleave their
		// read-then-rewrite.
		synchronized (businessFilePath) {
			File file = new File(businessFilePath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (!file.canWrite()) {
				return;
			}
			try {
				String content = readFile(businessFilePath);
				
				// 文件超过2K时删除，否则追加写入
				if(content !=null &&content.getBytes().length>2000){
					file.delete();
					return ;
				}
				writeFile(content);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}



}
