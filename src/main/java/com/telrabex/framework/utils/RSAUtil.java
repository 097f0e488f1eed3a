package com.telrabex.framework.utils;

/**
 * RSA算法
 * 非对称加密算法
 * 加密解密公钥和私钥各自不同
 * 有助于增强安全性，解决密钥分发问题
 *
 */
public class RSAUtil {};
