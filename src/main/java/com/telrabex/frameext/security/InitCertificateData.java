/*
 * Loads the private key, the public key and the X509 certificate from one keystore and caches them
 * for the encrypt and decrypt handlers. The keystore path, alias and password are read from config
 * through StringUtil.decrypt once, at class load. Each getter loads its own object on first use,
 * opening the keystore separately, and returns the cached object after that.
 */
package com.telrabex.frameext.security;

import com.telrabex.framework.service.MessageService;
import com.telrabex.framework.utils.CertificateUtil;
import com.telrabex.framework.utils.StringUtil;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class InitCertificateData {
	private static Logger logger = LogManager.getLogger(InitCertificateData.class.getName());
	/**
	 * These are fixed at class load, so config changes made later do not change which keystore is
	 * read.
	 */
	private static String keyStorePath = StringUtil.decrypt(MessageService.getMessage("DBDYPO_CERTIFICATE"));
	private static String alias = StringUtil.decrypt(MessageService.getMessage("DBDYPO_CERTIFICATE_ALIAS"));
	private static String password = StringUtil.decrypt(MessageService.getMessage("DBDYPO_CERTIFICATE_PRIVATEKEY"));

	public static void main(String[] args) {

	}

	/**
	 * A null value means not yet loaded; if loading throws, the field stays null and the next call
	 * tries again.
	 */
	private static PrivateKey privateKey = null;
	private static PublicKey publicKey = null;
	private static X509Certificate x509Certificate = null;

	public static PrivateKey getPrivateKey() throws Exception {
		if (privateKey == null) {
			logger.debug(keyStorePath);
			privateKey = CertificateUtil.getPrivateKey(keyStorePath, alias, password);
		}
		return privateKey;
	}

	public static PublicKey getPublicKey() throws Exception {
		if (publicKey == null) {
			logger.debug(keyStorePath);
			publicKey = CertificateUtil.getPublicKey(keyStorePath, alias, password);
		}
		return publicKey;
	}

	public static X509Certificate getX509Certificate() throws Exception {
		if (x509Certificate == null) {
			logger.debug(keyStorePath);
			x509Certificate = (X509Certificate) CertificateUtil.getCertificate(keyStorePath, alias, password);
		}
		return x509Certificate;
	}
}
