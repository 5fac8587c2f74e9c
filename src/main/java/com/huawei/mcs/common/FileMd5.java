/*
 * Computes a file's MD5 as uppercase hex by reading it in 4 KB blocks at minimum thread priority
 * and pausing after every 5 MB. An optional CancelChecker, polled before each block, can stop it
 * early, and then null is returned.
 */
package com.huawei.mcs.common;

import com.huawei.tep.utils.LogUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMd5
{
	public interface CancelChecker
	{
		public boolean isCancelled();
	}

	public static String md5File(String path, CancelChecker checker)
	{
		File file = new File(path);
		// A missing path gives null without touching the thread priority.
		if (!file.exists())
		{
			return null;
		}

		String fileMd5 = null;

		int oldPriority = Thread.currentThread().getPriority();
		// The caller's priority is restored in the finally block, even when reading fails.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		InputStream fis = null;
		try
		{
			fis = new FileInputStream(path);
			byte[] buffer = new byte[4096];
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int length;
			int nReadSum = 0;
			while (true)
			{
				length = fis.read(buffer);

				if (length <= 0)
				{
					if (digest != null)
					{
						fileMd5 = CommonUtil.toHex(digest.digest());
					}
					break;
				}

				// The digest is read only at end of file, so a cancel leaves fileMd5 null.
				if (checker != null && checker.isCancelled())
				{
					LogUtil2.info("MessageDigestUtil", "MD5 intercepted");
					break;
				}
				digest.update(buffer, 0, length);
				nReadSum += length;

				// 每读取5MB休眠100毫秒
				if (nReadSum >= 5 * 1024 * 1024)
				{
					nReadSum = 0;
					Thread.sleep(100);
				}
			}

		}
		catch (Exception e)
		{
			LogUtil2.info("MessageDigestUtil", "MD5", e);
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
			}
			catch (IOException e)
			{
				LogUtil2.info("MessageDigestUtil", "MD5 finally", e);
			}
			Thread.currentThread().setPriority(oldPriority);
		}

		return fileMd5;
	}
}
