/*
 * Fills an HTML form with stored values and per-field settings, then returns the markup. fillForm
 * parses the HTML into a DOM with the NekoHTML parser and walks the input, textarea and select
 * elements. For each one it sets the value, checked or selected state, and hands the element to
 * setNodeValue for validation markers, readonly or disabled, and extra attributes. A field's value
 * is settingMap[name]["value"], evaluated as an expression against valueMap by ELForm. Checkbox
 * and radio groups and select options can be generated from a cache map, loaded on demand through
 * initCached, or from a SQL query; the DOM is then serialized back to HTML.
 */
package com.telrabex.frameext.form;

import com.telrabex.frameext.cache.CachedFactory;
import com.telrabex.frameext.simpledb.DBConn;
import com.telrabex.frameext.simpledb.DBDYPO;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLOptionElement;
import org.w3c.dom.html.HTMLSelectElement;
import org.xml.sax.InputSource;

/**
 * 表单html控制回填
 *
 */
public class FormFiller {

	private final Logger logger = LogService.newInstance().getLogger(FormFiller.class); 
	
	private static final String VALUE_ATTR = "value";
	private static final String NAME_ATTR = "name";
	private static final String TYPE_ATTR = "type";
	private static final String CHECKED_ATTR = "checked";
	private static final String SELECTED_ATTR = "selected";
	/**
	 * The empty string covers inputs with no type attribute, since getAttribute returns "" when
	 * the attribute is absent. hasValue matches these names ignoring case, so "TEXT" also counts.
	 */
	private static final String[] STD_INPUT_NAMES = {"", "text", "hidden", "password"};
	private static final String FALSE = "false";
	private static final String TRUE = "true";
	private static final String DOCTYPE = "<!DOCTYPE";
	private static final String FORM_ERROR = "表单解析出错";
	private static final String OPTION = "option" ;
	private static final String SHORT_LINE = " - ";
	private static final String SELECT_PLEASE = "-- 请选择 --";
	/**
	 * These three static fields are shared by every instance, so a setter call changes every later
	 * fill. validateSymbol is the marker text, requiredValidate the marker colour for required
	 * fields, and checkValidate the colour for all other validated fields.
	 */
	private static String validateSymbol="*";
	public static String getValidateSymbol() {
		return validateSymbol;
	}

	public static void setValidateSymbol(String validateSymbol) {
		FormFiller.validateSymbol = validateSymbol;
	}

	private static String requiredValidate="red";
	public static String getRequiredValidate() {
		return requiredValidate;
	}

	public static void setRequiredValidate(String requiredValidate) {
		FormFiller.requiredValidate = requiredValidate;
	}

	private static String checkValidate="#dddddd";
	public static String getCheckValidate() {
		return checkValidate;
	}

	public static void setCheckValidate(String checkValidate) {
		FormFiller.checkValidate = checkValidate;
	}

