/*
 * Encrypts strings with AES, using Base64 text as the cipher form, and builds upper-case digest
 * signatures over sorted parameter maps. The public static methods hand off to helper instances
 * created once with the class. encrypt and decrypt go to AesCipher, which turns the password
 * argument into a key according to KeyType. sign goes to Md5Signer, which joins the non-empty
 * parameters in key order through SignerBase and then digests them. Loading CipherUtils
 * initializes AesCipher, which registers the BouncyCastle provider that both cipher calls ask for
 * by name.
 */
package com.zenvator.image;

import org.bouncycastle.util.encoders.Base64;
import com.zenvator.e.digest.DigestUtils;

import java.security.Key;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {

	private static final AesCipher aesCipher = new AesCipher();
	private static final Md5Signer md5Signer = new Md5Signer();
	private static final PlainSigner plainSigner = new PlainSigner();
	
	/**
	 * The output is Base64 text, and decrypt returns the original data only when given the same
	 * password and keyType.
	 */
	public static String encrypt(String data, String password, KeyType keyType) throws Exception {
		return aesCipher.encrypt(data, password, keyType);
	}
	
	public static String decrypt(String data, String password, KeyType keyType) throws Exception {
		return aesCipher.decrypt(data, password, keyType);
	}
	
    /**
     * Signs with no connector between each key and its value, so {a:1, b:2} with key K is digested
     * as Ka1b2K.
     */
    public static String sign(Map<String, String> parameters, String key) throws Exception {
        return md5Signer.sign(parameters, key, null);
    }
	
	/**
	 * Chooses how buildKey reads its string argument: PASSWORD pads raw text to 16 characters,
	 * KEYBASE64 decodes Base64 key bytes, and NONE yields no key.
	 */
	public static enum KeyType {
		/**
		 * 不需要key
		 */
		NONE,
		/**
		 * 使用base64编码的key
		 */
		KEYBASE64,
		/**
		 * 使用原始密码的key
		 */
		PASSWORD
	}
	
	/**
	 * Holds no state. Its static block registers BouncyCastle when the class initializes, which
	 * must happen before Cipher.getInstance names that provider, or the lookup fails with
	 * NoSuchProviderException.
	 */
	private static class AesCipher {
		
		static {
			//加载AES算法解决库
			Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		}
		
		/**
         * 将字符串内容进行AES加密,需要根据password动态生成Key
         * @return 返回base64密文字符串
         */
        public String encrypt(String data, String password, KeyType keyType) throws Exception {
        	Key key = buildKey(password, keyType);
        	Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", org.bouncycastle.jce.provider.BouncyCastleProvider.PROVIDER_NAME);
        	cipher.init(Cipher.ENCRYPT_MODE, key);
        	// getBytes here and new String in decrypt both use the platform default charset, so
        	// text round-trips only when both sides share that charset.
        	byte[] cipherBytes = cipher.doFinal(data.getBytes());
        	return Base64.toBase64String(cipherBytes);
        }
		
		/**
         * 将base64密文字符串进行AES解密,需要根据password动态生成Key
         * @param base64cipherText base64密文
         * @return 返回解密后的源字符串
         */
        public String decrypt(String base64cipherText, String password, KeyType keyType) throws Exception {
        	Key key = buildKey(password, keyType);
        	Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", org.bouncycastle.jce.provider.BouncyCastleProvider.PROVIDER_NAME);
        	cipher.init(Cipher.DECRYPT_MODE, key);
        	// The input must be valid Base64 of whole 16-byte AES blocks carrying valid PKCS7
        	// padding, otherwise decode or doFinal throws.
        	byte[] rawText = cipher.doFinal(Base64.decode(base64cipherText));
        	return new String(rawText);
        }
        
        public Key buildKey(String key, KeyType keyType) throws Exception {
        	if (keyType == KeyType.PASSWORD) {
        		//密码长度不能超过16位，不足16位时补齐
        		if(key.length() > 16) {
        			throw new RuntimeException("key length greater than 16");
        		}

        		// A password of exactly 16 characters gives padLength 0 and is used unchanged;
        		// longer ones were already rejected.
        		int padLength = 16 - key.length();
        		if (padLength > 0) {
        			StringBuilder password = new StringBuilder(key);
        			for(int i = 0; i < padLength; i ++) {
        				// Formatting padLength with %c yields the character whose code is
        				// padLength. For example, "abc" gets 13 characters of code 13 appended,
        				// reaching 16.
        				password.append(String.format("%c", padLength));
        			}
        			key = password.toString();
        		}
        		
        		return new SecretKeySpec(key.getBytes(), "AES");
        	} else if (keyType == KeyType.KEYBASE64) {
        		// The decoded bytes are used as the key directly; AES accepts 16, 24 or 32 bytes,
        		// and cipher.init rejects any other length.
        		byte[] keyBytes = Base64.decode(key);
        		return new SecretKeySpec(keyBytes, "AES");
        	} else {
        		// Reached for NONE and for a null keyType.
        		return null;
        	}
        }
	}

	/**
	 * Shared string builder for the signers. Keys are sorted with String.compareTo, so uppercase
	 * letters come before lowercase, for example "B" before "a".
	 */
	private static class SignerBase {

		/**
		 * 签名算法，算法签名前需要对参数按照key的字母序排序，并过滤空值
		 * @param parameters 签名参数集合, 和k-v键值对
		 * @param conj key-value之间连接符
		 * @return 假设parameters为{key1:value1, key2:value2},则返回拼接后字符串 key1连接符value1key2连接符value2
		 */
		public String buildSignString(Map<String, String> parameters, String conj) throws Exception {
			//过滤空值
			Map<String, String> filteredParameters = filterEmptyValues(parameters);
			List<String> keys = new ArrayList<String>(filteredParameters.keySet());
			
		     //按照字符序排序(ASSIC)
			Collections.sort(keys);

			//拼接字符串
			StringBuilder signingKeyBuilder = new StringBuilder();
			// A null connector means none, so each key is joined straight to its value.
			if (conj == null) conj = "";
			for (String key : keys) {
				// Example: {b:2, a:1, c:""} with connector "=" filters out c, sorts to a, b and
				// builds "a=1b=2".
				signingKeyBuilder.append(key).append(conj).append(filteredParameters.get(key));
			}
			return signingKeyBuilder.toString();
		}
		
		/**
		 * 过滤空值
		 */
		private Map<String, String> filterEmptyValues(Map<String, String> parameters) {
			// Builds a new map and leaves the caller's map unchanged; parameters must not be null,
			// or the loop throws NullPointerException.
			Map<String, String> result = new HashMap<String, String>();
			for (Map.Entry<String, String> e : parameters.entrySet()) {
				// Drops both null and empty-string values, so those keys are left out of the
				// signed string entirely.
				if (e.getValue() != null && !"".equals(e.getValue())) {
					result.put(e.getKey(), e.getValue());
				}
			}
			return result;
		}
		
	}
	
	/**
	 * 摘要签名算法，将过滤后的字符串进行摘要签名并转为大写
	 */
	private static class Md5Signer extends SignerBase {
		
	    /**
	     * With a non-empty signingKey, the joined string is wrapped in the key on both sides
	     * before digesting; a null or empty key digests the joined string alone. The hex result
	     * from DigestUtils.digestStringHex is upper-cased.
	     */
	    public String sign(Map<String, String> parameters, String signingKey, String conj) throws Exception {
	        String signingKeyString = buildSignString(parameters, conj);
	        
	        if (signingKey != null && !"".equals(signingKey)) { 
	            String result = DigestUtils.digestStringHex(signingKey + signingKeyString + signingKey).toUpperCase();
	            return result;
	        } else {
	            String result = DigestUtils.digestStringHex(signingKeyString).toUpperCase();
	            return result;
	        }
	    }
	}
	
	/**
	 * 不加密签名，直接拼接传入字符串
	 */
	private static class PlainSigner extends SignerBase {
	    
	}
}
