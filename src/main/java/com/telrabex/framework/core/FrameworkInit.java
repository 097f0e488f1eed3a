/*
 * Boots the framework from servlet init parameters and XML files, filling shared static maps and
 * settings in FrameworkConstant. init copies optional web.xml parameters into FrameworkConstant,
 * opens the main config file, and for each ActionRef parses another XML file whose Action elements
 * become ActionBean entries in the action map, optionally preloading their step classes. It then
 * runs LoadApp, builds and initializes each Service, and reads Channel session data, session
 * timeout and cache type. loadDetailXml reads the static sLoadClassatStartup flag, which init sets
 * before any action file is parsed.
 */
package com.telrabex.framework.core;

import com.telrabex.framework.actions.ActionBean;
import com.telrabex.framework.actions.ActionContextDataBean;
import com.telrabex.framework.actions.ActionDestinationBean;
import com.telrabex.framework.actions.ActionStepBean;
import com.telrabex.framework.exception.UserOperationException;
import com.telrabex.framework.utils.ReflectHelper;
import com.telrabex.framework.utils.StringUtil;
import com.telrabex.framework.utils.XMLUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All members are static, so the settings it writes into FrameworkConstant are shared for the
 * whole application, and calling init twice re-runs every step against the same maps.
 */
public class FrameworkInit {
    private static Logger logger = LogManager.getLogger(FrameworkInit.class.getName());
    // web.xml中配置项loadClassatStartup；值为false时启动不装载action里的类，否则装载
    private static String sLoadClassatStartup = "";

    /**
     * Line break appended only to log messages.
     */
    private static final String BR = "\r\n";
    private static final String CLASS_NAME = "classname";
    private static final String VALUE = "value";

    /**
     * 框架初始化：读取web.xml参数，加载action、服务和Channel配置。
     */
    public static void init(ServletConfig config) throws Exception {
        Document doc1 = null;
        NodeList nList1 = null;
        Node nTmp = null;
        Element eTmp = null;
        Document docTmp = null;
        // Path relative to the web application root; without it init fails at the end, but only
        // after the optional parameters below have already been applied.
        String sConfigFile = config.getInitParameter("configFile");

        //-----------------------------------------------
        // AppCode: 系统代码
        logger.debug("AppCode: " + FrameworkConstant.getAppCode());

        //-----------------------------------------------
        // 自定义配置参数
        //-----------------------------------------------
        if ("1".equals(config.getInitParameter("ActionDefendSeeDecrypt"))) {
            // Only the exact value "1" switches this on; any other value, or no parameter, leaves
            // the FrameworkConstant setting untouched.
            FrameworkConstant.setActionDefendSeeDecrypt(1);
            logger.debug("加密的action后面自动跟上原文: 是");
        }
        if (config.getInitParameter("BizRunErrorForward") != null) {
            FrameworkConstant.setBizRunErrorForward(config.getInitParameter("BizRunErrorForward"));
            logger.debug("业务逻辑执行错误转向程序: " + FrameworkConstant.getBizRunErrorForward());
        }
        if (config.getInitParameter("AutoLoadJarStartsWith") != null) {
            FrameworkConstant.setAutoLoadJarStartsWith(config.getInitParameter("AutoLoadJarStartsWith"));
            logger.debug("自动加载jar文件的开始信息: " + FrameworkConstant.getAutoLoadJarStartsWith());
        }
        if (config.getInitParameter("ActionOnlineNumber") != null) {
            // Integer.valueOf throws NumberFormatException on a non-numeric value such as "ten",
            // and that exception escapes init; an absent parameter gives 0.
            FrameworkConstant.setActionOnlineNumber(Integer.valueOf(config.getInitParameter("ActionOnlineNumber")));
        } else {
            FrameworkConstant.setActionOnlineNumber(0);
        }
        if (config.getInitParameter("FormELLang") != null) {
            FrameworkConstant.setFormElLang(config.getInitParameter("FormELLang"));
            logger.debug("表单EL表示语言: " + FrameworkConstant.getFormElLang());
        }
        if (config.getInitParameter("Encoding") != null) {
            FrameworkConstant.setEncoding(config.getInitParameter("Encoding"));
            logger.debug("系统编码: " + FrameworkConstant.getEncoding());
        }

        logger.debug("");

        // Null when the parameter is absent; loadDetailXml treats null like any value other than
        // "false" and preloads classes.
        sLoadClassatStartup = config.getInitParameter("loadClassatStartup");

        if ((sConfigFile != null) && (sConfigFile.trim().length() > 0)) {

            // getRealPath maps the web-relative name to a file system path, e.g.
            // "/WEB-INF/frame.xml" to a path under the deployed application directory.
            String sConfigFilePath = config.getServletContext().getRealPath(sConfigFile);

            doc1 = XMLUtil.xmlFile2Documnet(sConfigFilePath);

            // Every ActionRef anywhere in the main file names one action file, also relative to
            // the web root, and they are processed in document order.
            nList1 = XMLUtil.selectNodes(doc1, "//ActionRef");  //获取每一个action分析
            for (int i = 0; i < nList1.getLength(); i++) {
                nTmp = nList1.item(i);
                eTmp = (Element) nTmp;
                docTmp = XMLUtil.xmlFile2Documnet(config.getServletContext().getRealPath(eTmp.getAttribute("fileName")));
                logger.debug("加载Action:" + eTmp.getAttribute("fileName") + BR);
                // A failure to read or parse one action file throws out of init, so later action
                // files, LoadApp, services and channels are not loaded.
                loadDetailXml(docTmp);
            }
            //********************************
            // 加载App
            //********************************
            logger.debug("开始加载框架构件：");
            // Runs after all action files so the action count logged next includes whatever
            // entries exist in the action map at that point.
            new LoadApp().loadAppFile(); // 加载外部App类
            logger.debug("****Action Size:");
            logger.debug(FrameworkConstant.getHmAction().size());
            logger.debug("");
            //********************************
            // 加载服务
            //********************************
            logger.debug("加载服务：");
            // Services are built before channels, so channel session settings are not yet present
            // while services initialize.
            loadService(doc1, config);

            logger.debug("");
            //********************************
            // 初始化Channel
            //********************************
            logger.debug("初始化Channel：");
            loadChannel(doc1, config);
            
        } else {
            logger.error("初始化框架失败。");
            // Reached only when configFile is missing or blank.
            throw new UserOperationException("web.xml 配置不正确");
        }
    }

