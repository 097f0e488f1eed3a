/*
 * Loads a PKCS12 key store from a file and takes keys and certificates from it, then uses them for
 * RSA encryption in blocks and for signatures. Each getter reloads the store from disk and uses
 * one password for both the store and the private key entry. Encryption splits the UTF-8 bytes
 * into blocks that fit PKCS#1 padding and joins the cipher blocks. Decryption splits on whole
 * modulus-sized blocks, so it reverses what encryptByPublicKey produced with the matching key.
 * Signing and verifying take their algorithm name from the certificate.
 */
package com.telrabex.framework.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * 证书工具：从PKCS12密钥库读取私钥、公钥和证书；公钥加密、私钥解密（任意长度，分块）；按证书的签名算法签名和验签。
 * 文本结果为Base64，不会含有分隔符"/@@@@@/"。
 */
public class CertificateUtil {
	private static final String KEY_STORE = "PKCS12";
	private static final String CIPHER = "RSA/ECB/PKCS1Padding";
	private static final String ENCODE = "UTF-8";

	private static KeyStore getKeyStore(String keyStorePath, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance(KEY_STORE);
		FileInputStream in = new FileInputStream(keyStorePath);
		try {
			ks.load(in, password.toCharArray());
		} finally {
			in.close();
		}
		return ks;
	}

	public static PrivateKey getPrivateKey(String keyStorePath, String alias, String password) throws Exception {
		return (PrivateKey) getKeyStore(keyStorePath, password).getKey(alias, password.toCharArray());
	}

	public static Certificate getCertificate(String keyStorePath, String alias, String password) throws Exception {
		return getKeyStore(keyStorePath, password).getCertificate(alias);
	}

	public static PublicKey getPublicKey(String keyStorePath, String alias, String password) throws Exception {
		return getCertificate(keyStorePath, alias, password).getPublicKey();
	}

	public static String encryptByPublicKey(String data, PublicKey publicKey) throws Exception {
		// PKCS#1 v1.5 padding uses 11 bytes, so a 2048-bit key takes 256 − 11 = 245 plaintext
		// bytes per block. For example, 600 bytes become blocks of 245, 245 and 110 bytes, and
		// each encrypts to 256 bytes.
		int block = ((RSAKey) publicKey).getModulus().bitLength() / 8 - 11;
		return Base64.getEncoder().encodeToString(doCipher(Cipher.ENCRYPT_MODE, publicKey, data.getBytes(ENCODE), block));
	}

	public static String decryptByPrivateKey(String data, PrivateKey privateKey) throws Exception {
		// Each encrypted block is exactly the modulus length. A 768-byte input under a 2048-bit
		// key therefore splits into three 256-byte blocks. Input whose length is not a multiple of
		// that size leaves a short last block, which doFinal rejects.
		int block = ((RSAKey) privateKey).getModulus().bitLength() / 8;
		return new String(doCipher(Cipher.DECRYPT_MODE, privateKey, Base64.getDecoder().decode(data), block), ENCODE);
	}

	private static byte[] doCipher(int mode, Key key, byte[] data, int block) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// doFinal resets the cipher after each block, so one initialized instance serves every
		// block. Empty data skips the loop and yields an empty array.
		for (int offset = 0; offset < data.length; offset += block) {
			out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
		}
		return out.toByteArray();
	}

	public static String getSignData(String data, X509Certificate certificate, PrivateKey privateKey) throws Exception {
		Signature signature = Signature.getInstance(certificate.getSigAlgName());
		signature.initSign(privateKey);
		signature.update(data.getBytes(ENCODE));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	public static boolean verifySignData(String data, String sign, X509Certificate certificate, PublicKey publicKey) throws Exception {
		Signature signature = Signature.getInstance(certificate.getSigAlgName());
		signature.initVerify(publicKey);
		signature.update(data.getBytes(ENCODE));
		return signature.verify(Base64.getDecoder().decode(sign));
	}
}
