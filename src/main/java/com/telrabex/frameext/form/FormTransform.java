/*
 * Renders a form template to HTML through a fixed pipeline in transformString. First, customtag
 * elements are expanded by the VarTag classes they name, pass after pass, until a pass finds none.
 * Next, closing loop tags get marker characters, looptag blocks are unrolled from level 3 down,
 * and the result runs as an MVEL template over the caller's map. When encryption applies,
 * HttpChannel action names in links and hidden fields are replaced with encrypted values, and an
 * optional Form Setting comment block is parsed into formMap and handed with the rest of the page
 * to FormFiller. The steps pass state through instance fields, and transform and transformString
 * log any exception and return an empty string.
 */
package com.telrabex.frameext.form;

import com.telrabex.frameext.form.tag.VarTag;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.log.LogService;
import com.telrabex.framework.log.Logger;
import com.telrabex.framework.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.tagext.TagSupport;

import org.mvel2.templates.CompiledTemplate;
import org.mvel2.templates.TemplateCompiler;
import org.mvel2.templates.TemplateRuntime;

/**
 * An instance keeps the display flags between calls: the three-argument transform overloads
 * change them for later calls too. formSetting, formMap and customFlag are set afresh by each call.
 */
public class FormTransform extends TagSupport {
	private static final long serialVersionUID = 5731000548192840208L;
	private Logger logger = LogService.newInstance().getLogger(FormTransform.class);

	private String formSetting = "";
	private String formString = "";
	/**
	 * applyTags sets this to 1 whenever a pass replaced at least one customtag, and
	 * transformString keeps calling applyTags until a pass leaves it at 0.
	 */
	private int customFlag = 1;
	/**
	 * Maps each var name in the setting block to a map of that var's attributes. getSetting2Map
	 * fills it and FormFiller reads it.
	 */
	private Map formMap = new HashMap();// form setting block

	private String showHTML = "true";
	private String readonly = "false";
	private String showStarSymbol = "true";
	/**
	 * This is the highest numbered loop level, so looptag1 to looptag3 plus the plain looptag give
	 * four levels.
	 */
	private static final int MAX_LOOPTAG_NUM = 3;
	private static final String FORM_ERROR = "FormTransform异常";

	private static final Object SESSION_ID = "session_id";
	/**
	 * This marker is put just before each </looptag>, so the loop pattern's body can stop at the
	 * first such closing tag. Numbered levels use their own markers.
	 */
	private static String looptagPrex = "¤";

	public String transform(String fileName, String showHTML, Map map) {
		this.showHTML = showHTML;
		return transform(fileName, map);
	}

	public String transform(String fileName, String showHTML, String readonly, Map map) {
		this.showHTML = showHTML;
		this.readonly = readonly;
		return transform(fileName, map);
	}

	public String transform(String fileName, String showHTML, String readonly, String showStarSymbol, Map map) {
		this.showHTML = showHTML;
		this.readonly = readonly;
		this.showStarSymbol = showStarSymbol;
		return transform(fileName, map);
	}

	/**
	 * Loads through a new FormLoader on each call, and the loader's static cache is shared between
	 * them. A null name, an empty form or any exception gives "".
	 */
	private String transform(String fileName, Map map) {
		try {
			if (fileName == null) {
				return "";
			}
			String formFileName = fileName.trim();
			FormLoader formLoader = new FormLoader();
			String formFileString = formLoader.getForm(formFileName);
			if (formFileString == null || formFileString.equals("")) {
				return "";
			}
			return this.transformString(formFileString, map);
		} catch (Exception e) {
			logger.error(FORM_ERROR, e);
			return "";
		}
	}