    /**
     * 解析xml中的所有action，并按配置决定是否装载其中的类<br>
     *
     * @throws Exception
     */
    public static void loadDetailXml(Document doc) throws Exception {
        NodeList nList = null;
        Element eTmp = null;

        // Selects Action elements at any depth of the document, each handled in turn.
        nList = XMLUtil.selectNodes(doc, "//Action");  //获取每一个action分析
        for (int i = 0; i < nList.getLength(); i++) {
            eTmp = (Element) nList.item(i);
            initActionXml(eTmp);
            // Parsing always happens first; preloading is skipped only when the flag equals
            // "false" in any letter case, e.g. "FALSE".
            if (sLoadClassatStartup != null
                    && sLoadClassatStartup.equalsIgnoreCase("false")) {
                logger.debug("启动不加载");
            } else {
                loadClass(eTmp);
            }
        }


    }

    /**
     * All Action XML Option into memory<br>
     */
    private static void initActionXml(Element eTmp) {
        try {
            // A missing id attribute yields an empty string from getAttribute, so such actions
            // share the empty key in the action map, and a repeated id replaces the earlier bean.
            ActionBean ab = new ActionBean();
            ab.setActionid(eTmp.getAttribute("id"));
            Element eT = null;
            NodeList nList = null;

            // ErrorAction
            nList = eTmp.getElementsByTagName("ErrorAction");
            // getElementsByTagName searches all descendants; only the first ErrorAction is kept
            // and any others are ignored.
            if (nList.getLength() > 0) {
                eT = (Element) nList.item(0);
                ab.setErrorAction(eT.getTextContent());
            }

            // Data
            nList = eTmp.getElementsByTagName("Data");
            ActionContextDataBean acdb = null;
            // Each Data element becomes one context-data entry in document order; absent
            // attributes give empty strings.
            for (int i = 0; i < nList.getLength(); i++) {
                eT = (Element) nList.item(i);
                acdb = new ActionContextDataBean();
                acdb.setName(eT.getAttribute("name"));
                acdb.setType(eT.getAttribute("type"));
                acdb.setDefaultValue(eT.getAttribute("default"));
                // Output is true only for the exact text "true"; "TRUE" or "yes" gives false.
                acdb.setOutput(eT.getAttribute("output") != null
                        && eT.getAttribute("output").equals("true"));
                ab.getActionContextData().add(acdb);
            }

            // ActionStep
            nList = eTmp.getElementsByTagName("ActionStep");
            ActionStepBean atb = null;
            for (int i = 0; i < nList.getLength(); i++) {
                eT = (Element) nList.item(i);
                atb = new ActionStepBean();
                atb.setId(eT.getAttribute("id"));
                atb.setClassname(eT.getAttribute(CLASS_NAME));
                atb.setOn1Do(eT.getAttribute("on1Do"));
                atb.setOnOtherDo(eT.getAttribute("onOtherDo"));
                atb.setIsResult(eT.getAttribute("isresult"));

                // Every attribute named on...Do is also recorded by name, including on1Do and
                // onOtherDo, so a step with onErrDo="step3" also gets setOnDO("onErrDo", "step3").
                for (int k = 0; k < eT.getAttributes().getLength(); k++) {
                    if (eT.getAttributes().item(k).getNodeName().startsWith("on") && eT.getAttributes().item(k).getNodeName().endsWith("Do")) {
                        atb.setOnDO(eT.getAttributes().item(k).getNodeName(), eT.getAttributes().item(k).getNodeValue());
                    }
                }
                ab.getActionSteps().add(atb);
            }

            // ActionDestiantion
            nList = eTmp.getElementsByTagName("ActionDestination");
            ActionDestinationBean adb = null;
            for (int i = 0; i < nList.getLength(); i++) {
                eT = (Element) nList.item(i);
                adb = new ActionDestinationBean();
                adb.setMethod(eT.getAttribute("method"));
                adb.setReturnCode(eT.getAttribute("return_code"));
                adb.setValues(eT.getTextContent());
                // Raw attribute map; absent attributes are stored as empty strings, not left out.
                Map m = new HashMap();
                // attrs
                m.put("readonly", eT.getAttribute("readonly"));
                m.put("showhtml", eT.getAttribute("showhtml"));
                // 星号标志的显示控制
                m.put("showstarsymbol", eT.getAttribute("showstarsymbol"));
                adb.setAttrs(m);
                ab.getActionDestination().add(adb);
            }

            // ActionRool
            nList = eTmp.getElementsByTagName("Rule");
            // Each Rule overwrites the previous id, so with several Rule elements the action keeps
            // the last one's id.
            if (nList != null) {
                for (int i = 0; i < nList.getLength(); i++) {
                    eT = (Element) nList.item(i);
                    ab.setRoolid(eT.getAttribute("id"));
                }
            }

            //只放入参数解析的内容
            FrameworkConstant.getHmAction().put(ab.getActionid(), ab);

        } catch (Exception e) {
            // Catching here means a broken action is logged and skipped without being put into the
            // map, while later actions in the same file still load.
            logger.error("初始化action xml错误", e);
        }

    }

