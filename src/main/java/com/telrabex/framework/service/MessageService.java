/*
 * Keeps one static message table, filled from properties files and read by key with numbered
 * placeholders filled in. initialize prefixes each configured path with the application context
 * path and passes it to addMessageFromFile, which merges that file into the table. The getMessage
 * overloads read the same table, so they return null until a file holding the key has been loaded.
 * The print and err helpers write straight to standard output or error.
 */
package com.telrabex.framework.service;

import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class MessageService implements Service {
    public void destory() throws Exception {
    }

    public String getName() {
        return null;
    }

    /**
     * paraMap is changed in place: "id" is always removed, and "StartService" is also removed when
     * it is "true", so every remaining value is taken as a file path. HashMap iteration order is
     * unspecified, so when two files share a key, which one wins is not fixed.
     */
    public void initialize(HashMap paraMap) {
        String sStartService = (String) paraMap.get("StartService");

        paraMap.remove("id");

        if ("true".equalsIgnoreCase(sStartService)) {
            paraMap.remove("StartService");

            try {
                Collection col = paraMap.values();
                Iterator itCol = col.iterator();

                while (itCol.hasNext()) {
                    Object obj = itCol.next();
                    // A value that is not a String fails at this cast, outside the inner try, so
                    // the outer catch ends the loop and skips any later files.
                    logger.info(FrameworkConstant.getAppContextPath() +
                                FileUtil.pathChange((String) obj));
                    try {
                        // A missing or unreadable file is only logged, and the loop goes on to the
                        // next path.
                        addMessageFromFile(FrameworkConstant.getAppContextPath() +
                                           FileUtil.pathChange((String) obj));
                    } catch (Exception e) {
                        logger.error("消息属性文件加载错误", e);
                    }
                }
            } catch (Exception e) {
                logger.error("消息属性文件加载错误", e);
            }
        }
    }

    public MessageService() {
    }

    public static void addMessageFromFile(String filename) throws Exception {
        logger.info(filename);
        File file = new File(filename);

        FileInputStream fis = new FileInputStream(file);

        Properties pTemp = new Properties();

        try {
            pTemp.load(fis);
        } finally {
            fis.close();
        }

        // Parsing into a temporary table first means a file that fails adds nothing; keys already
        // present are overwritten by this file.
        messageProperties.putAll(pTemp);
    }

    public static String getMessage(String messageKey) {
        String str = messageProperties.getProperty(messageKey);

        if (str == null) {
            return null;
        } else {
            // Leftover single-digit placeholders are stripped, so "Hi {0}" becomes "Hi ".
            // Two-digit ones such as {10} do not match the pattern and stay.
            Pattern p = Pattern.compile("\\{\\d\\}");
            Matcher m = p.matcher(str);

            return m.replaceAll("");
        }
    }

    public static String getMessage(String messageKey, String firstParam) {
        String str = messageProperties.getProperty(messageKey);

        if (str == null) {
            return null;
        } else {
            // String.replace throws NullPointerException on a null replacement, so params must be
            // non-null. With "Bob", "Hi {0}, {1}" becomes "Hi Bob, ".
            str = str.replace("{0}", firstParam);

            Pattern p = Pattern.compile("\\{\\d\\}");
            Matcher m = p.matcher(str);

            return m.replaceAll("");
        }
    }

    public static String getMessage(String messageKey, String firstParam,
                                    String secondParam) {
        String str = messageProperties.getProperty(messageKey);

        if (str == null) {
            return null;
        } else {
            str = str.replace("{0}", firstParam);
            str = str.replace("{1}", secondParam);

            Pattern p = Pattern.compile("\\{\\d\\}");
            Matcher m = p.matcher(str);

            return m.replaceAll("");
        }
    }

    public static String getMessage(String messageKey, String firstParam,
                                    String secondParam, String thirdParam) {
        String str = messageProperties.getProperty(messageKey);

        if (str == null) {
            return null;
        } else {
            str = str.replace("{0}", firstParam);
            str = str.replace("{1}", secondParam);
            str = str.replace("{2}", thirdParam);

            Pattern p = Pattern.compile("\\{\\d\\}");
            Matcher m = p.matcher(str);

            return m.replaceAll("");
        }
    }

    public static String getMessage(String messageKey, String[] params) {
        String str = messageProperties.getProperty(messageKey);

        if (str == null) {
            return null;
        } else {
            for (int i = 0; i < params.length; i++) {
                // For i of 10 or more this fills {10} and up, which the removal step below would
                // leave untouched; a null array throws.
                str = str.replace("{" + i + "}", params[i]);
            }

            Pattern p = Pattern.compile("\\{\\d\\}");
            Matcher m = p.matcher(str);

            return m.replaceAll("");
        }
    }

    public static void printStrInDevMode(String str) {
        if (FrameworkConstant.isDevMode()) {
            // Prints only in dev mode, and a null prints as an empty line.
            System.err.println((str == null) ? "" : str);
        }
    }

    public static void printString(String str) {
        System.out.print(str);
    }

    public static void errString(String str) {
        System.err.println(str);
    }

    public static void errString(String str, Exception e) {
        System.err.println(str);
        e.printStackTrace();
    }

    public static void printStringLn(String str) {
        System.out.println(str);
    }

    private static Logger logger = LogManager.getLogger(MessageService.class.getName());
    private static Properties messageProperties = new Properties();
}