	public String transformString(String formFileString, Map map) {
		StringBuilder sb1 = new StringBuilder(formFileString);
		try {
			// Custom tags are expanded until nothing changes, so if a tag's HTML contains further
			// customtag elements, they are expanded in the next pass.
			customFlag = 1;
			while (customFlag == 1) {// 复杂标签优先处理
				this.applyTags(sb1, map);
			}

			// Each closing tag gets its level's marker character in front: ¤ for the plain
			// looptag, and char code 191+i for level i, so level 1 gets 192 and level 3 gets 194.
			this.replaceLoopTag(sb1, "</looptag>", looptagPrex + "</looptag>");
			for (int i = 1; i <= MAX_LOOPTAG_NUM; i++) {
				this.replaceLoopTag(sb1, "</looptag" + i + ">", (char) (191 + i) + "</looptag" + i + ">");
			}

			// Loops are unrolled before MVEL runs, so the copied bodies, with the loop variable
			// already replaced by numbers, are evaluated as template text.
			this.applyLoopTags(sb1, map);

			String html = (String) this.parseMvel(sb1.toString(), map);

			StringBuilder sb2 = new StringBuilder(html);
			// Encryption runs unless KDA__is_Encrypt is exactly the string "0", so a missing flag
			// counts as on.
			if (!"0".equals(map.get("KDA__is_Encrypt")) && (map.get(SESSION_ID) != null)) {
				// 加密并且有SESSION_ID
				this.replaceHttpChannel1(sb2, map);
				this.replaceHttpChannel2(sb2, map);
			}
			// html holds the page after encryption, and it is returned as it stands when splitForm
			// finds no setting block.
			html = sb2.toString();

			// If the setting markers are absent, formSetting is cleared here and the filling block
			// below is skipped.
			this.splitForm(sb2);// 将formString分成formSetting和formString

			// 处理默认取值部分
			if (!formSetting.equals("")) {
				// formMap is built from the setting block. FormFiller then fills formString, the
				// page with that block removed, using the map values and the readonly and
				// showStarSymbol flags.
				getSetting2Map();
				html = new FormFiller().fillForm(formString, map, formMap, readonly, showStarSymbol);
				html = html.replace("&#13;", "");
				// Only upper-case wrapper tags are removed, because String.replace is
				// case-sensitive, so lower-case ones stay.
				if ((showHTML != null) && showHTML.equals("false")) {
					html = html.replace("<HTML>", "");
					html = html.replace("</HTML>", "");
					html = html.replace("<BODY>", "");
					html = html.replace("</BODY>", "");
					html = html.replace("<HEAD>", "");
					html = html.replace("</HEAD>", "");
				}
			}
			// This runs on both branches: it drops literal readonly="false" attributes and turns
			// the _’_ and _&rsquo;_ placeholders into plain apostrophes.
			html = html.replace("readonly=\"false\"", "").replace("_’_", "'").replace("_&rsquo;_", "'");
			return html;
		} catch (Exception e) {
			logger.error(FORM_ERROR, e);
			return "";
		}
	}

	public Object parseMvel(String template, Map map) {
		// The template is compiled anew on every call, and the map supplies its variables.
		CompiledTemplate compiled = TemplateCompiler.compileTemplate(template);
		return TemplateRuntime.execute(compiled, map);
	}

	/**
	 * 将Form Setting各项取出保存在formMap中
	 */
	public void getSetting2Map() {
		// Each <var name="..." .../> element gives its name in group 1 and its other attributes in
		// group 2. Example: <var name="age" type="int" must="true"/> puts age -> {type=int,
		// must=true} into formMap.
		Pattern formPatten = Pattern.compile("<var\\s+name\\s*=\\s*\"([^\"]+)\"\\s+([ \\S]+)\\s*/>",
				Pattern.MULTILINE);
		// Only attributes with values in double quotes are picked up.
		Pattern valuePattern = Pattern.compile("([\\S]+)\\s*=\\s*\"([^\"]+)\"\\s*", Pattern.UNIX_LINES);
		StringBuilder sb = new StringBuilder(formSetting);
		// The map is cleared first, so only the vars of the current setting block remain, and a
		// repeated var name keeps its last attributes.
		formMap.clear();
		Matcher matcher = formPatten.matcher(sb);
		int position = 0;
		while (matcher.find(position)) {
			position = matcher.end();
			String varName = matcher.group(1);
			String varAttr = matcher.group(2);

			Map map = new HashMap();
			sb = new StringBuilder(varAttr);
			Matcher matcher1 = valuePattern.matcher(sb);

			int position1 = 0;
			while (matcher1.find(position1)) {
				position1 = matcher1.end();
				String attrName = matcher1.group(1);
				String attrValue = matcher1.group(2);
				map.put(attrName, attrValue);
			}
			formMap.put(varName, map);
		}
	}

