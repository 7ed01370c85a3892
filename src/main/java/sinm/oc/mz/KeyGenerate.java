/*
 * Derives AESUtil's key as the 32-character lowercase MD5 hex of a prefix, the device serial and a
 * constant.
 */
package sinm.oc.mz;

import java.math.BigInteger;
import java.security.MessageDigest;

public class KeyGenerate {

	private static String Md5Encode(String str){
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
	
		    BigInteger bi = new BigInteger(1, md.digest());
		    // toString(16) drops leading zeros, so a digest starting with 0x0a gives 31 digits,
		    // and the padding adds one '0'.
		    return String.format("%1$32s", bi.toString(16)).replace(' ', '0');
		}catch(Exception e){
			e.printStackTrace();
		}
		return str;
	}
	
	public static String getSecretKey(){
		return Md5Encode("7I" + SerialNumUtil.getAndroidSerial() + Constants.PREF_SYS_DEVICEID);
	}
}
