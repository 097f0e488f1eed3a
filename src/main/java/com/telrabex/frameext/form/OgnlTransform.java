/*
 * Replaces #{...} expressions in form text with their values from ELForm.getValue against a map.
 * The StringBuilder overload edits the builder in place and ends each expression at the first
 * closing brace. The String overload splits on #{ and uses matchStr to find the brace that
 * balances any nested ones, so only outermost expressions are evaluated.
 */
package com.telrabex.frameext.form;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将表单里的#{}标签内容替换为相应值
 *
 */
public class OgnlTransform {
    // #{}匹配
    private static final Pattern EL_PATTERN = Pattern.compile(
            "\\#\\{([^\\}]+)\\}", Pattern.UNIX_LINES);

    public static String applyOGNL(StringBuilder sb, Map map) {
        Matcher matcher = EL_PATTERN.matcher(sb);
        int position = 0;
        while (matcher.find(position)) {
            position = matcher.start();
            int end = matcher.end();
            String expr = matcher.group(1);// #{}内的表达式

            // The value's toString replaces the whole #{...}, and scanning resumes after it, so a
            // value that itself contains #{ is not evaluated again. Example: "a #{x} b" with x=5
            // gives "a 5 b".
            Object varValue = ELForm.getValue(expr, map);
            String replaceSubStr = varValue.toString();
            sb.replace(position, end, replaceSubStr);
            position += replaceSubStr.length();
        }
        return sb.toString();
    }

    /**
     * 只计算最外层#{}的值
     */

    public static String applyOGNL(String tableLine, Map map) {
        // Text before the first #{ is kept as it is, and each later piece holds an expression
        // followed by plain text.
        String[] arr = tableLine.split("#\\{");
        StringBuffer r = new StringBuffer(arr[0]);
        for (int i = 1; i < arr.length; i++) {
            if (arr[i].contains("}")) {
                String[] er = matchStr(arr[i]);
                r.append(applyEL(er[0], map)).append(er[1]);
            } else {
                r.append("#{").append(arr[i]); // #号被去掉
            }
        }
        return r.toString();
    }

    /**
     * 解析el表达式计算其结果值，若表达式为空，返回""
     * @param expr String
     * @param map Map
     * @return String
     */
    private static String applyEL(String expr, Map map) {
        if (null == expr || expr.equals("")) {
            return "";
        } else {
            return ELForm.getValue(expr, map).toString();
        }
    }

    /**
     * 将字符串分隔成以第一个配对的大括号分隔的两部分
     * @param s String
     * @return String[]
     */
    private static String[] matchStr(String s) {
        // For "m{n}}rest" the count goes to 2 at the {, back to 1 at the first }, and to 0 at the
        // second }, giving "m{n}" and "rest".
        int count = 1; // #号已经掉了一个了
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (String.valueOf(c).equals("{")) {
                count++;
            } else if (String.valueOf(c).equals("}")) {
                if (--count == 0) {
                    return new String[] {
                            s.substring(0, i), s.substring(i + 1)
                    };
                }
            }
        }
        // With no balancing brace the expression is empty, and applyEL turns it into "", so the #{
        // is dropped and the text is kept.
        return new String[] {
                "", s};
    }
}