	/**
	 * 将Form Setting和Form部分分开
	 * @param sb StringBuilder
	 */
	public void splitForm(StringBuilder sb) {
		// The greedy middle group runs from the first Start marker to the last End marker, so
		// several setting blocks merge into one.
		Pattern formSetPattern = Pattern.compile(
		  "<!\\-\\-Form Setting Start\\-\\->\\s*([\\s\\S]*)\\s*<!\\-\\-Form Setting End\\-\\->",
		  Pattern.MULTILINE);
		Matcher matcher = formSetPattern.matcher(sb);

		int position = 0;
		// formSetting is reset first, so a page without the markers leaves it empty and
		// transformString skips the filling step.
		formSetting = "";
		if (matcher.find(position)) {// 设置信息分成两部分 formSetting & formString
			position = matcher.start();
			int end = matcher.end();
			formSetting = matcher.group(1);
			// The block is removed from the caller's builder in place, and the rest is kept as
			// formString.
			formString = sb.replace(position, end, "").toString();
		}
	}


	/**
	 * Unlike transformString, this ignores KDA__is_Encrypt and rewrites actions whenever
	 * session_id is present.
	 */
	public String replaceHttpChannel(String formFileString, Map map) {
		StringBuilder sb = new StringBuilder(formFileString);
		if (map.get(SESSION_ID) != null) {
			this.replaceHttpChannel1(sb, map);
			this.replaceHttpChannel2(sb, map);
		}
		return sb.toString();
	}

	private void replaceHttpChannel1(StringBuilder sb, Map map) {
		Pattern httpChannelPattern = Pattern.compile("HttpChannel\\?action=([\\w]*)",
				Pattern.MULTILINE);
		// The session id is passed along with each action name to StringUtil.actionEncryptS.
		String sessionid = String.valueOf(map.get(SESSION_ID));

		int position = 0;
		String replaceSubStr = null;
		Matcher matcher = httpChannelPattern.matcher(sb);
		while (matcher.find(position)) {
			position = matcher.start();
			int end = matcher.end();
			String actionSetting = matcher.group(1);
			// Action names starting with KDA__ stay in plain text, and so do names whose
			// encryption throws.
			if (!actionSetting.startsWith("KDA__")) {
				try {
					replaceSubStr = "HttpChannel?action="
							+ new String(StringUtil.actionEncryptS(actionSetting, sessionid));
					// When the framework's see-decrypt setting is 1, the plain name is added as an
					// action_decrypt parameter after the encrypted one.
					if (1 == FrameworkConstant.getActionDefendSeeDecrypt()) {
						replaceSubStr = replaceSubStr + "&action_decrypt=" + actionSetting;
					}
				} catch (Exception e) {
					replaceSubStr = "HttpChannel?action=" + actionSetting;
				}
			} else {
				replaceSubStr = "HttpChannel?action=" + actionSetting;
			}
			sb.replace(position, end, replaceSubStr);
			// Scanning resumes after the inserted text. Restarting at the match start would find
			// the rewritten HttpChannel?action= again and never finish.
			position = position + replaceSubStr.length();
		}
	}

