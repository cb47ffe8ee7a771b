/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, carrying ciphertext as
 * Base64 and optionally gzipping the plaintext first. Any password becomes a 16-byte key by taking
 * its UTF-8 bytes, truncated or zero-padded. The one-argument methods use a default key string
 * built once by getKey(), which itself encrypts a fixed string under KEY. Blank input or any
 * exception returns the input unchanged.
 */
package com.norvolia.tangpai.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jivesoftware.smack.util.Base64;

public class AESUtil {

	private final static String KEY = "YOUR_AES_KEY";
	private final static String AESTYPE = "AES/CBC/PKCS7Padding";
	private static SecretKeySpec keySpec;
	/**
	 * Default key string, null until getKey() first builds it; keySpec caches the key spec for
	 * this string only.
	 */
	private static String aes;

	private static String getKey(){
		if(aes != null) return aes;
		aes = "lixiaobo" + encrypt("LIXIAOBO", KEY);
		return aes;
	}
	
	public static String encrypt(String text){
		if(MyStringHelper.isBlank(text)) return "";
		return encrypt(text, getKey());
	}
	
	public static String decrypt(String data){
		if(MyStringHelper.isBlank(data)) return "";
		return decrypt(data, getKey());
	}

	public static String encrypt(String stringToEncode, String keyString) {
		return encrypt(stringToEncode, keyString, false);
	}
	
	public static String encrypt(String stringToEncode, String keyString, boolean gzip) {

		if (!MyStringHelper.isBlank(stringToEncode) && !MyStringHelper.isBlank(keyString)) {
			try {
				SecretKeySpec skeySpec = getKey(keyString);
				// Both directions build the same fixed 16-byte IV, so text from encrypt decrypts
				// only with this IV and the same key.
				byte[] iv = new byte[16];
				Arrays.fill(iv, (byte) 0x00);
				IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
				Cipher cipher = Cipher.getInstance(AESTYPE);
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
				byte[] clearText = stringToEncode.getBytes("UTF8");
				// decrypt must be given the same gzip flag, since it uncompresses only after
				// decryption.
				if(gzip){
					clearText = GzipHelper.compress(clearText);
				}
				return Base64.encodeBytes(cipher.doFinal(clearText));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return stringToEncode;
	}

	public static String decrypt(String text, String password) {
		return decrypt(text, password, false);
	}

	public static String decrypt(String text, String password, boolean gzip) {

		if (!MyStringHelper.isBlank(text) && !MyStringHelper.isBlank(password)) {
			try {
				final SecretKey key = getKey(password);

				byte[] iv = new byte[16];
				Arrays.fill(iv, (byte) 0x00);
				final IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

				final byte[] encryptedBytes = Base64.decode(text);
        
				final Cipher cipher = Cipher.getInstance(AESTYPE);
				cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

				byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

				if(gzip){
					decryptedBytes = GzipHelper.uncompress(decryptedBytes);
				}
				return new String(decryptedBytes);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return text;
	}

	/**
	 * Example: "abc" gives three key bytes followed by thirteen zeros, and a 20-byte password
	 * keeps only its first 16 bytes. The spec is cached only when the password equals the default
	 * key string.
	 */
	private static SecretKeySpec getKey(String password) throws UnsupportedEncodingException {
		if(aes != null && aes.equals(password) && keySpec != null){
			return keySpec;
		}
		byte[] keyBytes = new byte[16];

		Arrays.fill(keyBytes, (byte) 0x00);
        
		byte[] passwordBytes = password.getBytes("UTF-8");
		int length = passwordBytes.length < keyBytes.length ? passwordBytes.length : keyBytes.length;
		System.arraycopy(passwordBytes, 0, keyBytes, 0, length);
        
		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
		if(aes != null && aes.equals(password)){
			keySpec = key;
		}
		return key;
	}

}