	/**
	 * Set at the start of each fillForm call and read by setNodeValue, so one instance must not
	 * fill two forms at the same time.
	 */
	private String readonly;
	private String showStarSymbol;
	/**
	 * 填充表单.
	 *
	 * @param formHtml 表单HTML内容
	 * @param valueMap 数据map
	 * @param settingMap 设置map
	 * @param readonly 是否只读（字符串形式，值为true表示只读，为空时按false处理）
	 * @return 填充值后HTML
	 */
	public String fillForm(String formHtml, Map<String, Object> valueMap, Map<String, String> settingMap, String readonly, String showStarSymbol) {
		//初始化只读属性
		this.readonly = readonly;
		//初始化是否显示星号标志
		this.showStarSymbol = showStarSymbol;

		// Null or empty readonly becomes "false", and showStarSymbol becomes "true". Later checks
		// use exact equals, so "TRUE" in either one does not count as true.
		if ((this.readonly == null) || this.readonly.equals("")) {
			this.readonly = FALSE;
		}
		if ((this.showStarSymbol == null) || this.showStarSymbol.equals("")) {
			this.showStarSymbol = TRUE;
		}

		String doctype = "";
		// A doctype is recognised when the trimmed HTML has it at index 0 or 1. The prefix is cut
		// from the untrimmed string up to and including the first '>'.
		if (formHtml.trim().indexOf(DOCTYPE) == 0 || formHtml.trim().indexOf(DOCTYPE)==1) {
			doctype = formHtml.substring(0, formHtml.indexOf('>') + 1);
		}
		try {
			DOMParser parser = new DOMParser();
			// The HTML is encoded to UTF-8 and the source declares UTF-8, so the parser decodes
			// the same bytes it was given.
			InputSource inputSource =new InputSource(new ByteArrayInputStream(formHtml.getBytes("UTF-8")));
			inputSource.setEncoding("UTF-8");
			parser.parse(inputSource);
			Document document = parser.getDocument();

			NodeList htmlTagElements = document.getElementsByTagName("input");

			//复选框和单选按钮 一组对应多个页面控件 需要支持固定控件（写在页面上的）
			List<Element> checkList = new ArrayList<Element>();
			// checkList holds the template inputs whose options come from cache or SQL.
			// checkListChild collects the generated inputs in creation order, so each template's
			// children sit next to each other.
			List<Element> checkListChild = new ArrayList<Element>();

			//input标签内容填充值
			for (int i = 0; i < htmlTagElements.getLength(); i++) {
				Element node = (Element) htmlTagElements.item(i);
				String typeName = node.getAttribute(TYPE_ATTR);
				String inputName = node.getAttribute(NAME_ATTR);
				String stringValue = getELValue(inputName, valueMap, settingMap);

				if (hasValue(STD_INPUT_NAMES, typeName, true)) {
					//input=text,hidden,password 默认就是text类型，type属性是空的
					if (stringValue != null) {
						node.setAttribute(VALUE_ATTR, stringValue);
					}
					setNodeValue(document, node, inputName, valueMap, settingMap, false);
				} 
				else if ("checkbox".equalsIgnoreCase(typeName) || "radio".equalsIgnoreCase(typeName)) {
					//支持checkbox和radio两种类型
					typeName = typeName.toLowerCase();
					// When both cachedata and codesrcsql are set, cachedata is used. A template
					// with neither setting is treated as a fixed control written in the page.
					String cacheddata = getFieldSetting(inputName, settingMap, "cachedata");	//缓存数据赋值属性
					String codesrcsql = getFieldSetting(inputName, settingMap, "codesrcsql");	//查询数据库赋值属性
					if (StringUtils.isNotEmpty(cacheddata)) {
						checkList.add(node);	//父标签集合
						addChildNodeFromCachedData(typeName, inputName, cacheddata, document, checkListChild);
					} 
					else if (StringUtils.isNotEmpty(codesrcsql)) {
						checkList.add(node);	//父标签集合
						addChildNodeFromDatabase(typeName, inputName, codesrcsql, document, checkListChild);
					} 
					else {
						//页面已有固定按钮的根据保存的值枚举选中状态
						String fieldValue = node.getAttribute(VALUE_ATTR);
						if (stringValue != null) {
							// The stored value may be a comma-separated list. Example: a value of
							// "A,C" gives ",A,C,". Field "C" finds ",C," and is checked, while
							// field "B" is unchecked. A null value leaves the existing checked
							// attribute as it is.
							if (stringValue.equals(fieldValue) || ("," + stringValue + ",").indexOf("," + fieldValue + ",") >= 0) {
								node.setAttribute(CHECKED_ATTR, "checked");	//已经选中
							} 
							else {
								node.removeAttribute(CHECKED_ATTR);
							}
						}
						setNodeValue(document, node, inputName, valueMap, settingMap, true);
					}
				}
			}

			//后加子集点选控件在页面上
			for (Element e : checkList) {
				for (Element ce : checkListChild) {
					if (ce.getAttribute(NAME_ATTR).equals(e.getAttribute(NAME_ATTR))) {
						e.getParentNode().appendChild(ce);

						//子集点选控件值匹配 - 设置选中状态
						String checkBoxValue = ce.getAttribute(VALUE_ATTR);
						String stringValue = getELValue(e.getAttribute(NAME_ATTR), valueMap, settingMap);
						if (stringValue != null) {
							if (stringValue.equals(checkBoxValue) || ("," + stringValue + ",").indexOf("," + checkBoxValue + ",") >= 0) {
								ce.setAttribute(CHECKED_ATTR, "checked");	//已经选中	
							} 
							else {
								ce.removeAttribute(CHECKED_ATTR);
							}
						}

						//单选按钮为一组，只要最后一个点选控件后一个加“*”即可
						boolean isnotAddMark = true;
						// isnotAddMark=false means the marker is allowed. It is allowed only for
						// the last child of a group, which is the last list entry or one followed
						// by a different name. Example: children a:1, a:2, b:1 get markers after
						// a:2 and b:1 only.
						if (checkListChild.indexOf(ce) == checkListChild.size() - 1 
								|| !ce.getAttribute(NAME_ATTR).equals(checkListChild.get(checkListChild.indexOf(ce) + 1).getAttribute(NAME_ATTR))) {
							isnotAddMark = false;
						}

						setNodeValue(document, ce, ce.getAttribute(NAME_ATTR), valueMap, settingMap, true,
										isnotAddMark);
					}
				}

				// The template is removed only after all of its children are appended, because
				// e.getParentNode() is still needed inside the loop.
				e.getParentNode().removeChild(e);
			}

			NodeList textareaElements = document.getElementsByTagName("textarea");

			for (int i = 0; i < textareaElements.getLength(); i++) {
				Element node = (Element) textareaElements.item(i);
				String inputName = node.getAttribute(NAME_ATTR);
				String stringValue = getELValue(inputName, valueMap, settingMap);

				// A textarea's value is its text child. The existing first child is overwritten,
				// or a new text node is created when the textarea is empty.
				if (node.getFirstChild() != null) {
					if (stringValue != null) {
						node.getFirstChild().setNodeValue(stringValue); //Text Node值设置
					}
				} 
				else if (stringValue != null) {
					Text text = document.createTextNode(stringValue); //Text Node值创建
					node.appendChild(text);
				}
				if (stringValue != null){
					node.setNodeValue(stringValue);
				}
				setNodeValue(document, node, inputName, valueMap, settingMap, false);
			}

			NodeList selectElements = document.getElementsByTagName("select");

			for (int i = 0; i < selectElements.getLength(); i++) {
				HTMLSelectElement node = (HTMLSelectElement) selectElements.item(i);
				String inputName = node.getAttribute(NAME_ATTR);
				String stringValue = getELValue(inputName, valueMap, settingMap);

				//是否有空option
				String emptyoption = getFieldSetting(inputName, settingMap, "emptyoption");
				// Only the exact string "true" adds the placeholder option. It is appended after
				// any options already in the markup and before generated ones.
				if (TRUE.equals(emptyoption)) {
					Element node1 = document.createElement(OPTION);
					node1.setAttribute(VALUE_ATTR, "");
					node1.setTextContent(SELECT_PLEASE);
					node.appendChild(node1);
					node1 = null;
				}

				//取值字段选择 默认值中的值
				boolean valueFlag = false;
				// valuefield "2" makes the option value the NAME field. Any other value, or no
				// value, uses CODE.
				String valuefield = getFieldSetting(inputName, settingMap, "valuefield");
				if (valuefield == null || valuefield.equals("")) {
					valuefield = "1";
				}
				if (valuefield.equals("2")) {
					valueFlag = true;
				}

				String codesrcsql = getFieldSetting(inputName, settingMap, "codesrcsql");
				String cacheddata = getFieldSetting(inputName, settingMap, "cachedata");
				//false：只显示名称，right：代码在名称后，其他：代码在名称前
				String codevisible = getFieldSetting(inputName, settingMap, "codevisible");

				//从缓存或数据库查询标签生成
				String keys[];
				Map map;
				List<DBDYPO> list = null;
				// cachedata has the form "type,code". keys[1] must exist, otherwise the index
				// error reaches fillForm's catch and the whole fill returns "".
				if (!"".equals(cacheddata)) {
					keys = cacheddata.split(",");
					// The cache returns a map per type. On a miss, initCached loads the cache and
					// reads the same key again. If it is still null, no options are generated.
					map = (Map) CachedFactory.getCached().get(keys[0]);
					if (map == null) {
						map = initCached(keys[0]);
					}
					if (map != null) {
						list = getCachedData(map, keys[0], keys[1]);
					}
				} 
				else if (!codesrcsql.equals("")) {
					list = getOptionListFromDatabase(codesrcsql);
				}

				if (list != null && list.size() > 0) {
					addSelectOption(document, node, list, valueFlag, codevisible);
				}

				// Unlike checkboxes, a select matches only the whole value, with no comma-list
				// split. Markup, placeholder and generated options are all compared.
				if (stringValue != null) {
					NodeList options = node.getChildNodes();
					for (int j = 0; j < options.getLength(); j++) {
						if (options.item(j) instanceof HTMLOptionElement) {
							HTMLOptionElement option = (HTMLOptionElement) options.item(j);
							String optionValue = option.getValue();
							if (stringValue.equals(optionValue)) {
								option.setAttribute(SELECTED_ATTR, "selected");
							} 
							else {
								option.removeAttribute(SELECTED_ATTR);
							}
						}
					}
				}
				setNodeValue(document, node, inputName, valueMap, settingMap, true);
			}
			// The html output method writes no XML declaration. The bytes are written and decoded
			// with the same FrameworkConstant encoding.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			//transformer是DOM->不带DOCTYPE的HTML
			transformer.setOutputProperty(OutputKeys.METHOD, "html");
			transformer.setOutputProperty(OutputKeys.ENCODING, FrameworkConstant.getEncoding());
			transformer.transform(new DOMSource(document), new StreamResult(outputStream));

			// The original doctype is restored when the untrimmed input starts with it. Otherwise
			// serialized output that already has a doctype past position 0 is returned unchanged.
			// If neither applies, the doctype, which may be empty, plus CRLF is prepended, so such
			// output begins with "\r\n".
			if (formHtml.startsWith(DOCTYPE)) {
				doctype = formHtml.substring(0, formHtml.indexOf('>') + 1);
				return doctype + "\r\n" + new String(outputStream.toByteArray(),FrameworkConstant.getEncoding());
			} 
			String htmlStr = new String(outputStream.toByteArray(),FrameworkConstant.getEncoding());	
			if(htmlStr.indexOf(DOCTYPE)>0)
				return htmlStr;
			return doctype + "\r\n" + htmlStr;
		} 
		catch (Exception e) {
			logger.error(FORM_ERROR,e);
		}
		return "";
	}

