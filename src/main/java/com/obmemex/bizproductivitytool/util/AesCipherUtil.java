package com.obmemex.bizproductivitytool.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the app's own key (AppConfig.aesKey, shared with the portal stand-in). The text is
 * URL-safe Base64 on one line, so it can go straight into a query string.
 */
public class AesCipherUtil {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

	public static String encrypt(String plaintext) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key());
			return Base64.encodeToString(cipher.doFinal(plaintext.getBytes("UTF-8")), BASE64_FLAGS);
		} catch (Exception e) {
			Logger.logError("AesCipherUtil", "encrypt: " + e);
			return null;
		}
	}

	public static String decrypt(String ciphertext) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key());
			return new String(cipher.doFinal(Base64.decode(ciphertext, BASE64_FLAGS)), "UTF-8");
		} catch (Exception e) {
			Logger.logError("AesCipherUtil", "decrypt: " + e);
			return null;
		}
	}

	private static SecretKeySpec key() throws Exception {
		return new SecretKeySpec(AppConfig.aesKey.getBytes("UTF-8"), "AES");
	}
}
