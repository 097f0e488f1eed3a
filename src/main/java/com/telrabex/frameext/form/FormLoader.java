/*
 * Loads a form template as text from up to three sources, in this order: a file under the
 * application context path's WEB-INF directory, a file under WEB-INF/classes, and a classpath
 * resource found through the context class loader. getForm chains the three loaders and moves to
 * the next source only when the previous one returned an empty string. When the static bUseCache
 * flag is set, non-empty results are kept in a static synchronized map shared by all instances,
 * keyed by the given name, until clear() empties it. Each loader decodes with the framework
 * encoding and reports failure as an empty string instead of throwing.
 */
package com.telrabex.frameext.form;

import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 加载表单
 *
 */
public class FormLoader {
    private Logger logger = LogService.newInstance().getLogger(FormLoader.class);

    /**
     * getForm reads this flag on every call. When it is false, each call reads the form again and
     * nothing is added to formContext. The flag is static, so changing it affects every instance.
     */
    private static boolean bUseCache = false;
    
    public static boolean isbUseCache() {
		return bUseCache;
	}

	public static void setbUseCache(boolean bUseCache) {
		FormLoader.bUseCache = bUseCache;
	}

    //表单内容缓存
    private static Map<String, String> formContext = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * @param fileName String
     * @return String
     */
    public String getForm(String fileName) {
        // The name is used unchanged, both as the cache key and as the relative path given to each
        // loader.
        String expandname = fileName;

        if (bUseCache) {
            String sForm = formContext.get(expandname);
            if (sForm == null) {
                // This step runs only on a cache miss. The loaders return "" rather than null, so
                // the equals checks here cannot meet null.
                sForm = loadFile(expandname);
                if (sForm.equals("")) {
                    sForm = loadClassesFile(expandname);

                    if (StringUtils.isEmpty(sForm)) {
                        sForm = loadResource(expandname);
                    }
                }
                // Empty results are not cached, so a form found in no source is searched for again
                // on every call. If two threads miss at the same time, both load the form and the
                // later put wins.
                if (!sForm.equals("")) {
                    formContext.put(expandname, sForm);
                } else {
                    logger.debug("form is empty: " + expandname);
                }
            }
            return sForm;
        } else {
            String sForm = loadFile(expandname);
            if (sForm.equals("")) {
                sForm = loadClassesFile(expandname);

                if (StringUtils.isEmpty(sForm)) {
                    sForm = loadResource(expandname);
                }
            }
            if (sForm.equals("")) {
                logger.debug("form is empty: " + expandname + ",contest path=" +
                             FrameworkConstant.getAppContextPath());
            }
            return sForm;
        }
    }

    /**
     * @param fileName
     * @return
     */
    public String loadClassesFile(String fileName) {
        // Example: context path /app and name forms/a.html give /app/WEB-INF/classes/forms/a.html.
        fileName = FrameworkConstant.getAppContextPath() + "/WEB-INF/classes/" +
                   fileName;

        InputStreamReader reader = null;

        StringBuffer sb = new StringBuffer("");
        try {
            File f = new File(fileName);
            //不存在返回为空
            if ( !f.exists()) {
                return "";
            }
            reader = new InputStreamReader(new FileInputStream(fileName),
                                           FrameworkConstant.getEncoding());

            // Characters are read in chunks of 25600 until read returns -1. A full chunk is
            // appended whole, and a shorter one only up to count, so characters left over from an
            // earlier read never appear. A zero count appends nothing.
            char[] cbuf = new char[25600];

            int count;
            while (true) {
                count = reader.read(cbuf);
                if (count == -1) {
                    reader.close();
                    break;
                } else if (count == 25600) {
                    sb.append(new String(cbuf));
                } else if (count > 0) {
                    sb.append(new String(cbuf, 0, count));
                }

                cbuf = new char[25600];
            }
        } catch (Exception e) {
            // Any I/O or decoding failure is logged at debug level and turned into an empty
            // string, which getForm treats as not found.
            logger.debug(e.getMessage());
            close(reader);
            return "";
        }

        return sb.toString();
    }


    /**
     * @param fileName String
     * @return String
     */
    public String loadFile(String fileName) {
        // The path is rooted at WEB-INF itself rather than WEB-INF/classes, for example
        // /app/WEB-INF/forms/a.html, and getForm tries this location first.
        fileName = FrameworkConstant.getAppContextPath() +
                   "/WEB-INF/" + fileName;

        InputStreamReader reader = null;

        StringBuffer sb = new StringBuffer("");
        try {
            File f = new File(fileName);
            //不存在返回为空
            if ( !f.exists()) {
                return "";
            }
            reader = new InputStreamReader(new FileInputStream(fileName),
                                           FrameworkConstant.getEncoding());

            char[] cbuf = new char[25600];

            int count;
            while (true) {
                count = reader.read(cbuf);
                if (count == -1) {
                    reader.close();
                    break;
                } else if (count == 25600) {
                    sb.append(new String(cbuf));
                } else if (count > 0) {
                    sb.append(new String(cbuf, 0, count));
                }

                cbuf = new char[25600];
            }
        } catch (Exception e) {
            logger.debug(e.getMessage());
            close(reader);
            return "";
        }

        return sb.toString();
    }

    /**
     * @param fileName String
     * @return String
     */
    public String loadResource(String fileName) {
        // The context class loader is preferred, so resources visible to the running web
        // application are found. This class's own loader is used only when the thread has none.
        ClassLoader classLoader = Thread.currentThread().
                                  getContextClassLoader();
        if (classLoader == null) {
            classLoader = getClass().getClassLoader();
        }

        InputStreamReader reader = null;
        StringBuffer sb = new StringBuffer("");
        try {
            // A name that is not on the classpath makes this step fail, and the catch below turns
            // that into an empty string. Unlike the two file loaders, this path logs nothing.
            reader = new InputStreamReader(classLoader.
                    getResourceAsStream(fileName),
                    FrameworkConstant.getEncoding());
            char[] cbuf = new char[25600];

            int count;
            while (true) {
                count = reader.read(cbuf);
                if (count == -1) {
                    reader.close();
                    break;
                } else if (count == 25600) {
                    sb.append(new String(cbuf));
                } else if (count > 0) {
                    sb.append(new String(cbuf, 0, count));
                }

                cbuf = new char[25600];
            }
        } catch (Exception e) {
            close(reader);
            return "";
        }

        return sb.toString();
    }

    /**
     * Closes a reader that a failure left open. Errors from close are ignored, so the caller can
     * still return its empty result.
     */
    private static void close(InputStreamReader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Empties the cache shared by all instances, so edited forms are read again on their next use.
     */
    public static void clear() {
        formContext.clear();
    }
}
