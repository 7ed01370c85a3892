/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and uses Base64Util to
 * turn ciphertext into text and back. getInstance stores the key from KeyGenerate in the static
 * sKey before the single instance is built, because the constructor reads sKey to make the key
 * spec. The private cipher helpers print failures and return null bytes instead of throwing.
 */
package sinm.oc.mz;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
	private final String CIPHERMODEPADDING = "AES/CBC/PKCS5Padding";
	private SecretKeySpec skforAES = null;
	private static String ivParameter = "AESKeyIvParamete";
	
	// 32 bytes
	private static String sKey = "";
	
	private byte[] iv = ivParameter.getBytes();
	private IvParameterSpec IV;

	private static AESUtil instance;

	public AESUtil() {
		super();
		try {
			byte[] keyBytes = sKey.getBytes("ASCII");
			skforAES = new SecretKeySpec(keyBytes, "AES");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		IV = new IvParameterSpec(iv);
	}
	
	public static AESUtil getInstance(){
		// This runs on every call, but only the first construction reads it, so the instance keeps
		// the key derived at that time.
		sKey = KeyGenerate.getSecretKey();
		
		if(instance == null){
			synchronized (AESUtil.class) {
				if(instance == null){
					instance = new AESUtil();
				}
			}
		}
		
		return instance;
	}

	public String decrypt(String keyStr) {
		String ResultStr = keyStr;
		
		// Null or empty input is returned unchanged. Ciphertext that fails to decrypt, for example
		// because of bad padding or the wrong key, gives an empty string, because the private
		// decrypt returns null.
		if(keyStr != null && !keyStr.equals("")){
			byte[] bytesKey = new byte[0];
			try {
				bytesKey = Base64Util.decodeToBytes(keyStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			byte[] cleartext = decrypt(CIPHERMODEPADDING, skforAES, IV, bytesKey);
	                
			ResultStr = cleartext == null ? "" : new String(cleartext);
		}
        
		return ResultStr;
	}

	public String encrypt(String keyStr) {
		if(keyStr == null){
			return keyStr;
		}
		
		byte[] crypted = encrypt(CIPHERMODEPADDING, skforAES, IV, keyStr.getBytes());

		String resultStr = keyStr;
		try {
			resultStr = Base64Util.encode(crypted);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resultStr;
	}


	/**
	 * A new Cipher is built on every call, so calls share no cipher state. Any exception is
	 * printed and null is returned.
	 */
	private byte[] encrypt(String cipherMode, SecretKey key,
			IvParameterSpec ivParameterSpec, byte[] keystringBytes) {
		try {
			Cipher cipher = Cipher.getInstance(cipherMode);
			cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
			return cipher.doFinal(keystringBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private byte[] decrypt(String cipherMode, SecretKey key,
			IvParameterSpec ivParameterSpec, byte[] keystringBytes) {

		try {
			Cipher cipher = Cipher.getInstance(cipherMode);
			cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
			return cipher.doFinal(keystringBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