	private void replaceHttpChannel2(StringBuilder sb, Map map) {
		// Only hidden inputs with type, name and value in exactly this order, all in double
		// quotes, are rewritten.
		Pattern httpChannelPattern = Pattern.compile(
		  "<input\\s+type\\s*=\\s*\"hidden\"\\s+name\\s*=\\s*\"action\"\\s+value\\s*=\\s*\"([\\w]*)\"\\s*>",
		  Pattern.MULTILINE);
		String sessionid = String.valueOf(map.get(SESSION_ID));

		int position = 0;
		Matcher matcher = httpChannelPattern.matcher(sb);
		while (matcher.find(position)) {
			position = matcher.start();
			int end = matcher.end();
			String actionSetting = matcher.group(1);
			String replaceSubStr = "";
			if (!actionSetting.startsWith("KDA__")) {
				try {
					replaceSubStr = new String(StringUtil.actionEncryptS(actionSetting,
							sessionid));
				} catch (Exception e) {
					replaceSubStr = actionSetting;
				}
			} else {
				replaceSubStr = actionSetting;
			}
			replaceSubStr = "<input type=\"hidden\" name=\"action\" value=\"" +
			  replaceSubStr + "\">";
			// With the see-decrypt setting on, a second hidden field named action_decrypt carries
			// the plain name next to the encrypted one.
			if (1 == FrameworkConstant.getActionDefendSeeDecrypt()) {
				replaceSubStr = replaceSubStr +
				  "<input type=\"hidden\" name=\"action_decrypt\" value=\"" +
				  actionSetting + "\">";
			}
			sb.replace(position, end, replaceSubStr);
			position = position + replaceSubStr.length();
		}
	}

	/**
	 * 不属于mvel的标签processingInstr； 处理自定标签 &lt;customtag var="" delegation="" /&gt;，
	 *
	 * @param sb
	 *            StringBuilder
	 */
	private void applyTags(StringBuilder sb, Map map) throws Exception {
		// This is cleared at the start of every pass and set back to 1 for each replaced tag,
		// which makes transformString run another pass.
		customFlag = 0;

		// Group 3 takes any non-space text between the delegation attribute and />, possibly
		// empty, and it is handed to getHtml as tagText.
		Pattern customTagPattern = Pattern.compile(
		  "<customtag\\s+var\\s*=\\s*\"([^\"]+)\"\\s+delegation\\s*=\\s*\"([^\"]+)\"\\s*([\\S]*)\\s*/>",
		  Pattern.MULTILINE);
		Matcher matcher = customTagPattern.matcher(sb);

		int position = 0;
		String bufForm = sb.toString();
		while (matcher.find(position)) {
			position = matcher.start();
			int end = matcher.end();
			String varName = matcher.group(1);
			String className = matcher.group(2);
			String tagText = "";// 字符串tag
			if (matcher.groupCount() == 3) {
				tagText = matcher.group(3);
			}

			// delegation names a class that must have an accessible no-argument constructor and be
			// a VarTag. Otherwise the exception reaches transformString, which then returns an
			// empty string.
			VarTag customTag = (VarTag) Class.forName(className).newInstance();
			String replaceSubStr = customTag.getHtml(varName, map, tagText);
			bufForm = sb.replace(position, end, replaceSubStr).toString();
			// Matching restarts after the inserted HTML, so tags inside it are left for the next
			// pass rather than handled in this one.
			position = position + replaceSubStr.length();

			customFlag = 1;
		}
		// formString mirrors the builder after the pass, while transformString keeps working on
		// the builder itself.
		formString = bufForm;
	}