	/**
	 * Builds one input per cached entry, in ORDIDX order, with CODE as the value and NAME as the
	 * text content. A null CODE or NAME throws from toString, and the exception reaches fillForm's
	 * catch.
	 */
	private void addChildNodeFromCachedData(String inputType, String inputName, String cacheddata, Document document, List<Element> checkListChild)throws Exception {
		String[] keys = cacheddata.split(",");
		Map map = (Map) CachedFactory.getCached().get(keys[0]);
		if (map == null) {
			map = initCached(keys[0]);
		}
		if (map != null) {
			List<DBDYPO> list = getCachedData(map, keys[0], keys[1]);
			for (DBDYPO po : list) {
				String codeid = po.get("CODE").toString();
				String codevalue = po.get("NAME").toString();
				Element node1 = document.createElement("input");
				node1.setAttribute(TYPE_ATTR, inputType);
				node1.setAttribute(VALUE_ATTR, codeid);
				node1.setAttribute(NAME_ATTR, inputName);
				node1.setTextContent(codevalue);
				checkListChild.add(node1);
			}
		}
	}

	/**
	 * The query's first column becomes the value and the second the label. String.valueOf turns
	 * SQL NULL into "null". On an exception the error is logged, and children already created stay
	 * in checkListChild.
	 */
	private void addChildNodeFromDatabase(String inputType, String inputName, String codesrcsql, Document document, List<Element> checkListChild) {
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		try {
			conn = DBConn.getConnection();
			if (conn != null) {
				stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				rs = stmt.executeQuery(codesrcsql);
				List<DBDYPO> list = new ArrayList<DBDYPO>();
				if (rs != null) {
					while(rs.next()) {
						String codeid = String.valueOf(rs.getObject(1));
						String codevalue = String.valueOf(rs.getObject(2));
						DBDYPO po = new DBDYPO();
						po.set("CODE", codeid);
						po.set("NAME", codevalue);
						list.add(po);
						
						Element node1 = document.createElement("input");
						node1.setAttribute(TYPE_ATTR, inputType);
						node1.setAttribute(VALUE_ATTR, codeid);
						node1.setAttribute(NAME_ATTR, inputName);
						node1.setTextContent(codevalue);
						checkListChild.add(node1);						
					}
				}
			}
		} 
		catch (Exception ee) {
			logger.error(FORM_ERROR,ee);
		} 
		finally {
			// The result set and the statement are closed in separate try blocks, so a failure
			// closing one does not skip the other. The connection is always handed back through
			// DBConn.closeConnection.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} 
			catch (Exception ee) {
				logger.error(FORM_ERROR,ee);
			}
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} 
			catch (Exception ee) {
				logger.error(FORM_ERROR,ee);
			}
			DBConn.closeConnection(conn);
		}
	}

	/**
	 * Returns the CODE/NAME rows, or an empty list when there are no rows. It returns null when no
	 * connection is available or the query throws. The return inside the try still runs the
	 * finally block.
	 */
	private List<DBDYPO> getOptionListFromDatabase(String codesrcsql) {
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		try {
			if (conn == null) {
				conn = DBConn.getConnection();
			}
			if (conn != null) {
				stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				rs = stmt.executeQuery(codesrcsql);
				List<DBDYPO> list = new ArrayList<DBDYPO>();
				if (rs != null) {
					while(rs.next()) {
						String codeid = String.valueOf(rs.getObject(1));
						String codevalue = String.valueOf(rs.getObject(2));
						DBDYPO po = new DBDYPO();
						po.set("CODE", codeid);
						po.set("NAME", codevalue);
						list.add(po);
					}
					return list;
				}
			}
		} 
		catch (Exception ee) {
			logger.error(FORM_ERROR,ee);
		} 
		finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} 
			catch (Exception ee) {
				logger.error(FORM_ERROR,ee);
			}
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} 
			catch (Exception ee) {
				logger.error(FORM_ERROR,ee);
			}
			DBConn.closeConnection(conn);
		}
		return null;
	}

	/**
	 * Adds one option per entry. codevisible "false" shows the name only, "right" shows
	 * "name(code)", and anything else shows "code - name". Example: code 01 and name Male give "01
	 * - Male" by default, or "Male(01)" with "right".
	 */
	private void addSelectOption(Document document, Element node, List<DBDYPO> list, boolean valueFlag, String codevisible) {
		for (DBDYPO po : list) {
			String codeid  = String.valueOf(po.get("CODE"));
			String codevalue = String.valueOf(po.get("NAME"));

			Element node1 = document.createElement(OPTION);
			if (valueFlag) {
				node1.setAttribute(VALUE_ATTR, codevalue);
			} 
			else {
				node1.setAttribute(VALUE_ATTR, codeid);
			}

			if (codevisible != null) {
				if (codevisible.equalsIgnoreCase(FALSE)) {
					node1.setTextContent(codevalue);
				} 
				else if (codevisible.equalsIgnoreCase("right")) {
					node1.setTextContent(codevalue + "(" + codeid + ")");
				} 
				else {
					node1.setTextContent(codeid + SHORT_LINE + codevalue);
				}
			} 
			else {
				node1.setTextContent(codeid + SHORT_LINE + codevalue);
			}

			node.appendChild(node1);
			node1 = null;
		}

	}

	/**
	 * Passes isnotAddMark=false, so a marker may be added for text-like, textarea, select and
	 * fixed checkbox or radio fields.
	 */
	private void setNodeValue(Document document, Element node, String inputName, Map valueMap, Map settingMap, boolean isSelect) {
		setNodeValue(document, node, inputName, valueMap, settingMap, isSelect, false);
	}

	/**
	 * isSelect marks select, checkbox and radio callers, which get disabled instead of readonly
	 * and no maxlength. Markers are font elements appended to the parent, but only when the parent
	 * is TD, P, SPAN or DIV.
	 */
	private void setNodeValue(Document document, Element node, String inputName, Map valueMap, Map settingMap, boolean isSelect, boolean isnotAddMark) {
		String[] parentNodeName = {"TD", "P", "SPAN", "DIV"};
		boolean isAdded = false;

		//设置validate
		String s = getFieldSetting(inputName, settingMap, "validate");
		String needmarksymbol = getFieldSetting(inputName, settingMap, "needmarksymbol");
		// A marker needs a validate setting, showStarSymbol "true", the last-in-group rule, and
		// needmarksymbol not "false". A validate containing "required" gets the required colour,
		// and any other validate gets the check colour.
		if (StringUtils.isNotEmpty(s) && showStarSymbol.equals(TRUE) && !isnotAddMark) {
			if (s.indexOf("required") >= 0 && !FALSE.equals(needmarksymbol)) {
				Element node1 = document.createElement("font");
				node1.setTextContent(validateSymbol);
				node1.setAttribute("color", requiredValidate);
				if (hasValue(parentNodeName, node.getParentNode().getNodeName(), true)) {
					node.getParentNode().appendChild(node1);
					isAdded = true;
				}
			} 
			else if (!FALSE.equals(needmarksymbol)) {
				Element node1 = document.createElement("font");
				node1.setTextContent(validateSymbol);
				node1.setAttribute("color", checkValidate);
				if (hasValue(parentNodeName, node.getParentNode().getNodeName(), true)) {
					node.getParentNode().appendChild(node1);
					isAdded = true;
				}
			}
		}

		//设置check
		s = getFieldSetting(inputName, settingMap, "check");
		if (!s.equals("")) {
			node.setAttribute("check", s);
			if (!isAdded && !FALSE.equals(needmarksymbol) && showStarSymbol.equals(TRUE) && !isnotAddMark) {
				Element node1 = document.createElement("font");
				node1.setTextContent(validateSymbol);
				node1.setAttribute("color", checkValidate);
				if (hasValue(parentNodeName, node.getParentNode().getNodeName(), true)) {
					node.getParentNode().appendChild(node1);
				}
			}
		}

		//设置maxlength
		if (!isSelect) {
			s = getFieldSetting(inputName, settingMap, "maxlength");
			if (!s.equals("")) {
				node.setAttribute("maxlength", s);
			}
		}

		//设置readonly
		s = getFieldSetting(inputName, settingMap, "readonly");
		String s1 = String.valueOf(getELObjValue(s, valueMap));
		if (StringUtils.isNotEmpty(s1)) {
			s = s1;
		}

		if (this.readonly.equals(TRUE) || s.equals(TRUE)) {
			if (isSelect) {
				node.setAttribute("disabled", TRUE);
			} 
			else {
				node.setAttribute("readonly", TRUE);
			}
		}

		//设置data-validation-engine
		s = getFieldSetting(inputName, settingMap, "validate");
		// The validate setting is wrapped in the rule syntax. Example: "required,custom[email]"
		// becomes validate[required,custom[email]].
		if (!s.equals("")) {
			node.setAttribute("data-validation-engine", "validate[" + s + "]");
		}

		//设置其他数据
		List<String> list = getOtherSetting(inputName, settingMap);
		for (int i = 0; i < list.size(); i++) {
			String pName = list.get(i);
			s = getFieldSetting(inputName, settingMap, pName);
			if (!s.equals("")) {
				node.setAttribute(pName, s);
			}
		}
	}

	/**
	 * Returns null when the field has no settings, no "value" expression, or an expression result
	 * of null. Callers use null to mean leave the element unchanged.
	 */
	private String getELValue(String inputName, Map valueMap, Map settingMap) {
		Map varSetting = (Map) settingMap.get(inputName);
		if (varSetting == null) {
			return null;
		}
		String expr = (String) varSetting.get(VALUE_ATTR);

		if (expr == null) {
			return null;
		}

		Object varValue = ELForm.getValue1(expr, valueMap);
		if (varValue == null) {
			return null;
		}
		return varValue.toString();
	}

	private Object getELObjValue(String expr, Map valueMap) {
		if (expr == null || expr.equals("")) {
			return null;
		}

		return ELForm.getValue1(expr, valueMap);
	}

	/**
	 * Returns "" instead of null, so callers can call equals on the result directly.
	 */
	private String getFieldSetting(String inputName, Map settingMap, String settingName) {
		Map varSetting = (Map) settingMap.get(inputName);
		if (varSetting == null) {
			return "";
		}
		String var = (String) varSetting.get(settingName);
		if (var == null) {
			return "";
		}
		return var;
	}

	/**
	 * Keys that setNodeValue or fillForm handle themselves, matched ignoring case, so "validate"
	 * matches "Validate". These keys are left out of the pass-through attributes.
	 */
	private static String[] PROPERTIES_LIST = {"name", VALUE_ATTR, TYPE_ATTR, "Validate", "Needmarksymbol", "Check", 
												"Readonly", "Codesrcsql", "Cachedata", "Codevisible", "Valuefield", "Emptyoption"};

	private List<String> getOtherSetting(String inputName, Map settingMap) {
		List<String> list = new ArrayList<String>();
		Map varSetting = (Map) settingMap.get(inputName);
		if (varSetting == null) {
			return list;
		}

		// 获取所有key
		Iterator keyValuePairs = varSetting.entrySet().iterator();

		while (keyValuePairs.hasNext())
		{
			Map.Entry entry = (Map.Entry) keyValuePairs.next();
			String key = (String) entry.getKey();
			if (!hasValue(PROPERTIES_LIST, key, true)) {
				list.add(key);
			}
		}
		return list;
	}

	/**
	 * Returns false for a null value or a null array, so a missing attribute or setting never
	 * matches.
	 */
	private boolean hasValue(String[] array, String value, boolean ignoreCase) {
		if ((value == null) || (array == null)) {
			return false;
		}

		for (int i = 0; i < array.length; i++) {
			if (ignoreCase) {
				if (value.equalsIgnoreCase(array[i])) {
					return true;
				}
			} 
			else if (value.equals(array[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the loader class and method names from the cache configuration. It creates the class
	 * with its no-argument constructor and calls the method with a fresh connection, then reads
	 * the key again. It returns null when no loader class is configured; exceptions are rethrown,
	 * and the connection is closed either way.
	 */
	private Map initCached(String key) throws Exception {
		Connection conn = null;
		try {
			if (conn == null) {
				conn = DBConn.getConnection();
			}
			String initClass = CachedFactory.getCached().getInitClass();
			String initMethod = CachedFactory.getCached().getInitMethod();

			if ((initClass == null) || initClass.equals("")) {
				logger.error("未配置缓存服务器加载类。");
				return null;
			}
			Method method = Class.forName(initClass).getMethod(initMethod, new Class[] { Connection.class });
			method.invoke(Class.forName(initClass).newInstance(), new Object[] { conn });
			return (Map) CachedFactory.getCached().get(key);
		} 
		catch (Exception e) {
			throw e;
		} 
		finally {
			DBConn.closeConnection(conn);
		}
	}

	/**
	 * Keeps entries whose key starts with "type.code" and whose CACHED_TYPE is CODE2NAME, then
	 * sorts them by ORDIDX parsed as an integer. The prefix test means type T and code K match
	 * both "T.K.1" and "T.KX". A missing or non-numeric ORDIDX makes the sort throw.
	 */
	private List<DBDYPO> getCachedData(Map map, String cachedType, String keyCode) {
		List<DBDYPO> list = new ArrayList<DBDYPO>();
		Iterator iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			if (key.indexOf(cachedType + "." + keyCode) == 0) {
				DBDYPO po = (DBDYPO) map.get(key);
				if ("CODE2NAME".equals(po.get("CACHED_TYPE"))) {
					list.add(po);
				}
			}
		}

		Collections.sort(list, new Comparator<DBDYPO>() {
			public int compare(DBDYPO po1, DBDYPO po2) {
				return Integer.valueOf(po1.get("ORDIDX").toString()).compareTo(Integer.valueOf(po2.get("ORDIDX").toString()));
					} 
		}
		);

		return list;
	}
}
