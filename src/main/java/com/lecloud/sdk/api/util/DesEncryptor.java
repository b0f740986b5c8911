/*
 * Encrypts bytes with DES in CBC mode with PKCS5 padding and returns the ciphertext as upper-case
 * hex, or an empty string on any failure.
 */
package com.lecloud.sdk.api.util;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesEncryptor{
	/*
	 *使用DES算法加密信息(CBC模式)
	 */
	public static String encrypt(String DESKey,byte contents[]){
		try{
			//从原始密钥数据创建DESKeySpec对象
			DESKeySpec deskey=new DESKeySpec(DESKey.getBytes());
			//创建一个密钥工厂,将DESKeySpec对象转换成SecretKey对象
			SecretKeyFactory keyfactory=SecretKeyFactory.getInstance("DES");
			// DESKeySpec takes the first 8 bytes of the key in the platform default encoding; a
			// key shorter than 8 bytes throws, which ends in the empty-string return.
			SecretKey the_key=keyfactory.generateSecret(deskey);
			//Cipher对象实际完成加密操作 
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); 
			//setup an IV (initialization vector)
			byte[] IV = "12345678".getBytes();
			// The IV is the same on every call, so equal keys and contents always produce equal
			// output.
			IvParameterSpec parems = new IvParameterSpec(IV);
			//用密钥初始化Cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, the_key, parems);
			//正式执行加密操作
			return toHex(cipher.doFinal(contents));
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	public static String toHex(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		// Each byte is masked to 0..255 and padded to two digits, so 0x0A becomes "0a" and then
		// "0A" after upper-casing; a null buffer gives "".
		for (int n = 0; buf != null && n < buf.length; n++) {
			String hex = Integer.toHexString(buf[n] & 0XFF);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return (sb.toString()).toUpperCase(Locale.CHINA);
	}
}
