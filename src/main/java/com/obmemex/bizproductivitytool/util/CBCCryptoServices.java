/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the key and IV from
 * AppConfig and carrying the ciphertext as Base64 text. encrypt and decrypt fetch the configured
 * key and delegate to the WithKey variants, which accept any key but always use the configured IV.
 * Any failure is caught, printed and returned as null, for example a null argument, a key of
 * invalid AES length, bad Base64 or bad padding.
 */
package com.obmemex.bizproductivitytool.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CBCCryptoServices {
	private static String stringForCBCEncryptKey() {
		return AppConfig.cbcEncryptKey;
	}

	private static String stringForCBCIVParameter() {
		return AppConfig.cbcIvParameter;
	}
	
	public static String encrypt(String plaintext) 
	{
	  String cipherReturn = null;
	  String encryptKey = CBCCryptoServices.stringForCBCEncryptKey();
	  try
	  {
		cipherReturn = CBCCryptoServices.encryptWithKey(plaintext, encryptKey);      
	  }
	  catch (Exception e)
	  {
	      e.printStackTrace();
	  }
	  return cipherReturn;
	}
	
	public static String encryptWithKey(String plaintext, String key) 
	{
	  String cipherReturn = null;
	  try
	  {
		// Because the IV is the same on every call, equal plaintexts under one key always produce
		// equal Base64 output.
		IvParameterSpec _iv = new IvParameterSpec(CBCCryptoServices.stringForCBCIVParameter().getBytes());
		Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		
	    // key.getBytes() uses the platform charset, UTF-8 on Android, and must yield 16, 24 or 32
	    // bytes, or init throws and the method returns null.
	    encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), _iv);    
	    
	 // encode the cipher text as a Base64 string
	    cipherReturn = Base64.encodeToString(encryptCipher.doFinal(plaintext.getBytes()), Base64.DEFAULT);
	  }
	  catch (Exception e)
	  {
	     e.printStackTrace();
	  }
	  return cipherReturn;
	}
	
	 public static String decrypt (String ciphertext)
	 {
	  String decipherReturn = null;
	  String encryptKey = CBCCryptoServices.stringForCBCEncryptKey();
	  try
	  {
		decipherReturn = CBCCryptoServices.decryptWithKey(ciphertext, encryptKey);      
	  }
	  catch (Exception e)
	  {
	     e.printStackTrace();
	  }
	  return decipherReturn;
	}
	 
	 public static String decryptWithKey (String ciphertext, String key)
	 {
	  String decipherReturn = null;
	  try
	  {
		IvParameterSpec _iv = new IvParameterSpec(CBCCryptoServices.stringForCBCIVParameter().getBytes());
		// Decoding with Base64.DEFAULT accepts the line breaks that DEFAULT encoding adds, so
		// encryptWithKey output can be passed back unchanged.
		byte[] decodedBase64Bytes = Base64.decode(ciphertext.getBytes(), Base64.DEFAULT);		
	    Cipher decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), _iv);

	    byte[] byteArray = decryptCipher.doFinal(decodedBase64Bytes);				
		decipherReturn = new String (byteArray, "UTF-8");		
	  }
	  catch (Exception e)
	  {
	     e.printStackTrace();
	  }
	  return decipherReturn;
	 }
}
