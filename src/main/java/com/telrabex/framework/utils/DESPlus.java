/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as hex text. The static block builds one built-in key and IV that the single-key methods share.
 * The overloads taking a key string build both the key and the IV from that string on each call.
 * buildKeyByUserId derives such a key string, and the hex helpers convert between bytes and the
 * text form used by both paths.
 */
package com.telrabex.framework.utils;

import java.net.URLEncoder;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringUtils;

public class DESPlus {
    private static final String ENCODEE = "UTF-8";

    private static final String DEFAULT_KEY = "CHANGEME";

    private static byte[] des_key = null;

    private static AlgorithmParameterSpec iv = null;

    private static Key secretKey = null;

    static {
        try {
            des_key = DEFAULT_KEY.getBytes(ENCODEE);

            secretKey = getKey(des_key);

            // The IV comes from the same bytes as the key, and DES needs an 8-byte IV or cipher
            // init fails. An exception here is only printed, which leaves the fields unset for the
            // shared-key methods.
            iv = new IvParameterSpec(des_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String decrypt(String message) throws Exception {
        byte[] bytesrc = stringToHexByte(message);

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        byte[] retByte = cipher.doFinal(bytesrc);

        return new String(retByte,ENCODEE);
    }

    public static String decrypt(Object message, String key) throws Exception{
        // null, "" and the literal text "null" all give "", matching encrypt(String, String).
        if(message ==null || "".equals(message) || "null".equals(message)){
            return ("");
        }
        byte[] bytesrc = stringToHexByte(message.toString());

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        Key desKey = getKey(key.getBytes(ENCODEE));
        // getKey pads or trims the key, but the IV uses the raw bytes, so the key must be exactly
        // 8 bytes in UTF-8 or init throws.
        AlgorithmParameterSpec aiv = new IvParameterSpec(key.getBytes(ENCODEE));
        cipher.init(cipher.DECRYPT_MODE, desKey, aiv);
        byte[] retByte = cipher.doFinal(bytesrc);

        return new String(retByte,ENCODEE);
    }

    public static byte[] encrypt(String message,boolean toLowerCase) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        if(toLowerCase){
            // The message is URL-encoded and then the whole result is lowercased, so decrypting
            // returns that form. For example, "A b" is encrypted as "a+b".
            message = URLEncoder.encode(message, ENCODEE).toLowerCase();
        }
        return cipher.doFinal(message.getBytes(ENCODEE));
    }
    public static String encrypt(String message) throws Exception {
        // The hex is lowercase. PKCS5 pads to a multiple of 8 bytes, so a 6-byte UTF-8 input gives
        // 8 bytes, which is 16 hex characters.
        return byteToHexString(encrypt(message, false), false);
    }

    public static String encrypt(String message, boolean messageToLowerCase,boolean hexStringToUpperCase) throws Exception {
        return byteToHexString(encrypt(message, messageToLowerCase),hexStringToUpperCase);
    }

    public static String encrypt(String message, String key) throws Exception {
        if(message ==null || "".equals(message) || "null".equals(message)){
            return ("");
        }
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        Key desKey = getKey(key.getBytes(ENCODEE));
        IvParameterSpec aiv = new IvParameterSpec(key.getBytes(ENCODEE));
        cipher.init(cipher.ENCRYPT_MODE, desKey, aiv);
        byte[] encryptedBytes = cipher.doFinal(message.getBytes(ENCODEE));

        return byteToHexString(encryptedBytes,false);
    }




    /**
     * Convert hex string to byte[]
     * @param hexString the hex string
     * @return byte[]
     */
    public static  byte[] stringToHexByte(String hexString) {
        // Each byte takes two characters; an odd trailing character is ignored, and non-hex text
        // throws NumberFormatException. "ff" parses to 255 and is stored as byte -1.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            String byteString = hexString.substring(2 * i, 2 * i + 2);
            int byteValue = Integer.parseInt(byteString, 16);
            bytes[i] = (byte) byteValue;
        }
        return bytes;
    }

    /**
     * Convert byte[] to hex string
     * @param bytes the byte[]
     * @return String
     */
    public static String byteToHexString(byte[] bytes,boolean toUpperCase) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff". Byte 10 gives "a", which is padded to "0a" below.
            String hexByte = Integer.toHexString(0xff & bytes[i]);
            if (hexByte.length() < 2){
                hexByte = "0" + hexByte;
            }
            hexString.append(hexByte);
        }
        if(toUpperCase){
            return hexString.toString().toUpperCase();
        }
        return hexString.toString();
    }

    /**
     * 从指定字节数组生成密钥，密钥所需的字节数组长度为8位 不足8位时后面补0，超出8位只取前8位
     *
     * @param keyBytes
     *            构成密钥的字节数组
     * @return 生成的密钥
     * @throws java.lang.Exception
     */
    private static Key getKey(byte[] keyBytes) throws Exception {
        // 创建一个空的8位字节数组（默认值为0）
        byte[] arrB = new byte[8];

        // 将原始字节数组转换为8位
        for (int i = 0; i < keyBytes.length && i < arrB.length; i++) {
            arrB[i] = keyBytes[i];
        }

        // 生成密钥
        return new SecretKeySpec(arrB, "DES");
    }

    public static String buildKeyByUserId(String userId){
        String key = "00000000";
        if(StringUtils.isNotEmpty(userId)){
            key += userId;
            // Keeps the last 8 characters of the zero-padded id: "123" gives "00000123" and
            // "1234567890" gives "34567890". An empty or null id keeps "00000000".
            key = key.substring(key.length()-8,key.length());
        }
        return key;
    }

    /**
     * Round trip with a fixed key. The two-character value is 6 UTF-8 bytes, so the ciphertext
     * prints as 16 hex characters.
     */
    public static void main(String[] args) throws Exception {
        String key = "11111111";
        String value = "张三";
        System.out.println("加密数据:" + value);
        String encrypted = encrypt(value,key);
        System.out.println("加密后的数据为:" + encrypted + ", length:"+encrypted.length());
        String decrypted = decrypt(encrypted, key);
        System.out.println("解密后的数据:" + decrypted);

    }
}