	/**
	 * looptag is compiled as a regular expression. The closing-tag strings passed in contain no
	 * special characters, so they match literally.
	 */
	private void replaceLoopTag(StringBuilder sb, String looptag, String replacelooptag) {
		Pattern loopPattern = Pattern.compile(looptag, Pattern.UNIX_LINES);
		Matcher matcher = loopPattern.matcher(sb);
		int position = 0;
		while (matcher.find(position)) {
			position = matcher.start();
			int end = matcher.end();
			sb.replace(position, end, replacelooptag);
			position = position + replacelooptag.length();
		}
	}
	private void applyLoopTags(StringBuilder sb, Map map) throws Exception {
		// Levels run from 3 down to the plain looptag. A numbered loop nested inside a
		// lower-numbered one is therefore unrolled first, and its copies become part of the outer
		// body.
		for (int j = MAX_LOOPTAG_NUM; j >= 0; j--) {
			Pattern tableTagPattern = null;
			if (j == 0) {
				// Group 5, the body, is every character up to the first marker of this level,
				// which sits right before that level's closing tag. Group 4 lazily takes any
				// further attributes, such as for3.
				tableTagPattern = Pattern.compile(
				  "<looptag\\s+item\\s*=\\s*\"([^\"]+)\"\\s+for1\\s*=\\s*\"([^\"]+)\"\\s+for2\\s*=\\s*\"([^\"]+)\"\\s*([ \\S]*?)\\s*>([^" +
				  looptagPrex + "]*)" + looptagPrex + "</looptag>", Pattern.MULTILINE);
			} else {
				String templooptagPrex = String.valueOf((char) (191 + j));
				tableTagPattern = Pattern.compile(
				  "<looptag" + j +
				  "\\s+item\\s*=\\s*\"([^\"]+)\"\\s+for1\\s*=\\s*\"([^\"]+)\"\\s+for2\\s*=\\s*\"([^\"]+)\"\\s*([ \\S]*?)\\s*>([^" +
				  templooptagPrex + "]*)" + templooptagPrex + "</looptag" + j +
				  ">", Pattern.MULTILINE);
			}
			Matcher matcher = tableTagPattern.matcher(sb);
			int position = 0;
			while (matcher.find(position)) {
				position = matcher.start();
				int end = matcher.end();
				String varName = matcher.group(1);
				String for1 = matcher.group(2);
				String for2 = matcher.group(3);
				String for3 = matcher.group(4);
				String context = matcher.group(5);
				// for3 is used only when the extra attributes start with for3. Stripping for3, =,
				// spaces and quotes turns for3="2" into the expression 2; otherwise the step is 1.
				if (for3 == null || for3.equals("") || !for3.startsWith("for3")) {
					for3 = "1";
				} else {
					for3 = for3.replaceAll("for3", "");
					for3 = for3.replaceAll("=", "");
					for3 = for3.replaceAll(" ", "");
					for3 = for3.replaceAll("\"", "");
				}
				int ifor1 = 0;
				int ifor2 = -1;
				int ifor3 = 1;
				try {
					// for1, for2 and for3 are expressions that ELForm evaluates against the map,
					// and each must yield an Integer. A null result takes its default, and any
					// exception, including a failed cast, resets all three to 0, -1 and 1, which
					// gives zero copies.
					Integer sfor1 = (Integer) ELForm.getValue(for1, map);
					if (sfor1 == null) {
						sfor1 = Integer.valueOf("0");
					}
					Integer sfor2 = (Integer) ELForm.getValue(for2, map);
					if (sfor2 == null) {
						sfor2 = Integer.valueOf("-1");
					}
					Integer sfor3 = (Integer) ELForm.getValue(for3, map);
					if (sfor3 == null) {
						sfor3 = Integer.valueOf("1");
					}
					ifor1 = sfor1.intValue();
					ifor2 = sfor2.intValue();
					ifor3 = sfor3.intValue();
				} catch (Exception e) {
					ifor1 = 0;
					ifor2 = -1;
					ifor3 = 1;
				}

				StringBuffer sf = new StringBuffer("");
				// A positive step counts up to for2 inclusive. For example, 1..5 step 2 gives
				// i=1,3,5 and three copies. A negative step counts down, and a zero step gives none.
				if (ifor3 > 0) {
					for (int i = ifor1; i <= ifor2; i += ifor3) {
						// varName is used as a regular expression, so every match of it in the
						// body, not only whole words, becomes the current index.
						String s = context.replaceAll(varName, String.valueOf(i));
						sf.append(s);
					}
				} else if (ifor3 < 0) {
					for (int i = ifor1; i >= ifor2; i += ifor3) {
						String s = context.replaceAll(varName, String.valueOf(i));
						sf.append(s);
					}
				}
				String replaceSubStr = sf.toString();
				sb.replace(position, end, replaceSubStr);
				position = position + replaceSubStr.length();
			}
			// formString mirrors the builder after each level.
			formString = sb.toString();
		}
	}
}