    /**
     * 所有action里的类装入<br>
     */
    private static void loadClass(Element eTmp) {
        try {
            // Only ActionStep classes are preloaded, in document order.
            NodeList nList = eTmp.getElementsByTagName("ActionStep");
            Element eActionStep = null;
            for (int i = 0; i < nList.getLength(); i++) {
                eActionStep = (Element) nList.item(i);
                logger.debug(eActionStep.getAttribute("id") + "  " + eActionStep.getAttribute(CLASS_NAME));
                // Loads the class by name only; a missing class throws, is caught below, and stops
                // preloading the remaining steps of this action.
                ReflectHelper.classForName(eActionStep.getAttribute(CLASS_NAME));

            }
        } catch (Exception e) {
            logger.error("类加载错误", e);
        }
    }

    /**
     * Reads session data definitions and per-channel settings into FrameworkConstant; any
     * exception is logged and stops the remaining channels.
     */
    private static void loadChannel(Document doc, ServletConfig config) {
        NodeList nList1 = null;
        NodeList nList2 = null;
        Node nTmp = null;
        Element eTmp = null;
        String name = null, type = null, id = null;
        String defaultValue = null;
        try {
            nList1 = XMLUtil.selectNodes(doc, "//Channel");
            for (int i = 0; i < nList1.getLength(); i++) {
                nTmp = nList1.item(i);
                eTmp = (Element) nTmp;
                id = eTmp.getAttribute("id");

                // The query is document-wide, so each Channel pass reads the SessionContext Data
                // of all channels; names act as keys, so a repeated name keeps the last
                // definition.
                nList2 = XMLUtil.selectNodes(doc, "//Channel/SessionContext/Data");
                for (int j = 0; j < nList2.getLength(); j++) {
                    nTmp = nList2.item(j);
                    eTmp = (Element) nTmp;
                    name = eTmp.getAttribute("name");
                    type = eTmp.getAttribute("type");
                    defaultValue = eTmp.getAttribute("default");
                    ActionContextDataBean acdb = new ActionContextDataBean();
                    acdb.setName(name);
                    acdb.setType(type);
                    acdb.setDefaultValue(defaultValue);
                    // 渠道的Session数据定义
                    FrameworkConstant.getHmSession().put(name, acdb);
                }

                //-----------------------------------------------------------------------------------------------
                // Session过期时间的配置
                //-----------------------------------------------------------------------------------------------
                loadSessionTimeoutInfo(doc);

                //-----------------------------------------------------------------------------------------------
                // 缓存类型配置
                //-----------------------------------------------------------------------------------------------
                loadCachedType(doc);
            }
            // With no Channel element the loop body never runs, so the session expiry and cache
            // type helpers are not called and keep their previous values.
            logger.debug("****Channel Session size=" + FrameworkConstant.getHmSession().size());
        } catch (Exception e) {
            logger.error("初始化channel失败", e);
        }

    }

