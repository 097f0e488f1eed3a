/*
 * Evaluates MVEL expressions against a map of variables. getValue turns a null result or any
 * evaluation error into an empty string, while getValue1 gives null in both cases.
 */
package com.telrabex.frameext.form;

import java.util.Map;

import org.mvel2.MVEL;

/**
 * EL表达式求值
 */
public final class ELForm {
	private ELForm() {
	}

    public static Object getValue(
        String expr,
        Map map) {
        Object varValue = null;
        try {
            varValue = MVEL.eval(expr, map);
            if (varValue == null) {
                varValue = "";
            }
        } catch (Exception ex) {
            varValue = "";
        }
        return varValue;
    }
	
    public static Object getValue1(
            String expr,
            Map map) {
            Object varValue = null;
            try {
                varValue = MVEL.eval(expr, map);
            } catch (Exception ex) {
            }
            return varValue;
        }
}
