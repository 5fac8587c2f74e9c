/*
 * Singleton front end to one AesCipher built from the key and IV that Engine supplies. It passes
 * strings through with null checks and writes a debug log of each result.
 */
package com.obnolio.xiaoxuntong.util;

import com.obnolio.xiaoxuntong.Engine;

public enum DefaultAESUtil {
    INSTANCE;

    /**
     * Created when the enum class initializes on first use of INSTANCE, so Engine must already
     * have its key and IV at that point.
     */
    private  AesCipher mAspireAes = AesCipher.getInstance(Engine.getInstance().getAesKey(),Engine.getInstance().getAesIv());

    /**
     * Null in gives null out. Other input goes to the cipher with the given Base64 flags.
     */
    public String encrypt(String str, int flags) {
        if (str == null) {
            return null;
        } else {
            String EncryptStr = mAspireAes.encrypt(str, flags);
            // Unlike the decrypt methods, this logs the full encrypted text, not just its length.
            AppLog.debug("flag--","encrypt(DefaultAESUtil.java:19) EncryptStr=" + EncryptStr);
            return EncryptStr;
        }
    }

    public String decrypt(String str) {
        if (str == null) {
            return null;
        } else {
            String descrptStr = mAspireAes.decryptUrlSafe(str);
            // Only the plaintext length is logged, and a null result logs as 0.
            AppLog.debug("flag--","decrypt(DefaultAESUtil.java:27) descrptStr length-->>" + (descrptStr == null ? 0 : descrptStr.length()));
            return descrptStr;
        }
    }

    /**
     * Same null contract as decrypt, but goes through decryptNoWrap.
     */
    public String decryptNoWrap(String str) {
        if (str == null) {
            return null;
        } else {
            String descrptStr = mAspireAes.decryptNoWrap(str);
            AppLog.debug("flag--","decryptNoWrap(DefaultAESUtil.java:27) descrptStr length-->>" + (descrptStr == null ? 0 : descrptStr.length()));
            return descrptStr;
        }
    }
}
