/*
 * Wraps DESPlus in two ways. Configuration values use a fixed key. Action names use a key that
 * DESPlus builds from the session identifier, so the same action name encrypts differently for
 * different session identifiers.
 */
package com.telrabex.framework.utils;

import com.telrabex.framework.core.FrameworkConstant;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 配置值的加密解密，以及表单中action名称的加密解密（action防护）。均基于DESPlus的带密钥方法。
 */
public class StringUtil {
	private static Logger logger = LogManager.getLogger(StringUtil.class.getName());

	/**
	 * 配置值使用的DES密钥（8位）
	 */
	private static final String SETTING_KEY = "TelrbxFw";

	/**
	 * 加密配置值，null返回null。
	 */
	public static String encrypt(String value) throws Exception {
		if (value == null) {
			return null;
		}
		return DESPlus.encrypt(value, SETTING_KEY);
	}

	/**
	 * 解密配置值，null返回null；解密失败时记录错误并返回null。
	 */
	public static String decrypt(String value) {
		if (value == null) {
			return null;
		}
		try {
			return DESPlus.decrypt(value, SETTING_KEY);
		} catch (Exception e) {
			// Unlike encrypt, which throws, decrypt swallows the failure. Callers therefore get
			// null both for a null input and for a value that cannot be decrypted.
			logger.error("配置值解密失败", e);
			return null;
		}
	}

	/**
	 * 用会话标识加密action名称，结果带action防护前缀（KDA__）。
	 */
	public static String actionEncryptS(String action, String sessionId) throws Exception {
		// Only the encrypted part follows the prefix. A round trip through actionDecrypt needs the
		// prefix removed in between, since actionDecrypt decrypts its whole argument.
		return FrameworkConstant.getActionDefendPrefix()
				+ DESPlus.encrypt(action, DESPlus.buildKeyByUserId(sessionId));
	}

	/**
	 * 用会话标识解密已去掉前缀的action名称。
	 */
	public static String actionDecrypt(String value, String sessionId) throws Exception {
		return DESPlus.decrypt(value, DESPlus.buildKeyByUserId(sessionId));
	}
}
