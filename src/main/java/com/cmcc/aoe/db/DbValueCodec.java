/*
 * Wraps CryptoUtil so database columns can be encoded and decoded without callers handling
 * exceptions: any failure falls back to the unchanged input. The encode, decode and putEncoded
 * methods just delegate to encrypt, decrypt and putEncrypted.
 */
package com.cmcc.aoe.db;

import android.content.ContentValues;

import com.cmcc.aoe.util.CryptoUtil;

public class DbValueCodec
{
  public static String decrypt(String value)
  {
    String str = value;
    try
    {
      String tmp = CryptoUtil.decrypt(value);
      str = tmp;
    }
    catch (Exception e)
    {
    }
    return str;
  }
  
  /**
   * On failure the raw value is put under the key instead, so the key is still written either way.
   */
  public static void putEncrypted(ContentValues values, String key, String value)
  {
    try
    {
      String tmp = CryptoUtil.encrypt(value);
      values.put(key, tmp);
    }
    catch (Exception e)
    {
      values.put(key, value);
    }
  }
  
  public static String encrypt(String value)
  {
    String str = value;
    try
    {
      String tmp = CryptoUtil.encrypt(value);
      str = tmp;
    }
    catch (Exception e)
    {
    }
    return str;
  }

  public static String decode(String value)
  {
    return decrypt(value);
  }

  public static String encode(String value)
  {
    return encrypt(value);
  }

  public static void putEncoded(ContentValues values, String key, String value)
  {
    putEncrypted(values, key, value);
  }
}