    /**
     * Session过期时间的配置，读取Channel下的SessionTimeout/timeout节点
     *
     * @param doc
     * @throws Exception
     */
    private static void loadSessionTimeoutInfo(Document doc) throws Exception {
        // The first matching timeout node in the document is used, whichever channel it sits in.
        if (XMLUtil.selectSingleNode(doc, "//Channel/SessionTimeout/timeout") != null) {
            // Integer.valueOf does not trim, so text such as " 30 " throws NumberFormatException,
            // which propagates to loadChannel's catch.
            FrameworkConstant.setSessionExpired(
                    Integer.valueOf(XMLUtil.selectSingleNode(doc, "//Channel/SessionTimeout/timeout").getTextContent()));
            logger.debug("");
            logger.debug("session过期时间=" + XMLUtil.selectSingleNode(doc, "//Channel/SessionTimeout/timeout").getTextContent());
        } else {
            // Fallback of 15 when no timeout node exists.
            FrameworkConstant.setSessionExpired(15);// 默认过期时间15
        }
    }

    /**
     * 缓存类型配置，读取Channel下的CachedType/value节点
     *
     * @param doc
     * @throws Exception
     */
    private static void loadCachedType(Document doc) throws Exception {
        // Without a value node the cache type is not set here and keeps whatever FrameworkConstant
        // already holds.
        if (XMLUtil.selectSingleNode(doc, "//Channel/CachedType/value") != null) {
            FrameworkConstant.setCacheType(XMLUtil.selectSingleNode(doc, "//Channel/CachedType/value").getTextContent());
            logger.debug("");
            logger.debug("缓存类型=" + XMLUtil.selectSingleNode(doc, "//Channel/CachedType/value").getTextContent());
        }
    }

    /**
     * Instantiates each Service class and passes it its parameters; one try surrounds the whole
     * loop, so a failing service stops all services after it.
     */
    private static void loadService(Document doc, ServletConfig config) {
        NodeList nList1 = null;
        NodeList nList2 = null;
        Node nTmp = null;
        Element eTmp = null, eTmp2 = null;
        try {
            nList1 = XMLUtil.selectNodes(doc, "//Service");
            String classname = null;
            Class cls = null;
            Object service = null;
            Method method = null;
            HashMap<String, String> hm = null;
            String paramName = null;
            for (int i = 0; i < nList1.getLength(); i++) {
                nTmp = nList1.item(i);
                eTmp = (Element) nTmp;
                String sid = eTmp.getAttribute("id");
                nList2 = eTmp.getElementsByTagName("Param");
                // A fresh map per service, seeded with the service id; a Param named "id" would
                // replace that entry, and a repeated Param name keeps the last value.
                hm = new HashMap<String, String>();
                hm.put("id", sid);
                for (int j = 0; j < nList2.getLength(); j++) {
                    eTmp2 = (Element) nList2.item(j);
                    paramName = eTmp2.getAttribute("name");
                    // Matched in any letter case but stored under the name as written, e.g.
                    // name="confFile" is stored under "confFile" with the path resolved against
                    // the web root.
                    if (paramName.equalsIgnoreCase("ConfFile")) {
                        String sValue = eTmp2.getAttribute(VALUE);
                        sValue = config.getServletContext().getRealPath(sValue);
                        hm.put(paramName, sValue);
                    } else {
                        // 对于服务的属性，如果加密了（标志IsEncrypt），在读取时解密。如若没有加密，不用处理。
                        String isEncrypt = eTmp2.getAttribute("IsEncrypt");
                        // Only non-empty values marked IsEncrypt="true" go through
                        // StringUtil.decrypt; an empty value is stored as is.
                        if ("true".equalsIgnoreCase(isEncrypt)) {
                            if (eTmp2.getAttribute(VALUE) != null && !"".equals(eTmp2.getAttribute(VALUE))) {
                                hm.put(paramName, StringUtil.decrypt(eTmp2.getAttribute(VALUE)));
                            } else {
                                hm.put(paramName, eTmp2.getAttribute(VALUE));
                            }
                        } else {
                            hm.put(paramName, eTmp2.getAttribute(VALUE));
                        }
                    }
                }
                classname = eTmp.getAttribute(CLASS_NAME);
                logger.debug("    " + ("服务：" + classname));
                // The class needs an accessible no-argument constructor and a public
                // initialize(HashMap) method; otherwise reflection throws and the catch below ends
                // service loading.
                cls = ReflectHelper.classForName(classname);
                service = cls.newInstance();
                method = cls.getMethod("initialize", new Class[]{HashMap.class});
                method.invoke(service, new Object[]{hm});
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so init continues with channel setup even
            // when services failed.
            logger.error("加载服务类失败", e);

        }
    }
}
